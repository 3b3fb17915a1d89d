package com.ralsavik.precisionlabs.mixtank.model;

/**
 * A spray log as the web service sends and receives it (saveSprayLog.php, and the "sprayLog" list of
 * a mixing order in getAllMixSheetData.php). Gson maps the JSON keys to these field names.
 * mixingOrderID and mixSheetID are the server's ids; sprayLogID is the local id, sent along so that
 * the answer can be written back to the local row. Times use "dd-MM-yyyy hh:mm:ss a", the date
 * "MMM dd, yyyy - hh:mm a", duration is in seconds.
 */
public class ApiSaveSprayLogRequestModel {

    public int sprayLogID;
    public int serverID;
    public int mixingOrderID;
    public int mixSheetID;
    public long duration;
    public int sprayInterval;
    public double latitude;
    public double longitude;
    public String locationName;
    public String notes;
    public String date;
    public String startTime;
    public String lastStartTime;
    public String stopTime;
    public String temperature;
    public String condition;
    public String windDirection;
    public String windSpeed;
    public int isDeleted;
    public int isSync;
}
