package com.ralsavik.precisionlabs.mixtank.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sub-category a selected product belongs to. A category without sub-categories is passed as a
 * SubCategory with the category's own id and name.
 */
public class SubCategory implements Parcelable {

    public int subCategoryID;
    public String subCategoryName;

    public SubCategory() {
    }

    private SubCategory(Parcel in) {
        subCategoryID = in.readInt();
        subCategoryName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subCategoryID);
        dest.writeString(subCategoryName);
    }

    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        public SubCategory createFromParcel(Parcel in) {
            return new SubCategory(in);
        }

        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };
}
