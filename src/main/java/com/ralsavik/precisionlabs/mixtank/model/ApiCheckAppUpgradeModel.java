/*
 * Gson model of the upgrade check, whose three flags sit under responseData with the status in
 * code.
 */
package com.ralsavik.precisionlabs.mixtank.model;

/**
 * Response of check-app-upgrade: {"code": 200, "responseData": {"isUpdateAvailable": .., "showAlert": .., "isForceUpdate": ..}}.
 */
public class ApiCheckAppUpgradeModel {
    public int code;
    public AppUpgradeModel responseData;

    /**
     * The flags default to false when a key is absent from the JSON.
     */
    public static class AppUpgradeModel {
        public boolean isUpdateAvailable;
        public boolean showAlert;
        public boolean isForceUpdate;
    }
}
