package com.ralsavik.precisionlabs.mixtank.model;

import java.util.ArrayList;

/**
 * The user's favourite products, stored as one object by PreserveObjectManager.
 */
public class FavoriteProduct {

    public ArrayList<Product> products;
}
