package com.ralsavik.precisionlabs.mixtank.model;

/**
 * What one intro page shows: a header, a text and an image.
 */
public class IntroScreenDataModel {
    public String header;
    public String content;
    public int imageResourceID;

    public IntroScreenDataModel(String header, String content, int imageResourceID) {
        this.header = header;
        this.content = content;
        this.imageResourceID = imageResourceID;
    }
}
