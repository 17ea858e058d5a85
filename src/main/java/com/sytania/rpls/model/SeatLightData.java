/*
 * Carries one frame of seat light data: a frame index, a declared data length, the data as a
 * string and a write flag. All four go through an Android Parcel in that order. Only the write
 * flag is volatile, so a value set on one thread is seen by another without locking. Nothing here
 * ties datalength to the actual length of data.
 */
package com.sytania.rpls.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SeatLightData implements Parcelable {
    public static final String TAG = SeatLightData.class.getSimpleName();

    private long frameindex;
    private int datalength;
    private String data;
    private volatile boolean write;

    public long getFrameindex() {
        return frameindex;
    }

    public void setFrameindex(long frameindex) {
        this.frameindex = frameindex;
    }

    public int getDatalength() {
        return datalength;
    }

    public void setDatalength(int datalength) {
        this.datalength = datalength;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    public SeatLightData() {
    }

    @Override
    public String toString() {
        return "SeatLightData{" +
                "frameindex=" + frameindex +
                ", datalength=" + datalength +
                ", data='" + data + '\'' +
                ", write=" + write +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.frameindex);
        dest.writeInt(this.datalength);
        dest.writeString(this.data);
        // The flag goes out as one byte, 1 or 0. The constructor below treats any non-zero byte as
        // true.
        dest.writeByte(this.write ? (byte) 1 : (byte) 0);
    }

    protected SeatLightData(Parcel in) {
        this.frameindex = in.readLong();
        this.datalength = in.readInt();
        this.data = in.readString();
        this.write = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SeatLightData> CREATOR = new Parcelable.Creator<SeatLightData>() {
        @Override
        public SeatLightData createFromParcel(Parcel source) {
            return new SeatLightData(source);
        }

        @Override
        public SeatLightData[] newArray(int size) {
            return new SeatLightData[size];
        }
    };
}
