package com.ralsavik.precisionlabs.mixtank.model;

/**
 * Product as kept by PreserveObjectManager: the favourites and the recipes of older versions.
 */
public class Product {

    public int productID;
    public String productName;
    public int formulationOrder;
    public SubCategory subCategory;
}
