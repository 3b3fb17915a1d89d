package com.ralsavik.precisionlabs.mixtank.model;

/**
 * Answer of saveSprayLog.php: success flag, a message to show when it failed, and the log as the
 * server stored it (with its serverID).
 */
public class ApiSaveSprayLogResponseModel extends ApiResponseBaseModel {

    public ApiSaveSprayLogRequestModel sprayLogModel;
}
