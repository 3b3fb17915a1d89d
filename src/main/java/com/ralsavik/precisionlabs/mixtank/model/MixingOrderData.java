package com.ralsavik.precisionlabs.mixtank.model;

import java.util.ArrayList;

/**
 * Legacy (preserved) model of a saved recipe, moved into the database at start-up.
 */
public class MixingOrderData {
    public int recipeID;
    public int recipeIDOnServer;
    public String recipeName;
    public ArrayList<MixingGuide> mixingGuides;
}
