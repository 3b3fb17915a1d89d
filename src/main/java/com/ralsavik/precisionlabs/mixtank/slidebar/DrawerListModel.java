package com.ralsavik.precisionlabs.mixtank.slidebar;

/**
 * One drawer row: its label and icon.
 */
public class DrawerListModel {
    public String listItem;
    public int imageResourceID;
}
