/*
 * Carries one mix sheet between Android components as a Parcelable and to and from JSON through
 * Gson: its field, spray volume and tank sizes with their units, the nozzle, the product list, and
 * deletion and sync flags. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. Any field added, removed or reordered must change in both places together, or every
 * later value is read from the wrong offset.
 */
package com.ralsavik.precisionlabs.mixtank.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MixSheetModel implements Parcelable {

    public int mixSheetID;
    public int serverID;
    public int sprayLogID;
    public String mixSheetName;
    public double fieldSize;
    public String fieldSizeUnit;
    public double sprayVolume;
    public String sprayVolumeUnit;
    public double tankSize;
    public String tankSizeUnit;
    public String nozzle;
    public String mixSheetCreatedDate;

    /**
     * Gson swaps the names here: JSON "localMixingOrderID" fills mixingOrderID, and JSON
     * "mixingOrderID" fills mixingOrderServerID. So {"mixingOrderID": 42} sets the server ID to 42
     * and leaves the local ID at 0.
     */
    @SerializedName("localMixingOrderID")
    public int mixingOrderID;
    @SerializedName("mixingOrderID")
    public int mixingOrderServerID;

    public List<ProductData> products;
    public long modifiedOn;
    public int isDeleted;
    public int isLocalDeleted;
    public int isSync;

    public MixSheetModel() {
    }

    protected MixSheetModel(Parcel in) {
        mixSheetID = in.readInt();
        serverID = in.readInt();
        sprayLogID = in.readInt();
        mixSheetName = in.readString();
        fieldSize = in.readDouble();
        fieldSizeUnit = in.readString();
        sprayVolume = in.readDouble();
        sprayVolumeUnit = in.readString();
        tankSize = in.readDouble();
        tankSizeUnit = in.readString();
        nozzle = in.readString();
        mixSheetCreatedDate = in.readString();

        mixingOrderID = in.readInt();
        mixingOrderServerID = in.readInt();

        // Each product is rebuilt through ProductData.CREATOR, matching writeTypedList below; a
        // null list is written as length -1 and comes back null, not empty.
        products = in.createTypedArrayList(ProductData.CREATOR);
        modifiedOn = in.readLong();
        isDeleted = in.readInt();
        isLocalDeleted = in.readInt();
        isSync = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mixSheetID);
        dest.writeInt(serverID);
        dest.writeInt(sprayLogID);
        dest.writeString(mixSheetName);
        dest.writeDouble(fieldSize);
        dest.writeString(fieldSizeUnit);
        dest.writeDouble(sprayVolume);
        dest.writeString(sprayVolumeUnit);
        dest.writeDouble(tankSize);
        dest.writeString(tankSizeUnit);
        dest.writeString(nozzle);
        dest.writeString(mixSheetCreatedDate);

        dest.writeInt(mixingOrderID);
        dest.writeInt(mixingOrderServerID);

        dest.writeTypedList(products);
        dest.writeLong(modifiedOn);
        dest.writeInt(isDeleted);
        dest.writeInt(isLocalDeleted);
        dest.writeInt(isSync);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MixSheetModel> CREATOR = new Creator<MixSheetModel>() {
        @Override
        public MixSheetModel createFromParcel(Parcel in) {
            return new MixSheetModel(in);
        }

        @Override
        public MixSheetModel[] newArray(int size) {
            return new MixSheetModel[size];
        }
    };
}
