/*
 * Describes one product and passes it between components as a Parcelable: its name, category,
 * formulation order, rates, subcategory, per-tank and per-field amounts, label strings and flags.
 * Reading and writing run in the same field order. ProductRates and SubCategory are nested with
 * writeParcelable, so each must itself be Parcelable. The list-holding models in this package
 * rebuild products through this CREATOR or this class loader.
 */
package com.ralsavik.precisionlabs.mixtank.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsavik.precisionlabs.mixtank.model.SubCategory;

/**
 * Model class to represent Product object.
 */
@SuppressWarnings("WeakerAccess")
public class ProductData implements Parcelable {

    public int productID;
    public int serverID;
    public String productName;
    public int formulationOrder;
    public String categoryName; // Name of category that this product belongs to
    public ProductRates rates;
    public int isFavourite;
    public SubCategory subCategory; // Holds information regarding SubCategory
    public String perTank;
    public String perField;
    public String epaReg;
    public String epa_reg;
    public String rei;
    public long modifiedOn;
    public int isDeleted;

    public ProductData() {
    }

    private ProductData(Parcel in) {
        productID = in.readInt();
        serverID = in.readInt();
        productName = in.readString();
        formulationOrder = in.readInt();
        categoryName = in.readString();
        // readParcelable pairs with writeParcelable, which stores the nested class name first, so
        // a null rates or subCategory is written as a null marker and read back as null.
        rates = in.readParcelable(ProductRates.class.getClassLoader());
        isFavourite = in.readInt();
        subCategory = in.readParcelable(SubCategory.class.getClassLoader());
        perTank = in.readString();
        perField = in.readString();
        epaReg = in.readString();
        // epaReg and epa_reg are separate fields, each carried on its own; both must keep this
        // position in both read and write.
        epa_reg = in.readString();
        rei = in.readString();
        modifiedOn = in.readLong();
        isDeleted = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productID);
        dest.writeInt(serverID);
        dest.writeString(productName);
        dest.writeInt(formulationOrder);
        dest.writeString(categoryName);
        dest.writeParcelable(rates, flags);
        dest.writeInt(isFavourite);
        dest.writeParcelable(subCategory, flags);
        dest.writeString(perTank);
        dest.writeString(perField);
        dest.writeString(epaReg);
        dest.writeString(epa_reg);
        dest.writeString(rei);
        dest.writeLong(modifiedOn);
        dest.writeInt(isDeleted);
    }

    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }

        @Override
        public ProductData createFromParcel(Parcel source) {
            return new ProductData(source);
        }
    };
}
