/*
 * The server's reply to a tag scan, made Parcelable so it can ride in an Intent: a message,
 * whether the alarm was dropped, the location from facility down to beds, the patients there and
 * an image URL. As with Patient, objects are built only through CREATOR from a Parcel, and only
 * getters are exposed.
 */
package com.torsalor.nfcreader.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResponseFromServer implements Parcelable {

    private String message;
    private boolean alarmDropped;
    private String facility;
    private String department;
    private String floor;
    private String room;
    private String[] bed;
    private List<Patient> patient;
    private String imageUrl;

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field means changing both methods together, along with any code that builds the Parcel by
     * hand.
     */
    protected ResponseFromServer(Parcel in) {
        message = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        alarmDropped = in.readByte() != 0;
        facility = in.readString();
        department = in.readString();
        floor = in.readString();
        room = in.readString();
        bed = in.createStringArray();
        patient = in.createTypedArrayList(Patient.CREATOR);
        imageUrl = in.readString();
    }

    public static final Creator<ResponseFromServer> CREATOR = new Creator<ResponseFromServer>() {
        @Override
        public ResponseFromServer createFromParcel(Parcel in) {
            return new ResponseFromServer(in);
        }

        @Override
        public ResponseFromServer[] newArray(int size) {
            return new ResponseFromServer[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public boolean isAlarmDropped() {
        return alarmDropped;
    }

    public String getFacility() {
        return facility;
    }

    public String getDepartment() {
        return department;
    }

    public String getFloor() {
        return floor;
    }

    public String getRoom() {
        return room;
    }

    public String[] getBed() {
        return bed;
    }

    public List<Patient> getPatient() {
        return patient;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeByte((byte) (alarmDropped ? 1 : 0));
        parcel.writeString(facility);
        parcel.writeString(department);
        parcel.writeString(floor);
        parcel.writeString(room);
        parcel.writeStringArray(bed);
        parcel.writeTypedList(patient);
        parcel.writeString(imageUrl);
    }
}
