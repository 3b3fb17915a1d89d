/*
 * Holds a product rate as a quantity, its unit, and whether it applies per area or per volume; it
 * is parcelled so it can nest inside ProductData.
 */
package com.ralsavik.precisionlabs.mixtank.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class to hold rates object of a product object
 */
@SuppressWarnings("unused")
public class ProductRates implements Parcelable {

    public double quantity;
    public String unit;
    public String areaVolume; // Tells if quantity and unit belong to area or volume

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(quantity);
        dest.writeString(unit);
        dest.writeString(areaVolume);
    }

    public static final Creator<ProductRates> CREATOR = new Creator<ProductRates>() {
        @Override
        public ProductRates createFromParcel(Parcel source) {
            return new ProductRates(source);
        }

        @Override
        public ProductRates[] newArray(int size) {
            return new ProductRates[size];
        }
    };

    public ProductRates() {
    }

    /**
     * Reads quantity, unit and areaVolume in the order writeToParcel writes them; swapping the two
     * strings on one side only would put the unit text into areaVolume.
     */
    private ProductRates(Parcel in) {
        quantity = in.readDouble();
        unit = in.readString();
        areaVolume = in.readString();
    }
}
