/*
 * Collects the package name, app version, OS release, and device maker and model from a context
 * and the Build constants, then writes them as JSON for a request. app_version stays null when the
 * package lookup fails, and toJsonObject then leaves that key out.
 */
package com.jalvibex.library.serverapi.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The app and device a request comes from.
 */
public class Environment implements JsonConvertible, Serializable {
    private static final String TAG = "Environment";

    public String package_name;
    public String app_version;
    public String os_version;
    public String device;

    public static Environment of(Context context) {
        Environment environment = new Environment();
        environment.package_name = context.getPackageName();
        environment.os_version = Build.VERSION.RELEASE;
        // Maker and model are joined by one space into a single string.
        environment.device = Build.MANUFACTURER + " " + Build.MODEL;
        try {
            // Flags 0 asks for the package's basic info only, which is enough for versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            environment.app_version = info.versionName;
        } catch (Exception ex) {
            // The failure is logged as a warning, and the environment is still returned with every
            // other field filled in.
            JalvibexLog.warning(TAG, "App version unknown: " + ex);
        }
        return environment;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("package_name", package_name);
            jsonObject.put("app_version", app_version);
            jsonObject.put("os_version", os_version);
            jsonObject.put("device", device);
        } catch (Exception ex) {
            // On a failed put, the fields written up to that point are still returned.
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
