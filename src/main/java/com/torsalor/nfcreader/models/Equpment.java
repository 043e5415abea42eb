/*
 * Parcelable model with no state: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so unparcelling through CREATOR yields an empty instance.
 */
package com.torsalor.nfcreader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Equpment  implements Parcelable {

    protected Equpment(Parcel in) {
    }

    public static final Creator<Equpment> CREATOR = new Creator<Equpment>() {
        @Override
        public Equpment createFromParcel(Parcel in) {
            return new Equpment(in);
        }

        @Override
        public Equpment[] newArray(int size) {
            return new Equpment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any fields added must be written here in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

}
