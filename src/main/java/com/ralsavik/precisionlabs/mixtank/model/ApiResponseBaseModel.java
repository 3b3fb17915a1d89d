package com.ralsavik.precisionlabs.mixtank.model;

/**
 * The plain {"success": .., "message": ".."} answer of the MixTank web services (e.g. the delete
 * calls).
 */
public class ApiResponseBaseModel {
    public boolean success;
    public String message;
}
