/*
 * A patient's name and image URL, made Parcelable so they can travel in an Intent. The only
 * constructor reads from a Parcel, so instances come from CREATOR, and that constructor must read
 * the two strings in the order writeToParcel writes them.
 */
package com.torsalor.nfcreader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Patient implements Parcelable {

    private String name;
    private String image;

    protected Patient(Parcel in) {
        name = in.readString();
        image = in.readString();
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(image);
    }
}
