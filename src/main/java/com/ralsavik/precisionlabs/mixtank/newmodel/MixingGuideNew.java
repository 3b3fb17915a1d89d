package com.ralsavik.precisionlabs.mixtank.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable Model class to hold the selections made in a category
 */
@SuppressWarnings("unused")
public class MixingGuideNew implements Parcelable {
    public static final Creator<MixingGuideNew> CREATOR = new Creator<MixingGuideNew>() {
        @Override
        public MixingGuideNew createFromParcel(Parcel in) {
            return new MixingGuideNew(in);
        }

        @Override
        public MixingGuideNew[] newArray(int size) {
            return new MixingGuideNew[size];
        }
    };
    public int categoryID; // Category id of particular Category
    public int subCategoryCount; // Indicates total number of Subcategory selected in particular Category
    public int totalNumberOfSelections; // Total number of selection made in particular Category(including Sub category)
    public String categoryName; // Name of category
    public ArrayList<ProductData> selectedProductArray;  // It holds Selected Products with quantity.

    public MixingGuideNew() {
    }

    /**
     * This read order (id, name, totalNumberOfSelections, subCategoryCount) follows writeToParcel,
     * not the order the fields are declared in.
     */
    private MixingGuideNew(Parcel in) {
        categoryID = in.readInt();
        categoryName = in.readString();
        totalNumberOfSelections = in.readInt();
        subCategoryCount = in.readInt();
        // Pairs with writeList. ProductData's class loader is needed to find the element class,
        // and a null list is read back as null.
        selectedProductArray = in.readArrayList(ProductData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryID);
        dest.writeString(categoryName);
        dest.writeInt(totalNumberOfSelections);
        dest.writeInt(subCategoryCount);
        dest.writeList(selectedProductArray);
    }
}
