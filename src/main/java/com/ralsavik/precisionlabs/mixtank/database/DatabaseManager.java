/*
 * Gives each database name one shared manager that runs inserts, updates, deletes and queries on
 * that database through SQLiteDatabase. Every call gets its connection from the base class's
 * openDatabase, which reuses the one open for the file path, so the file must already be in the
 * databases folder (copyDataBase) before the first call.
 */
package com.ralsavik.precisionlabs.mixtank.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * Queries and changes one database of the app's databases folder (copied there from the assets by
 * copyDataBase). There is one manager per database name.
 */
public class DatabaseManager extends com.ralsavik.database_manager.DatabaseManager {

    /**
     * Managers by database name, filled only under the class lock of getSharedInstance.
     */
    private static final HashMap<String, DatabaseManager> sharedInstances = new HashMap<>();

    protected final String databaseName;
    Context context;

    protected DatabaseManager(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * The context of the latest call locates the database file.
     */
    public static synchronized DatabaseManager getSharedInstance(Context context, String databaseName) {
        DatabaseManager manager = sharedInstances.get(databaseName);
        if (manager == null) {
            manager = new DatabaseManager(databaseName);
            sharedInstances.put(databaseName, manager);
        }
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held by the shared manager.
        manager.context = context.getApplicationContext();
        return manager;
    }

    public SQLiteDatabase getDatabaseInstance() {
        // Asks the base class on each call, so a connection closed, or dropped by copyDataBase, is
        // reopened.
        return openDatabase(context, databaseName);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertData(String tableName, ContentValues values) {
        return getDatabaseInstance().insert(tableName, null, values);
    }

    public long insertDataOrThrow(String tableName, ContentValues values) {
        // Unlike insertData, a failing insert throws SQLException instead of returning -1.
        return getDatabaseInstance().insertOrThrow(tableName, null, values);
    }

    public int updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed; a null whereClause changes every row.
        return getDatabaseInstance().update(tableName, values, whereClause, whereArgs);
    }

    public int deleteData(String tableName, String whereClause, String[] whereArgs) {
        return getDatabaseInstance().delete(tableName, whereClause, whereArgs);
    }

    public Cursor getData(String tableName, String selection, String[] selectionArgs, String limit) {
        return getData(tableName, selection, selectionArgs, null, limit);
    }

    public Cursor getData(String tableName, String selection, String[] selectionArgs, String orderBy, String limit) {
        // A null column list returns every column; limit goes into the SQL LIMIT clause, e.g. "1"
        // for one row.
        return getDatabaseInstance().query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
    }
}
