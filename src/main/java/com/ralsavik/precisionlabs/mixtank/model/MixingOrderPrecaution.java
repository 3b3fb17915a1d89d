/*
 * Carries a recipe ID, a precaution count and the precaution text between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor move the three fields in one fixed
 * order, and CREATOR rebuilds instances from that stream.
 */
package com.ralsavik.precisionlabs.mixtank.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MixingOrderPrecaution implements Parcelable {

    public int recipeID;
    public int precautionCount;
    public String precautionString;

    public MixingOrderPrecaution() {
    }

    /**
     * Reads int, int, string in the same order writeToParcel writes them; reordering either side
     * shifts every later read.
     */
    private MixingOrderPrecaution(Parcel in) {
        recipeID = in.readInt();
        precautionCount = in.readInt();
        precautionString = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recipeID);
        dest.writeInt(precautionCount);
        dest.writeString(precautionString);
    }

    public static final Creator<MixingOrderPrecaution> CREATOR = new Creator<MixingOrderPrecaution>() {
        public MixingOrderPrecaution createFromParcel(Parcel in) {
            return new MixingOrderPrecaution(in);
        }

        public MixingOrderPrecaution[] newArray(int size) {
            return new MixingOrderPrecaution[size];
        }
    };

    /**
     * The returned Parcel is left positioned after the written data, so reading it back needs
     * setDataPosition(0) first.
     */
    public Parcel getParcel() {
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        return parcel;
    }
}
