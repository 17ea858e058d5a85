/*
 * Describes one seat as a hall, floor and area plus row and number strings, and carries the whole
 * set through an Android Parcel. The nested hall, floor and area are written as Parcelables and
 * read back in the same order: hall, floor, area, row, no. Changing the order on one side only
 * would misread every later field. isSeat reports whether enough is set to address a seat.
 */
package com.sytania.rpls.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Seat implements Parcelable {
    public static final String TAG = Seat.class.getSimpleName();

    private Hall hall;
    private Floor floor;
    private Area area;
    private String row;
    private String no;

    public Hall getHall() {
        return hall;
    }

    public void setHall(Hall hall) {
        this.hall = hall;
    }

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public Seat() {
    }

    @Override
    public String toString() {
        return "Seat{" +
                "hall=" + hall +
                ", floor=" + floor +
                ", area=" + area +
                ", row='" + row + '\'' +
                ", no='" + no + '\'' +
                '}';
    }

    public boolean isSeat() {
        // Floor is not required. A seat with a hall, an area, row "3" and no "12" but a null floor
        // still passes. An empty row or number string fails the same way as a null one.
        return !(hall == null || area == null || TextUtils.isEmpty(row) || TextUtils.isEmpty(no));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.hall, flags);
        dest.writeParcelable(this.floor, flags);
        dest.writeParcelable(this.area, flags);
        dest.writeString(this.row);
        dest.writeString(this.no);
    }

    protected Seat(Parcel in) {
        // Each readParcelable gets the class loader of the expected type so that type's CREATOR
        // can be found. A field that was null when written comes back null.
        this.hall = in.readParcelable(Hall.class.getClassLoader());
        this.floor = in.readParcelable(Floor.class.getClassLoader());
        this.area = in.readParcelable(Area.class.getClassLoader());
        this.row = in.readString();
        this.no = in.readString();
    }

    public static final Parcelable.Creator<Seat> CREATOR = new Parcelable.Creator<Seat>() {
        @Override
        public Seat createFromParcel(Parcel source) {
            return new Seat(source);
        }

        @Override
        public Seat[] newArray(int size) {
            return new Seat[size];
        }
    };
}
