package com.jalvibex.library.data;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An uncaught exception: the thread it ended, its stack trace, its time, and one signature for it
 * and for each of its causes. A signature is the SHA-1 of the exception class and its stack frames,
 * so the same fault at the same place gives the same signatures.
 */
public class CrashInfo implements JsonConvertible, Serializable {
    private static final String TAG = "CrashInfo";

    public final ArrayList<String> signatures = new ArrayList<String>();
    public final String thread;
    public final String stack;
    public long timestamp;

    public CrashInfo(Thread thread, Throwable throwable) {
        this.thread = thread.getName();

        StringWriter stackWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackWriter));
        this.stack = stackWriter.toString();

        Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable cause = throwable; cause != null && seen.put(cause, true) == null; cause = cause.getCause()) {
            signatures.add(signatureOf(cause));
        }
    }

    private static String signatureOf(Throwable throwable) {
        StringBuilder text = new StringBuilder(throwable.getClass().getName());
        for (StackTraceElement frame : throwable.getStackTrace()) {
            text.append('\n').append(frame);
        }

        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception ex) {
            return text.toString();
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Thread", thread);
            jsonObject.put("Stack", stack);
            jsonObject.put("Timestamp", timestamp);
            jsonObject.put("Signatures", new JSONArray(signatures));
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
