package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Answer of sendemailtoclient.php and getAppUpdates.php, parsed by Gson:
 * {"response":[{"success":true}]}. Only the first entry's flag is read.
 */
public class ApiSendFeedbackModel {

    public List<Response> response;

    public static class Response {
        public boolean success;
    }
}
