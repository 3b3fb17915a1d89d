/*
 * Records one spray session with its timing, location, weather and notes, plus deletion and sync
 * flags. It is linked to a mixing order and a mix sheet by local and server IDs. It is Parcelable
 * and mapped by Gson. writeToParcel and the Parcel constructor share one order that differs from
 * the field declarations: sprayInterval comes before the mix sheet IDs and duration after them.
 * Edits must follow that written order, not the declaration order.
 */
package com.ralsavik.precisionlabs.mixtank.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SprayLogModel implements Parcelable {

    public int sprayLogID;
    public int serverID;

    /**
     * As in MixSheetModel, JSON "localMixingOrderID" and "localMixSheetID" fill the local IDs, and
     * the unprefixed JSON names fill the server IDs.
     */
    @SerializedName("localMixingOrderID")
    public int mixingOrderID;
    @SerializedName("mixingOrderID")
    public int mixingOrderServerID;

    public long duration;
    public int sprayInterval;

    @SerializedName("localMixSheetID")
    public int mixSheetID;
    @SerializedName("mixSheetID")
    public int mixSheetServerID;

    public Date dateObject;
    public Date startTimeObject;
    public Date lastStartTimeObject;
    public Date stopTimeObject;
    public String locationName;
    public String windDirection;
    public String windSpeed;
    public String temperature;
    public String condition;
    public String notes;
    public double latitude;
    public double longitude;
    public int isDeleted;
    public int isLocalDeleted;
    /**
     * New spray logs start with isSync 1; a parcelled copy keeps whatever value was written.
     */
    public int isSync = 1;

    public SprayLogModel() {
    }

    private SprayLogModel(Parcel in) {
        sprayLogID = in.readInt();
        serverID = in.readInt();

        mixingOrderID = in.readInt();
        mixingOrderServerID = in.readInt();

        sprayInterval = in.readInt();

        mixSheetID = in.readInt();
        mixSheetServerID = in.readInt();

        duration = in.readLong();
        // readValue and writeValue store java.util.Date as a Serializable with a type tag, so a
        // null date survives as null.
        dateObject = (Date) in.readValue(Date.class.getClassLoader());
        startTimeObject = (Date) in.readValue(Date.class.getClassLoader());
        lastStartTimeObject = (Date) in.readValue(Date.class.getClassLoader());
        stopTimeObject = (Date) in.readValue(Date.class.getClassLoader());

        locationName = in.readString();

        windDirection = in.readString();
        windSpeed = in.readString();
        temperature = in.readString();
        condition = in.readString();
        notes = in.readString();

        latitude = in.readDouble();
        longitude = in.readDouble();

        isDeleted = in.readInt();
        isLocalDeleted = in.readInt();
        isSync = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sprayLogID);
        dest.writeInt(serverID);

        dest.writeInt(mixingOrderID);
        dest.writeInt(mixingOrderServerID);

        dest.writeInt(sprayInterval);

        dest.writeInt(mixSheetID);
        dest.writeInt(mixSheetServerID);

        dest.writeLong(duration);
        dest.writeValue(dateObject);
        dest.writeValue(startTimeObject);
        dest.writeValue(lastStartTimeObject);
        dest.writeValue(stopTimeObject);
        dest.writeString(locationName);

        dest.writeString(windDirection);
        dest.writeString(windSpeed);
        dest.writeString(temperature);
        dest.writeString(condition);
        dest.writeString(notes);

        dest.writeDouble(latitude);
        dest.writeDouble(longitude);

        dest.writeInt(isDeleted);
        dest.writeInt(isLocalDeleted);
        dest.writeInt(isSync);
    }

    /**
     * Returns a Parcel from the pool holding this log, written with flags 0. Its position sits at
     * the end of the data, so a reader must call setDataPosition(0) first. The caller owns the
     * Parcel and should recycle it.
     */
    public Parcel getParcel() {
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        return parcel;
    }

    public static final Creator<SprayLogModel> CREATOR = new Creator<SprayLogModel>() {
        @Override
        public SprayLogModel createFromParcel(Parcel in) {
            return new SprayLogModel(in);
        }

        @Override
        public SprayLogModel[] newArray(int size) {
            return new SprayLogModel[size];
        }
    };
}
