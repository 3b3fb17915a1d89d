package com.ralsavik.database_manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Puts the databases shipped in the app's assets into the app's databases folder and keeps one
 * open connection per database file for the managers that extend it.
 */
public class DatabaseManager {

    private static DatabaseManager sharedInstance;

    //- Open connections by database file path
    private static final HashMap<String, SQLiteDatabase> openDatabases = new HashMap<>();

    public static synchronized DatabaseManager getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new DatabaseManager();
        }
        return sharedInstance;
    }

    /**
     * Copies assets/(databaseName + fileExtension) to context.getDatabasePath(databaseName), only
     * when that file is absent, so saved data is never overwritten. A connection still open on a
     * deleted file (Context.deleteDatabase) is closed, so the next call opens the new copy.
     */
    public void copyDataBase(Context context, String databaseName, String fileExtension) throws IOException {
        File databaseFile = context.getDatabasePath(databaseName);
        synchronized (DatabaseManager.class) {
            if (databaseFile.exists()) {
                return;
            }
            SQLiteDatabase staleDatabase = openDatabases.remove(databaseFile.getPath());
            if (staleDatabase != null) {
                staleDatabase.close();
            }
            FileUtils.copyInputStreamToFile(context.getAssets().open(databaseName + fileExtension), databaseFile);
        }
    }

    /**
     * Returns the open read-write connection to context.getDatabasePath(databaseName), opening it
     * on first use or after copyDataBase replaced the file.
     */
    protected static synchronized SQLiteDatabase openDatabase(Context context, String databaseName) {
        String path = context.getDatabasePath(databaseName).getPath();
        SQLiteDatabase database = openDatabases.get(path);
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            openDatabases.put(path, database);
        }
        return database;
    }
}
