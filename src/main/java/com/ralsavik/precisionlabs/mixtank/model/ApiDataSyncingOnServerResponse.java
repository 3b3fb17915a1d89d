package com.ralsavik.precisionlabs.mixtank.model;

/**
 * Response of saveSqliteData.php: responseCode 200 when the uploaded database was stored,
 * otherwise message says why not.
 */
public class ApiDataSyncingOnServerResponse {
    public int responseCode;
    public String message;
}
