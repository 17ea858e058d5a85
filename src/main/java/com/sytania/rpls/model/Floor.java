/*
 * Holds a floor's name and the id of the hall it belongs to, and carries both through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the two strings in the same order,
 * hallId then floorName, or the fields swap on the way back. CREATOR is what the platform calls to
 * rebuild a Floor or an array of them. toString yields only the name, which may be null.
 */
package com.sytania.rpls.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Floor implements Parcelable {
    public static final String TAG = Floor.class.getSimpleName();

    private String hallId;
    private String floorName;

    public String getHallId() {
        return hallId;
    }

    public void setHallId(String hallId) {
        this.hallId = hallId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hallId);
        dest.writeString(this.floorName);
    }

    public Floor() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Floor floor = (Floor) o;
        // Both fields are compared with TextUtils.equals, so two floors with null names are equal;
        // hashCode below hashes the same fields to match.
        return TextUtils.equals(hallId, floor.hallId) && TextUtils.equals(floorName, floor.floorName);
    }

    @Override
    public int hashCode() {
        // A null field adds 0. A floor with hallId "A" and a null name hashes to 31 * 65 = 2015,
        // which keeps it consistent with the null-tolerant equals.
        return 31 * (hallId == null ? 0 : hallId.hashCode()) + (floorName == null ? 0 : floorName.hashCode());
    }

    @Override
    public String toString() {
        return floorName;
    }

    protected Floor(Parcel in) {
        this.hallId = in.readString();
        this.floorName = in.readString();
    }

    public static final Parcelable.Creator<Floor> CREATOR = new Parcelable.Creator<Floor>() {
        @Override
        public Floor createFromParcel(Parcel source) {
            return new Floor(source);
        }

        @Override
        public Floor[] newArray(int size) {
            return new Floor[size];
        }
    };
}
