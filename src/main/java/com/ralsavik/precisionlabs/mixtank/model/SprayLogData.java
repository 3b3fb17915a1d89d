package com.ralsavik.precisionlabs.mixtank.model;

import java.util.Date;

/**
 * Legacy (preserved) model of a spray log, moved into the database at start-up; the weather
 * screen also uses it to hold a weather report. Coordinates are kept as text ("N/A" when unknown).
 */
public class SprayLogData {
    public int sprayLogID;
    public int recipeID;
    public int intervals;
    public long duration;
    public Date date;
    public Date startTime;
    public Date lastStartTime;
    public Date stopTime;
    public String locationName;
    public String latitude;
    public String longitude;
    public String windDirection;
    public String windSpeed;
    public String temperature;
    public String condition;
    public String notes;
}
