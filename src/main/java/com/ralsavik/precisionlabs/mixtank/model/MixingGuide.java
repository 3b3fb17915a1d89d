package com.ralsavik.precisionlabs.mixtank.model;

import java.util.ArrayList;

/**
 * Legacy (preserved) model: one category of a saved recipe with the products chosen in it.
 */
public class MixingGuide {
    public String categoryName;
    public ArrayList<Product> selectedProductArray;
}
