/*
 * Carries one hall area between screens as a Parcelable. Two areas are equal when their ids are
 * equal, and toString shows the area's name.
 */
package com.sytania.rpls.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Value object for an area of a hall, identified by id; the index is what the light is told.
 */
public class Area implements Parcelable {
    public static final String TAG = Area.class.getSimpleName();

    private String id;
    private String areaName;
    private int areaIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(int areaIndex) {
        this.areaIndex = areaIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, index must match the read order in Area(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.areaName);
        dest.writeInt(this.areaIndex);
    }

    public Area() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Area area = (Area) o;
        // Only the id is compared; an area whose id is null throws here.
        return id.equals(area.id);
    }

    @Override
    public String toString() {
        // Returns the name, which is null until it is set.
        return areaName;
    }

    protected Area(Parcel in) {
        this.id = in.readString();
        this.areaName = in.readString();
        this.areaIndex = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild areas, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
