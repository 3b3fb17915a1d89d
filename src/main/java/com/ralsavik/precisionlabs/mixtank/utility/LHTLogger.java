package com.ralsavik.precisionlabs.mixtank.utility;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes tagged messages to logcat and can append them to a text file in the public Downloads
 * directory. Nothing is written until init is called with enableLog true.
 */
public final class LHTLogger {

    //- LHTLogger instance that can be called from AppUtility or any other static class
    @SuppressWarnings("StaticVariableOfConcreteClass")
    private static LHTLogger instance;

    //- Decides whether logging is enabled at all
    private static boolean mEnableLog;

    /**
     * Appears in every message and in the log file name until init replaces it.
     */
    private static String applicationName = "PrecisionLab";

    //- Static method to get LHTLogger object
    public static LHTLogger instance() {
        // Created lazily on first use. The object holds no state, because all settings are static.
        if (instance == null) {
            instance = new LHTLogger();
        }
        return instance;
    }

    /**
     * Default private LHTLogger constructor
     */
    private LHTLogger() {
    }

    public static void init(String fullNameOfApplication, boolean enableLog) {
        // Affects every later message and the log file name: "PrecisionLab" gives
        // PrecisionLabLOG.txt.
        applicationName = fullNameOfApplication;
        mEnableLog = enableLog;
    }

    /**
     * This method helps to log debugging messages for testing purpose
     *
     * @param developerName      - Your name which needs to print while creating log output, that helps to identify what
     *                           the log output is related to.
     * @param className          - Name of current class , from where current method is being called.
     * @param methodName         - Name of the method in which logger is being called.
     * @param errorMessage       - Custom message which describes context and scenario of current request.
     * @param object             - Object can be anything depending on situation (i.e. Exception, API data, normal text or anything else.
     * @param writeLogToFile - A boolean type variable which set to true when you want to monitor output logs from file.
     */
    @SuppressWarnings("ConstantConditions, ReturnValueIgnored")
    public void debug(String developerName, String className, String methodName, String errorMessage, Object object, boolean writeLogToFile) {

        // writeLogToFile has an effect only when logging is enabled.
        if (mEnableLog) {
            String fileLogContent = getMessage(developerName, className, methodName, errorMessage, object);
            Log.d("LHT_LOG", fileLogContent);

            if (writeLogToFile) {
                writeLogToFile(fileLogContent);
            }
        }
    }


    /**
     * This method helps to log error messages for testing purpose
     *
     * @param developerName      - Your name which needs to print while creating log output, that helps to identify what
     *                           the log output is related to.
     * @param className          - Name of current class , from where current method is being called.
     * @param methodName         - Name of the method in which logger is being called.
     * @param errorMessage       - Custom message which describes context and scenario of current request.
     * @param object             - Object can be anything depending on situation (i.e. Exception, API data, normal text or anything else.
     * @param writeLogToFile - A boolean type variable which set to true when you want to monitor output logs from file.
     */
    @SuppressWarnings("ConstantConditions, ReturnValueIgnored")
    public void error(String developerName, String className, String methodName, String errorMessage, Object object, boolean writeLogToFile) {

        if (mEnableLog) {
            String fileLogContent = getMessage(developerName, className, methodName, errorMessage, object);
            // Same as debug, but at error level and under a separate tag.
            Log.e("LHT_EXCEPTION_LOG", fileLogContent);

            if (writeLogToFile) {
                writeLogToFile(fileLogContent);
            }
        }
    }


    @NonNull
    private String getMessage(String developerName, String className, String methodName, String errorMessage, Object object) {

        // Fields are joined by underscores. For example, developer "dev", class "C", method "m"
        // and message "msg" give "dev_PrecisionLab_C_m_msg".
        String fileLogContent = developerName + "_" + applicationName + "_" + className + "_" + methodName + "_" + errorMessage;

        if (object != null) {
            // The object text is appended with no separator after the message.
            fileLogContent = fileLogContent + object.toString();
        }

        return fileLogContent;
    }


    /**
     * This method is responsible to write message in external storage file, it uses few other helper methods to
     * write message into file
     *
     * @param data - Log output data includes complete log message i.e.,(name, exception details, file content or anything else like)
     */
    private void writeLogToFile(String data) {
        if (isExternalStorageWritable()) {
            Date cDate = new Date();
            String dateString = cDate.toString();
            // Each entry is prefixed with Date.toString(), which uses the device's default time
            // zone.
            data = dateString + ": " + data;
            appendToLogFile(applicationName + "LOG", data);
        }
    }


    /**
     * This is a helper method to check either external storage is available for reading/writing or not.
     *
     * @return True/False - boolean value whether external storage is available or not.
     */
    private boolean isExternalStorageWritable() {
        String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }


    /**
     * @param logFileName - Name of the log file, without extension, in the public Downloads directory.
     * @param logData     - Data which to be placed in file
     * @return File - returns path of created/updated file.
     */
    private File appendToLogFile(String logFileName, String logData) {
        //- Log file in the public Downloads directory on external storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), logFileName + ".txt");
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            //- If file does not exists, then create it
            if (!file.exists()) {
                // The first entry is written only if the file is created here. If createNewFile
                // returns false, this call writes nothing.
                boolean isCreated = file.createNewFile();
                if (isCreated) {
                    // The file is opened in append mode, and each entry is followed by a blank
                    // line.
                    fw = new FileWriter(file.getAbsoluteFile(), true);
                    bw = new BufferedWriter(fw);
                    bw.write(logData + "\n\n");
                }
            } else {
                fw = new FileWriter(file.getAbsoluteFile(), true);
                bw = new BufferedWriter(fw);
                bw.write(logData + "\n\n");
            }

        } catch (IOException e) {
            // Write failures are printed rather than thrown, so logging never interrupts the
            // caller.
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    // Closing bw also closes fw, so the second close has no further effect.
                    bw.close();
                }

                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return file;
    }
}
