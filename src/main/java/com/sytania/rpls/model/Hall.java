/*
 * Holds a hall's id and display name and carries them through an Android Parcel, writing and
 * reading the id before the name. Equality and hashing look only at the id. Two halls with the
 * same id but different names therefore count as one in sets and maps. toString gives the name
 * alone.
 */
package com.sytania.rpls.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Hall implements Parcelable {
    public static final String TAG = Hall.class.getSimpleName();

    private String id;
    private String hallName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.hallName);
    }

    public Hall() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Hall hall = (Hall) o;
        // Calls equals on this hall's own id, so this id must be non-null. The other hall's id may
        // be null, and then the result is false.
        return id.equals(hall.id);
    }

    @Override
    public int hashCode() {
        // Only id, as in equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return hallName;
    }

    protected Hall(Parcel in) {
        this.id = in.readString();
        this.hallName = in.readString();
    }

    public static final Parcelable.Creator<Hall> CREATOR = new Parcelable.Creator<Hall>() {
        @Override
        public Hall createFromParcel(Parcel source) {
            return new Hall(source);
        }

        @Override
        public Hall[] newArray(int size) {
            return new Hall[size];
        }
    };
}
