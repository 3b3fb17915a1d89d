/*
 * Tests the asset databases through two classes with the same simple name. The database_manager
 * class copies a database into place, and this package's DatabaseManager inserts and reads rows of
 * the copy. The first test shows a second copy keeps rows already saved, and that after the
 * database is deleted a new copy starts with an empty MixingOrder table. The second test shows a
 * weather lookup with bound numeric strings finds the right wind direction row.
 */
package com.ralsavik.precisionlabs.mixtank.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The asset databases as the app copies and opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the row id from insertData; in an empty table the first insert gets id 1.
     */
    private long insertOrder(String name) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixingOrderFields.MixingOrderName.getFieldName(), name);
        return DatabaseManager.getSharedInstance(context, "MixTank_DB").insertData("MixingOrder", values);
    }

    private int orderCount() {
        // Null selection returns every row; the cursor is closed before the count is returned.
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB").getData("MixingOrder", null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void copyKeepsSavedDataAndStartsAfreshAfterTheDatabaseIsDeleted() throws Exception {
        // Fully qualified because this package has its own DatabaseManager.
        com.ralsavik.database_manager.DatabaseManager copier = com.ralsavik.database_manager.DatabaseManager.getSharedInstance(context);
        copier.copyDataBase(context, "MixTank_DB", "");
        assertEquals(1, insertOrder("Tank A"));
        // The copy must not overwrite the existing file, so the row inserted above remains and the
        // count is 1.
        copier.copyDataBase(context, "MixTank_DB", "");
        assertEquals(1, orderCount());

        context.deleteDatabase("MixTank_DB");
        // With the file gone, the copy starts again from the asset: no orders, and the next insert
        // gets id 1 again.
        copier.copyDataBase(context, "MixTank_DB", "");
        assertEquals(0, orderCount());
        assertEquals(1, insertOrder("Tank B"));
    }

    @Test
    public void weatherLookupsCompareDegreesAsNumbers() throws Exception {
        WeatherDBManager weather = WeatherDBManager.getSharedInstance(context, "weather_db");
        weather.copyDataBase(context);
        // The bounds are bound as strings; the test expects a match at 100 degrees, as a numeric
        // comparison gives, and expects it to be the E row.
        Cursor cursor = weather.getData("wind_direction", "LowerRange<=? AND UpperRange>=?", new String[]{"100", "100"}, null, null);
        cursor.moveToFirst();
        assertEquals("E", cursor.getString(cursor.getColumnIndex("WindAbbreviation")));
        cursor.close();
    }
}
