/*
 * Holds one mixing order with its selected products, timestamps and flags. It is parcelled field
 * by field and mapped by Gson, where the "mixSheet" and "sprayLog" JSON arrays fill mixSheets and
 * apiSprayLogs. The parcel carries only the fields written in writeToParcel. mixSheets,
 * apiSprayLogs and isLocalDeleted are left out, so a copy read from a parcel has them null or 0.
 */
package com.ralsavik.precisionlabs.mixtank.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogRequestModel;

import java.util.ArrayList;
import java.util.List;

public class MixingOrderModel implements Parcelable {

    public int recipeID;
    public int serverID;
    public String recipeName;
    public String mixCreatedDate;
    public int precautionCount;
    public long modifiedOn;
    public ArrayList<ProductData> selectedProductArray;
    public int isDeleted;
    /**
     * New orders start with isSync 1; the parcel constructor overwrites it with the written value.
     */
    public int isSync = 1;

    @SerializedName("mixSheet")
    public List<MixSheetModel> mixSheets;

    @SerializedName("sprayLog")
    public List<ApiSaveSprayLogRequestModel> apiSprayLogs;

    public int isLocalDeleted;

    public MixingOrderModel() {
    }

    private MixingOrderModel(Parcel in) {
        recipeID = in.readInt();
        serverID = in.readInt();
        recipeName = in.readString();
        mixCreatedDate = in.readString();
        precautionCount = in.readInt();
        modifiedOn = in.readLong();
        // writeList stores each product with its class name, and the ProductData class loader lets
        // readArrayList find that class again; a null list is read back as null.
        selectedProductArray = in.readArrayList(ProductData.class.getClassLoader());
        isDeleted = in.readInt();
        isSync = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recipeID);
        dest.writeInt(serverID);
        dest.writeString(recipeName);
        dest.writeString(mixCreatedDate);
        dest.writeInt(precautionCount);
        dest.writeLong(modifiedOn);
        dest.writeList(selectedProductArray);
        dest.writeInt(isDeleted);
        dest.writeInt(isSync);
    }

    public static final Creator<MixingOrderModel> CREATOR = new Creator<MixingOrderModel>() {
        @Override
        public MixingOrderModel createFromParcel(Parcel in) {
            return new MixingOrderModel(in);
        }

        @Override
        public MixingOrderModel[] newArray(int size) {
            return new MixingOrderModel[size];
        }
    };
}
