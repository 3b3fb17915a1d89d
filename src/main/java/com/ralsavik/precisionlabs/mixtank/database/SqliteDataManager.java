/*
 * Maps mix tank records between model objects and the local SQLite tables MixingOrder,
 * MixingOrderProductMap, Product, MixSheet, MixSheetProductMap and SprayLog, and reads two lookup
 * tables from a separate weather database. Most public methods build ContentValues or a selection
 * from a model or an id and pass it to DatabaseManager (WeatherDBManager for the weather lookups).
 * Reads walk a Cursor through private helpers that turn one row into a model, and product lists
 * are completed by a second lookup into Product. Records refer to each other by local ids
 * (MixingOrderId, MixSheetId) and by server ids, and rows carry IsDelete, IsLocalDelete and IsSync
 * flags: list reads skip rows with either delete flag set, delete paths either set flags or remove
 * rows, and the sync check looks for IsSync = 0. A mixing order gets its local id from its insert
 * before its product rows are written, and mix sheet products are saved in a separate call keyed
 * on the sheet's local id.
 */
package com.ralsavik.precisionlabs.mixtank.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductRates;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no fields besides the shared instance, so every call reaches the databases through the
 * Context passed to that call.
 */
public class SqliteDataManager {

    private static SqliteDataManager instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards. The null
     * check and the assignment are not synchronized. The constructor ignores its Context and keeps
     * no state, so the Context given here has no lasting effect.
     */
    public static SqliteDataManager getSharedInstance(Context context) {

        if (instance == null) {

            instance = new SqliteDataManager(context);
        }

        return instance;
    }

    private SqliteDataManager(Context context) {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// MixSheet Data Related methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public long insertMixSheet(Context context, MixSheetModel mixSheetModel, int isDelete) {

        // Products are stored separately through saveMixSheetProducts. The delete flag is written
        // as given.
        ContentValues values = getContentValuesOfMixSheetData(context, mixSheetModel, isDelete);
        // Returns the row id that DatabaseManager reports for the new sheet. saveMixSheetProducts
        // and the MixSheetProductMap rows are keyed on this local id, so products can only be
        // stored once the sheet row exists.
        return DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .insertData("MixSheet", values);
    }

    /**
     * Rewrites every column built by getContentValueForMixingOrder, delete and sync flags
     * included, on the row whose local MixingOrderID equals the model's recipeID;
     * insertMixingOrder stores the new row id in recipeID. Product and map rows are not touched.
     * Returns the updated-row count from updateData, which is 0 when no row has that id.
     */
    public int updateMixingOrder(Context context, MixingOrderModel mixingOrderModel) {

        ContentValues values = getContentValueForMixingOrder(mixingOrderModel);

        String whereClause = DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName() + "=?";
        return DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixingOrder", values, whereClause,
                        new String[]{mixingOrderModel.recipeID + ""});
    }

    /**
     * Same rewrite as updateMixingOrder, but matched on MixingOrderIDOnServer using the model's
     * serverID. Every local row that carries that server id is rewritten, and the count of such
     * rows is returned.
     */
    public int updateMixingOrderByServerID(Context context, MixingOrderModel mixingOrderModel) {

        ContentValues values = getContentValueForMixingOrder(mixingOrderModel);

        String whereClause = DatabaseConsts.MixingOrderFields.MixingOrderIDOnServer.getFieldName() + "=?";
        return DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixingOrder", values, whereClause,
                        new String[]{mixingOrderModel.serverID + ""});
    }

    /**
     * Changes only PrecautionCount, and only while the order's IsDelete is 0. For an order already
     * flagged deleted, the where clause matches no row and nothing is written; the result is not
     * reported back.
     */
    public void updateMixingPrecautions(Context context, int mixingId, int precautionCount) {

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixingOrderFields.PrecautionCount.getFieldName(), precautionCount);

        String whereClause = DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName() + "=? AND " +
                DatabaseConsts.MixingOrderFields.IsDelete.getFieldName() + "=?";

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixingOrder", values, whereClause,
                        new String[]{mixingId + "", "0"});
    }

    /**
     * Chooses between a soft and a hard delete. When any MixSheet or SprayLog row still points at
     * the order through MixingOrderId, the order row is kept and only flagged. Otherwise its
     * product map rows and the order row itself are removed.
     */
    public void deleteMixingOrder(Context context, int mixingOrderID) {

        boolean isMixSheetExist = doesMixSheetExistForMixingOrder(context, mixingOrderID);

        // Because || stops at the first true value, the spray log query runs only when no mix
        // sheet references the order.
        if (isMixSheetExist == true ||
                doesSprayLogExistForMixingOrder(context, mixingOrderID) == true) {

            // Setting both delete flags hides the order from list queries that require IsDelete =
            // 0 and IsLocalDelete = 0. Lookups by id, such as getMixingOrderByID, still find it,
            // which lets the sheets and spray logs that point at it resolve their order.
            ContentValues values = new ContentValues();
            values.put(DatabaseConsts.MixingOrderFields.IsLocalDelete.getFieldName(), 1);
            values.put(DatabaseConsts.MixingOrderFields.IsDelete.getFieldName(), 1);
            values.put(DatabaseConsts.MixingOrderFields.IsSync.getFieldName(), 1);

            DatabaseManager.getSharedInstance(context, "MixTank_DB")
                    .updateData("MixingOrder", values,
                            DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName()
                                    + "=?",
                            new String[]{mixingOrderID + ""});
        } else {

            permanentlyDeleteMixingOrder(context, mixingOrderID);
        }
    }

    /**
     * Removes the map rows before the order row. The map table is filtered with the
     * MixingOrderFields.MixingOrderID column name, so that name has to match the column that
     * insertMixingOrderProducts writes through MixingOrderProductMap.MixingOrderId.
     */
    private void permanentlyDeleteMixingOrder(Context context, int mixingOrderID) {

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("MixingOrderProductMap",
                        DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName()
                                + "=?", new String[]{mixingOrderID + ""});

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("MixingOrder",
                        DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName()
                                + "=?", new String[]{mixingOrderID + ""});
    }

    /**
     * Deletes the sheet's product map rows first and then the sheet row, matching both tables on
     * the MixSheetFields.MixSheetId column name. Spray logs that point at the sheet are not
     * changed here; the public delete methods follow this call with updateSprayLogIfAttached.
     */
    private void permanentlyDeleteMixSheet(Context context, int mixSheetID) {

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("MixSheetProductMap",
                        DatabaseConsts.MixSheetFields.MixSheetId.getFieldName()
                                + "=?", new String[]{mixSheetID + ""});
        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("MixSheet",
                        DatabaseConsts.MixSheetFields.MixSheetId.getFieldName() + "=?",
                        new String[]{mixSheetID + ""});
    }

    /**
     * The same ContentValues object is reused across four updates, and the order of steps matters.
     * The product map update runs before IsSync is added, so MixingOrderProductMap rows get
     * only IsLocalDelete = 1. MixingOrder, MixSheet and SprayLog rows then get IsLocalDelete = 1
     * together with the given isSync. Moving the IsSync put above the first update would also
     * write IsSync into the map table. The column names come from MixSheetFields but are applied
     * to every table, so those names have to match in all four tables. MixSheetProductMap rows of
     * the affected sheets are not flagged here.
     */
    public void setLocalDeleteFlagForMixData(Context context, int mixingOrderID, int isSync) {

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixSheetFields.IsLocalDelete.getFieldName(), 1);

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixingOrderProductMap", values,
                        DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName()
                                + "=?", new String[]{mixingOrderID + ""});

        values.put(DatabaseConsts.MixSheetFields.IsSync.getFieldName(), isSync);

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixingOrder", values,
                        DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName() + "=?",
                        new String[]{mixingOrderID + ""});

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixSheet", values,
                        DatabaseConsts.MixSheetFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderID + ""});

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("SprayLog", values,
                        DatabaseConsts.SprayLogFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderID + ""});
    }

    /**
     * Soft-deletes one mix sheet. The sheet row receives IsLocalDelete = 1 together with the given
     * isSync. IsSync is then removed from the same ContentValues, so the sheet's
     * MixSheetProductMap rows receive only IsLocalDelete = 1. Dropping the remove call would also
     * write IsSync into the map table.
     */
    public void setLocalDeleteFlagForMixSheet(Context context, MixSheetModel mixSheetModel, int isSync) {

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixSheetFields.IsLocalDelete.getFieldName(), 1);
        values.put(DatabaseConsts.MixSheetFields.IsSync.getFieldName(), isSync);

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixSheet", values,
                        DatabaseConsts.MixSheetFields.MixSheetId.getFieldName() + "=?",
                        new String[]{mixSheetModel.mixSheetID + ""});

        values.remove(DatabaseConsts.MixSheetFields.IsSync.getFieldName());

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixSheetProductMap", values,
                        DatabaseConsts.MixSheetFields.MixSheetId.getFieldName() + "=?",
                        new String[]{mixSheetModel.mixSheetID + ""});
    }

    /**
     * Flags one spray log by its local id. Unlike setLocalDeleteFlagForMixData, no other table is
     * touched.
     */
    public void setLocalDeleteFlagForSprayLog(Context context, SprayLogModel sprayLog, int isSync) {

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixSheetFields.IsLocalDelete.getFieldName(), 1);
        values.put(DatabaseConsts.MixSheetFields.IsSync.getFieldName(), isSync);

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("SprayLog", values,
                        DatabaseConsts.SprayLogFields.SprayLogId.getFieldName() + "=?",
                        new String[]{sprayLog.sprayLogID + ""});
    }

    /**
     * Looks the sheet up by server id to learn its local id, because the product map rows and the
     * spray logs refer to the local MixSheetId. An unknown server id returns without any change.
     */
    public void deleteMixSheetByServerID(Context context, int serverID) {
        MixSheetModel mixSheetModel = getMixSheetDataByServerID(context, serverID);

        if (mixSheetModel == null)
            return;

        permanentlyDeleteMixSheet(context, mixSheetModel.mixSheetID);
        // Runs after the sheet rows are gone. Spray logs that still pointed at the sheet get
        // MixSheetId 0.
        updateSprayLogIfAttached(context, mixSheetModel.mixSheetID, false);
    }

    /**
     * Same removal as deleteMixSheet, but a null model returns without doing anything.
     */
    public void deleteMixSheetByID(Context context, MixSheetModel mixSheetModel, boolean isFromGcmService) {

        if (mixSheetModel == null)
            return;

        permanentlyDeleteMixSheet(context, mixSheetModel.mixSheetID);
        updateSprayLogIfAttached(context, mixSheetModel.mixSheetID, isFromGcmService);
    }

    /**
     * Expects a non-null model; a null one fails when the id is read. The sheet and its map rows
     * are removed first, and attached spray logs are reset afterwards.
     */
    public void deleteMixSheet(Context context, MixSheetModel mixSheetModel) {

        int mixSheetID = mixSheetModel.mixSheetID;

        permanentlyDeleteMixSheet(context, mixSheetID);
        updateSprayLogIfAttached(context, mixSheetID, false);
    }

    /**
     * Detaches spray logs from a removed sheet by setting their MixSheetId to 0. MixSheetServerId
     * and the other spray log columns keep their values. The existence query runs first, so when
     * no spray log is attached no update is issued.
     */
    private void updateSprayLogIfAttached(Context context, int mixSheetID, boolean isFromGcmService) {
        if (doesSprayLogExistForMixSheet(context, mixSheetID)) {
            ContentValues sprayValues = new ContentValues();
            sprayValues.put(DatabaseConsts.SprayLogFields.MixSheetId.getFieldName(), 0);

            DatabaseManager.getSharedInstance(context, "MixTank_DB")
                    .updateData("SprayLog", sprayValues,
                            DatabaseConsts.SprayLogFields.MixSheetId.getFieldName() + "=?",
                            new String[]{mixSheetID + ""});
        }

    }

    /**
     * Removes every spray log row with this server id, whatever its delete flags, and writes a
     * debug log entry before and after the delete.
     */
    public void deleteSprayLogByServerId(Context context, int sprayLogServerID) {
        LHTLogger.instance().debug("Jordan", "SqliteDataManager", "deleteSprayLogByServerId", "sprayLogServerID: " + sprayLogServerID, " Start SprayLog Deleting", true);

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("SprayLog",
                        DatabaseConsts.SprayLogFields.ServerId.getFieldName() + "=?",
                        new String[]{sprayLogServerID + ""});

        LHTLogger.instance().debug("Jordan", "SqliteDataManager", "deleteSprayLogByServerId", "sprayLogServerID: " + sprayLogServerID, " Stop SprayLog Deleted", true);
    }

    /**
     * Hard delete by local id. Returns the deleted-row count from deleteData, which is 0 when the
     * id is unknown.
     */
    public int deleteSprayLogById(Context context, int sprayLogID, boolean isFromGCMService) {
        LHTLogger.instance().debug("Jordan", "SqliteDataManager", "deleteSprayLogById", "SprayLogID: " + sprayLogID, " Start SprayLog Deleting", true);
        int deletedRow = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("SprayLog",
                        DatabaseConsts.SprayLogFields.SprayLogId.getFieldName() + "=?",
                        new String[]{sprayLogID + ""});

        LHTLogger.instance().debug("Jordan", "SqliteDataManager", "deleteSprayLogById", "SprayLogID: " + sprayLogID, " Stop SprayLog Deleted", true);
        return deletedRow;
    }

    /**
     * Hard delete by the model's local id. The model must be non-null.
     */
    public void deleteSprayLog(Context context, SprayLogModel sprayLogModel) {
        int sprayLogID = sprayLogModel.sprayLogID;

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("SprayLog",
                        DatabaseConsts.SprayLogFields.SprayLogId.getFieldName() + "=?",
                        new String[]{sprayLogID + ""});
    }

    /**
     * True when at least one MixSheet row references the order, whatever that sheet's delete flags
     * are. So a sheet that is already flagged deleted still blocks the hard delete in
     * deleteMixingOrder.
     */
    private boolean doesMixSheetExistForMixingOrder(Context context, int mixingOrderID) {

        boolean recordExist = false;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixSheet",
                        DatabaseConsts.MixSheetFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderID + ""}, "1");

        if (cursor.getCount() > 0) {
            recordExist = true;
        }

        cursor.close();

        return recordExist;
    }

    /**
     * True when at least one SprayLog row references the order by local id. As with the mix sheet
     * check, flagged spray logs count too.
     */
    private boolean doesSprayLogExistForMixingOrder(Context context, int mixingOrderID) {

        boolean recordExist = false;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("SprayLog",
                        DatabaseConsts.SprayLogFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderID + ""}, "1");

        if (cursor.getCount() > 0) {
            recordExist = true;
        }

        cursor.close();

        return recordExist;
    }

    /**
     * Shared by updateSprayLogIfAttached and isSprayLogExistWithMixSheetId. It matches flagged and
     * unflagged spray logs alike.
     */
    private boolean doesSprayLogExistForMixSheet(Context context, int mixSheetId) {

        boolean recordExist = false;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("SprayLog",
                        DatabaseConsts.SprayLogFields.MixSheetId.getFieldName() + "=?",
                        new String[]{mixSheetId + ""}, "1");

        if (cursor.getCount() > 0) {
            recordExist = true;
        }

        cursor.close();

        return recordExist;
    }

    /**
     * Builds the full MixSheet row from the model. The model's sprayLogID is written to the
     * SprayLogServerId column, and prepareMixSheetDataFromCursor reads that column back into
     * sprayLogID, so the two places must change together. The local MixSheetId is not included, so
     * an insert receives a new id and an update keeps the existing one.
     */
    private ContentValues getContentValuesOfMixSheetData(Context context, MixSheetModel mixSheetModel,
                                                         int isDelete) {

        // SharedMethod turns the date into its storage text; prepareMixSheetDataFromCursor
        // converts it back with SharedMethod.getFormattedDate, so these two helpers must agree on
        // the format.
        String mixSheetCreatedDate = SharedMethod.getDateAndTimeForDatabaseEntry(mixSheetModel.mixSheetCreatedDate);

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixSheetFields.MixSheetName.getFieldName(), mixSheetModel.mixSheetName);
        values.put(DatabaseConsts.MixSheetFields.ServerId.getFieldName(), mixSheetModel.serverID);
        values.put(DatabaseConsts.MixSheetFields.MixingOrderId.getFieldName(), mixSheetModel.mixingOrderID);
        values.put(DatabaseConsts.MixSheetFields.SprayLogServerId.getFieldName(), mixSheetModel.sprayLogID);
        values.put(DatabaseConsts.MixSheetFields.MixingOrderServerId.getFieldName(), mixSheetModel.mixingOrderServerID);
        values.put(DatabaseConsts.MixSheetFields.FieldSize.getFieldName(), mixSheetModel.fieldSize);
        values.put(DatabaseConsts.MixSheetFields.FieldSizeUnit.getFieldName(), mixSheetModel.fieldSizeUnit);
        values.put(DatabaseConsts.MixSheetFields.SprayVolume.getFieldName(), mixSheetModel.sprayVolume);
        values.put(DatabaseConsts.MixSheetFields.SprayVolumeUnit.getFieldName(), mixSheetModel.sprayVolumeUnit);
        values.put(DatabaseConsts.MixSheetFields.TankSize.getFieldName(), mixSheetModel.tankSize);
        values.put(DatabaseConsts.MixSheetFields.TankSizeUnit.getFieldName(), mixSheetModel.tankSizeUnit);
        values.put(DatabaseConsts.MixSheetFields.Nozzle.getFieldName(), mixSheetModel.nozzle);
        values.put(DatabaseConsts.MixSheetFields.CreatedDate.getFieldName(), mixSheetCreatedDate);
        // IsDelete comes from the parameter, not from the model. IsLocalDelete and IsSync are
        // taken from the model.
        values.put(DatabaseConsts.MixSheetFields.IsDelete.getFieldName(), isDelete);
        values.put(DatabaseConsts.MixSheetFields.IsLocalDelete.getFieldName(), mixSheetModel.isLocalDeleted);
        values.put(DatabaseConsts.MixSheetFields.IsSync.getFieldName(), mixSheetModel.isSync);

        return values;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Mixing Order Related methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public int insertMixingOrder(Context context, MixingOrderModel mixingOrderModel) {

        ContentValues values = getContentValueForMixingOrder(mixingOrderModel);

        // The insert's row id becomes the order's local id. It is narrowed from long to int, which
        // keeps its value only while row ids stay below Integer.MAX_VALUE.
        int mixingOrderID = (int) DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .insertData("MixingOrder", values);

        // Must be set before insertMixingOrderProducts runs, because that method reads recipeID
        // for each MixingOrderProductMap row. Without this step the map rows would carry whatever
        // recipeID the model held before the insert.
        mixingOrderModel.recipeID = mixingOrderID;

        insertMixingOrderProducts(context, mixingOrderModel);

        return mixingOrderID;
    }

    /**
     * Builds the MixingOrder row from the model without the local MixingOrderID, so inserts get a
     * new id and updates keep the existing one. insertMixingOrder and both update methods share
     * it, so any column added here is written by all three.
     */
    private ContentValues getContentValueForMixingOrder(MixingOrderModel mixingOrderModel) {

        String mixOrderCreatedDate = SharedMethod.getDateAndTimeForDatabaseEntry(mixingOrderModel.mixCreatedDate);

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixingOrderFields.MixingOrderIDOnServer.getFieldName(), mixingOrderModel.serverID);
        values.put(DatabaseConsts.MixingOrderFields.MixingOrderName.getFieldName(), mixingOrderModel.recipeName);
        values.put(DatabaseConsts.MixingOrderFields.CreatedDate.getFieldName(), mixOrderCreatedDate);
        values.put(DatabaseConsts.MixingOrderFields.PrecautionCount.getFieldName(), mixingOrderModel.precautionCount);
        values.put(DatabaseConsts.MixingOrderFields.IsDelete.getFieldName(), mixingOrderModel.isDeleted);
        values.put(DatabaseConsts.MixingOrderFields.IsLocalDelete.getFieldName(), mixingOrderModel.isLocalDeleted);
        values.put(DatabaseConsts.MixingOrderFields.IsSync.getFieldName(), mixingOrderModel.isSync);

        return values;
    }

    /**
     * For each selected product, writes a Product row (id, name, server id, formulation order,
     * category) and a map row that links the product id to recipeID. A null list writes nothing,
     * and an empty list runs no iterations. Product rows are added on every call, so one productID
     * can gain several Product rows across orders.
     */
    private void insertMixingOrderProducts(Context context, MixingOrderModel mixingOrderModel) {

        List<ProductData> tempProductArray = mixingOrderModel.selectedProductArray;
        if (tempProductArray == null)
            return;

        for (int i = 0; i < tempProductArray.size(); i++) {

            ProductData productData = tempProductArray.get(i);

            ContentValues values = new ContentValues();
            values.put(DatabaseConsts.ProductFields.ProductId.getFieldName(), productData.productID);
            values.put(DatabaseConsts.ProductFields.ProductName.getFieldName(), productData.productName);
            values.put(DatabaseConsts.ProductFields.ServerId.getFieldName(), productData.serverID);
            values.put(DatabaseConsts.ProductFields.FormulationOrder.getFieldName(), productData.formulationOrder);

            // A subcategory's name, when present, is stored as CategoryName in place of the
            // product's own category name.
            if (productData.subCategory != null) {
                values.put(DatabaseConsts.ProductFields.CategoryName.getFieldName(),
                        productData.subCategory.subCategoryName);
            } else {

                values.put(DatabaseConsts.ProductFields.CategoryName.getFieldName(),
                        productData.categoryName);
            }


            ContentValues mapValues = new ContentValues();
            mapValues.put(DatabaseConsts.MixingOrderProductMap.MixingOrderId.getFieldName(),
                    mixingOrderModel.recipeID);
            mapValues.put(DatabaseConsts.MixingOrderProductMap.ProductId.getFieldName(),
                    productData.productID);

            // The Product insert goes through insertDataOrThrow and the map insert through
            // insertData. If the Product insert throws, the loop stops, and the rows for earlier
            // products stay written.
            DatabaseManager.getSharedInstance(context, "MixTank_DB")
                    .insertDataOrThrow("Product", values);
            DatabaseManager.getSharedInstance(context, "MixTank_DB")
                    .insertData("MixingOrderProductMap", mapValues);
        }
    }

    /**
     * Returns the sheets whose delete flags are both 0, ordered by the stored CreatedDate text
     * with the largest first. When no row matches, it returns an empty list, never null. Product
     * lists are not loaded here; getMixSheetProducts or getAllProductByMixSheetId supply them.
     */
    public ArrayList<MixSheetModel> getMixSheetData(Context context) {

        ArrayList<MixSheetModel> mixSheetModels = new ArrayList<MixSheetModel>();

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixSheet", DatabaseConsts.MixSheetFields.IsDelete.getFieldName() + "=? AND " +
                        DatabaseConsts.MixSheetFields.IsLocalDelete.getFieldName() + "=?",
                        new String[]{"0", "0"},
                        DatabaseConsts.MixSheetFields.CreatedDate.getFieldName() + " DESC", null);

        if (cursor.getCount() <= 0) {

            cursor.close();
            return mixSheetModels;
        }

        cursor.moveToFirst();

        // Each row is converted to a model before moveToNext, because the helper reads from the
        // cursor's current position.
        while ((cursor.isAfterLast() == false)) {

            MixSheetModel mixSheetModel = prepareMixSheetDataFromCursor(cursor);
            mixSheetModels.add(mixSheetModel);

            cursor.moveToNext();
        }

        cursor.close();

        return mixSheetModels;
    }

    /**
     * Returns an empty string for an unknown id. The whole order, products included, is loaded
     * only to read its name.
     */
    public String getMixRecipeNameWithId(Context context, int recipeId) {

        MixingOrderModel recipeData = getMixingOrderByID(context, recipeId);

        return (recipeData != null) ? recipeData.recipeName : "";
    }

    /**
     * Loads the order row and then its products through a second query. selectedProductArray is
     * null when the order has no map rows. Delete flags are not checked, so flagged orders are
     * returned too.
     */
    public MixingOrderModel getMixingOrderByID(Context context, int mixingOrderID) {

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixingOrder",
                        DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName() + "=?",
                        new String[]{mixingOrderID + ""}, "1");

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        MixingOrderModel mixingOrderModel = getMixingOrderFromCursor(cursor);
        // The product list is read while the order cursor is still open; the cursor is closed only
        // afterwards.
        mixingOrderModel.selectedProductArray = getAllProductByMixingOrderID(context, mixingOrderID);

        cursor.close();

        return mixingOrderModel;
    }

    /**
     * Same as getMixingOrderByID, but matched on server id, and only the first matching row is
     * used. The product lookup needs the local id, so it takes recipeID from the loaded row.
     */
    public MixingOrderModel getMixingOrderByServerID(Context context, int mixingOrderServerID) {

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixingOrder",
                        DatabaseConsts.MixingOrderFields.MixingOrderIDOnServer.getFieldName() + "=?",
                        new String[]{mixingOrderServerID + ""}, "1");

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        MixingOrderModel mixingOrderModel = getMixingOrderFromCursor(cursor);
        mixingOrderModel.selectedProductArray = getAllProductByMixingOrderID(context, mixingOrderModel.recipeID);

        cursor.close();

        return mixingOrderModel;
    }

    /**
     * Lists orders whose delete flags are both 0, ordered by the stored CreatedDate text with the
     * largest first, and returns an empty list when none match. selectedProductArray is left unset
     * for each order; getMixingOrderByID is the method that fills it.
     */
    public ArrayList<MixingOrderModel> getAllMixingOrders(Context context) {

        ArrayList<MixingOrderModel> mixingOrderModels = new ArrayList<MixingOrderModel>();

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixingOrder",
                        DatabaseConsts.MixingOrderFields.IsDelete.getFieldName() + "=? AND " +
                                DatabaseConsts.MixingOrderFields.IsLocalDelete.getFieldName() + "=?",
                        new String[]{"0", "0"}, DatabaseConsts.MixingOrderFields.CreatedDate.getFieldName()
                                + " DESC", null);

        if (cursor.getCount() <= 0) {

            cursor.close();
            return mixingOrderModels;
        }

        cursor.moveToFirst();

        while ((cursor.isAfterLast() == false)) {

            MixingOrderModel mixingOrderModel = getMixingOrderFromCursor(cursor);

            mixingOrderModels.add(mixingOrderModel);

            cursor.moveToNext();
        }

        cursor.close();

        return mixingOrderModels;
    }


    /**
     * Completes product objects that have only productID set. One Product query per entry fills
     * the name, server id, formulation order and category in place. An entry with no Product row
     * is left unchanged. When several Product rows share the id, the first row the cursor returns
     * is used.
     */
    private void fillProductDetailsInArray(Context context, ArrayList<ProductData> productArray) {

        for (int j = 0; j < productArray.size(); j++) {
            ProductData productData = productArray.get(j);

            Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                    .getData("Product",
                            DatabaseConsts.ProductFields.ProductId.getFieldName() + "=?",
                            new String[]{productData.productID + ""}, null);

            if (cursor.getCount() <= 0) {
                cursor.close();
                continue;
            }

            cursor.moveToFirst();

            fillProductDetailsFromCursor(productData, cursor);

            cursor.close();
        }
    }

    /**
     * Copies Product columns onto an existing object; the cursor must already be positioned on a
     * row.
     */
    private void fillProductDetailsFromCursor(ProductData productData, Cursor cursor) {
        productData.productName = cursor.getString(cursor.getColumnIndex(DatabaseConsts.ProductFields.ProductName.getFieldName()));
        productData.serverID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.ProductFields.ServerId.getFieldName()));
        productData.formulationOrder = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.ProductFields.FormulationOrder.getFieldName()));
        productData.categoryName = cursor.getString(cursor.getColumnIndex(DatabaseConsts.ProductFields.CategoryName.getFieldName()));
    }

    /**
     * Reads the quantity, unit and area volume columns of a MixSheetProductMap row;
     * getMixSheetProducts uses it.
     */
    private ProductRates getProductRatesFromCursor(Cursor cursor) {

        ProductRates productRates = new ProductRates();
        productRates.quantity = cursor.getDouble(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.Quantity.getFieldName()));
        productRates.unit = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.Unit.getFieldName()));
        productRates.areaVolume = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.AreaVolume.getFieldName()));

        return productRates;
    }

    /**
     * Converts the current MixingOrder row to a model. recipeID receives the local MixingOrderID,
     * and serverID receives MixingOrderIDOnServer. The stored date text passes through
     * SharedMethod.getFormattedDate. Products are not read here.
     */
    private MixingOrderModel getMixingOrderFromCursor(Cursor cursor) {

        MixingOrderModel mixingOrderModel = new MixingOrderModel();

        String MixOrderCreatedDate = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.CreatedDate.getFieldName()));

        mixingOrderModel.recipeID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName()));
        mixingOrderModel.serverID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.MixingOrderIDOnServer.getFieldName()));
        mixingOrderModel.recipeName = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.MixingOrderName.getFieldName()));
        mixingOrderModel.precautionCount = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.PrecautionCount.getFieldName()));

        mixingOrderModel.mixCreatedDate = SharedMethod.getFormattedDate(MixOrderCreatedDate);


        mixingOrderModel.isLocalDeleted = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.IsLocalDelete.getFieldName()));
        mixingOrderModel.isDeleted = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.IsDelete.getFieldName()));
        mixingOrderModel.isSync = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixingOrderFields.IsSync.getFieldName()));

        return mixingOrderModel;
    }

    /**
     * Upserts each product into MixSheetProductMap, keyed by the pair (MixSheetId, ProductId): a
     * missing pair is inserted and an existing one is updated. A null or empty list does nothing.
     * For a list [A, B] where both entries carry product id 5, A is inserted and B then overwrites
     * it, so the last entry wins. Entries with null rates are skipped by both branches.
     */
    public void saveMixSheetProducts(Context context, List<ProductData> productList, int mixSheetId, int mixingOrderId) {

        if (productList == null || productList.size() == 0) {
            return;
        }

        for (int i = 0; i < productList.size(); i++) {

            // Check if Mixsheet-Product already exist in DB
            int count = getMixSheetProductMapCount(context, productList.get(i).productID, mixSheetId);

            // Only zero versus non-zero matters here; the exact count is not used.
            if (count <= 0) {
                insertMixSheetProductInDatabase(context, productList.get(i), mixSheetId, mixingOrderId);
            } else {
                updateMixSheetProductInDatabase(context, productList.get(i), mixSheetId, mixingOrderId);
            }
        }
    }

    /**
     * Rewrites the map row for this sheet and product with the values from
     * getMixSheetProductContentValues. ProductId and MixSheetId are written back with the same
     * values they are matched on.
     */
    private void updateMixSheetProductInDatabase(Context context, ProductData productData,
                                                 int mixSheetId, int mixingOrderId) {

        ContentValues values = getMixSheetProductContentValues(productData, mixSheetId);
        if (values == null) {
            return;
        }

        String whereClause = DatabaseConsts.MixSheetProductMap.MixSheetId.getFieldName() + "=? AND " +
                DatabaseConsts.MixSheetProductMap.ProductId.getFieldName() + "=?";

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixSheetProductMap", values, whereClause,
                        new String[]{mixSheetId + "", productData.productID + ""});
    }

    /**
     * Adds a new map row. Nothing is written when the product or its rates are null.
     */
    private void insertMixSheetProductInDatabase(Context context, ProductData productData,
                                                 int mixSheetId, int mixingOrderId) {

        ContentValues values = getMixSheetProductContentValues(productData, mixSheetId);
        if (values == null) {
            return;
        }

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .insertData("MixSheetProductMap", values);
    }

    /**
     * Returns null when the product or its rates are missing, and both callers treat that as
     * nothing to save. EpaReg takes epa_reg when it is non-null and falls back to epaReg
     * otherwise. The map row's delete flags are not part of these values, so an update leaves them
     * unchanged.
     */
    @Nullable
    private ContentValues getMixSheetProductContentValues(ProductData productData, int mixSheetId) {

        if (productData == null || productData.rates == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixSheetProductMap.ProductId.getFieldName(), productData.productID);
        values.put(DatabaseConsts.MixSheetProductMap.Quantity.getFieldName(), productData.rates.quantity);
        values.put(DatabaseConsts.MixSheetProductMap.Unit.getFieldName(), productData.rates.unit);
        values.put(DatabaseConsts.MixSheetProductMap.AreaVolume.getFieldName(), productData.rates.areaVolume);
        values.put(DatabaseConsts.MixSheetProductMap.EpaReg.getFieldName(),
                (productData.epa_reg != null) ? productData.epa_reg : productData.epaReg);
        values.put(DatabaseConsts.MixSheetProductMap.Rei.getFieldName(), productData.rei);
        values.put(DatabaseConsts.MixSheetProductMap.MixSheetId.getFieldName(), mixSheetId);

        return values;
    }

    /**
     * Rewrites the sheet row matched by local id with every column from
     * getContentValuesOfMixSheetData, taking IsDelete from the parameter. Product map rows are not
     * touched.
     */
    public void updateMixSheetDataInDatabase(Context context, MixSheetModel mixSheetModel, int isDelete) {

        ContentValues values = getContentValuesOfMixSheetData(context, mixSheetModel, isDelete);

        String whereClause = DatabaseConsts.MixSheetFields.MixSheetId.getFieldName() + "=?";
        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixSheet", values, whereClause,
                        new String[]{mixSheetModel.mixSheetID + ""});
    }

    /**
     * Like updateMixSheetDataInDatabase, but matched on server id and with IsDelete taken from the
     * model's isDeleted. Returns the count of rows changed.
     */
    public int updateMixSheetDataByServerID(Context context, MixSheetModel mixSheetModel) {

        ContentValues values = getContentValuesOfMixSheetData(context, mixSheetModel, mixSheetModel.isDeleted);

        String whereClause = DatabaseConsts.MixSheetFields.ServerId.getFieldName() + "=?";
        return DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixSheet", values, whereClause,
                        new String[]{mixSheetModel.serverID + ""});
    }

    /**
     * Copies an order's server id onto every MixSheet row that references the order by local id,
     * so those sheets carry both ids. Returns how many rows changed.
     */
    public int updateMixSheetMixOrderServerID(Context context, MixingOrderModel mixingOrderModel) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.MixSheetFields.MixingOrderServerId.getFieldName(), mixingOrderModel.serverID);

        return DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("MixSheet", values,
                        DatabaseConsts.MixSheetFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderModel.recipeID + ""});
    }

    /**
     * Inserts a spray log and returns its local id, narrowed from the long row id to int.
     * IsLocalDelete is not among the written values.
     */
    public int insertSprayLog(Context context, SprayLogModel sprayLogModel) {

        ContentValues values = getContentValueForSprayLog(sprayLogModel);

        int SprayLogID = (int) DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .insertData("SprayLog", values);

        return SprayLogID;
    }

    /**
     * Copies an order's server id onto every SprayLog row that references the order by local id.
     * Returns how many rows changed.
     */
    public int updateSprayLogMixOrderServerID(Context context, MixingOrderModel mixingOrderModel) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.SprayLogFields.MixingOrderServerId.getFieldName(), mixingOrderModel.serverID);

        return DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("SprayLog", values,
                        DatabaseConsts.SprayLogFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderModel.recipeID + ""});
    }

    /**
     * Rewrites every column from getContentValueForSprayLog on the row with the model's local id.
     * IsLocalDelete is not included, so a local delete flag that was set earlier stays set.
     */
    public void updateSprayLog(Context context, SprayLogModel sprayLogModel) {

        ContentValues values = getContentValueForSprayLog(sprayLogModel);

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("SprayLog", values,
                        DatabaseConsts.SprayLogFields.SprayLogId.getFieldName() + "=?",
                        new String[]{sprayLogModel.sprayLogID + ""});
    }

    /**
     * Same rewrite as updateSprayLog, but applied to every row carrying the model's server id.
     */
    public void updateSprayLogByServerID(Context context, SprayLogModel sprayLogModel) {

        ContentValues values = getContentValueForSprayLog(sprayLogModel);

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("SprayLog", values,
                        DatabaseConsts.SprayLogFields.ServerId.getFieldName() + "=?",
                        new String[]{sprayLogModel.serverID + ""});
    }

    /**
     * Builds a SprayLog row from the model. SprayLogId and IsLocalDelete are left out, so updates
     * keep both. The start, stop and last start times are written with "dd-MM-yyyy hh:mm:ss a",
     * the same pattern getSprayLogFromCursor parses them with, so they read back to the second.
     */
    private ContentValues getContentValueForSprayLog(SprayLogModel sprayLogModel) {

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.SprayLogFields.SprayLogName.getFieldName(), sprayLogModel.locationName);
        // The created date is written with "yyyy MM dd - KK:mm a". getSprayLogFromCursor passes
        // the stored text through SharedMethod.getFormattedDate and then parses it with "MMM dd,
        // yyyy - hh:mm a", so these three pieces have to stay in step.
        values.put(DatabaseConsts.SprayLogFields.SprayLogCreatedDate.getFieldName(),
                Utility.convertDateObjectInFormat(sprayLogModel.dateObject, "yyyy MM dd - KK:mm a"));
        values.put(DatabaseConsts.SprayLogFields.StartTime.getFieldName(),
                Utility.convertDateObjectInFormat(sprayLogModel.startTimeObject, "dd-MM-yyyy hh:mm:ss a"));
        values.put(DatabaseConsts.SprayLogFields.StopTime.getFieldName(),
                Utility.convertDateObjectInFormat(sprayLogModel.stopTimeObject, "dd-MM-yyyy hh:mm:ss a"));
        values.put(DatabaseConsts.SprayLogFields.LastStartTime.getFieldName(),
                Utility.convertDateObjectInFormat(sprayLogModel.lastStartTimeObject, "dd-MM-yyyy hh:mm:ss a"));

        values.put(DatabaseConsts.SprayLogFields.Intervals.getFieldName(), sprayLogModel.sprayInterval);
        values.put(DatabaseConsts.SprayLogFields.Duration.getFieldName(), sprayLogModel.duration);
        values.put(DatabaseConsts.SprayLogFields.Latitude.getFieldName(), sprayLogModel.latitude);
        values.put(DatabaseConsts.SprayLogFields.Longitude.getFieldName(), sprayLogModel.longitude);
        values.put(DatabaseConsts.SprayLogFields.WindDirection.getFieldName(), sprayLogModel.windDirection);
        values.put(DatabaseConsts.SprayLogFields.WindSpeed.getFieldName(), sprayLogModel.windSpeed);
        values.put(DatabaseConsts.SprayLogFields.Temperature.getFieldName(), sprayLogModel.temperature);
        values.put(DatabaseConsts.SprayLogFields.Condition.getFieldName(), sprayLogModel.condition);
        values.put(DatabaseConsts.SprayLogFields.Notes.getFieldName(), sprayLogModel.notes);
        values.put(DatabaseConsts.SprayLogFields.MixSheetId.getFieldName(), sprayLogModel.mixSheetID);
        values.put(DatabaseConsts.SprayLogFields.MixSheetServerId.getFieldName(), sprayLogModel.mixSheetServerID);
        values.put(DatabaseConsts.SprayLogFields.MixingOrderId.getFieldName(), sprayLogModel.mixingOrderID);
        values.put(DatabaseConsts.SprayLogFields.MixingOrderServerId.getFieldName(), sprayLogModel.mixingOrderServerID);
        values.put(DatabaseConsts.SprayLogFields.ServerId.getFieldName(), sprayLogModel.serverID);
        values.put(DatabaseConsts.SprayLogFields.IsDelete.getFieldName(), sprayLogModel.isDeleted);
        values.put(DatabaseConsts.SprayLogFields.IsSync.getFieldName(), sprayLogModel.isSync);

        return values;
    }


    /**
     * Exposes the private existence check. Flagged spray logs count too.
     */
    public boolean isSprayLogExistWithMixSheetId(Context context, int mixSheetId) {
        return doesSprayLogExistForMixSheet(context, mixSheetId);
    }

    /**
     * Returns the first spray log whose MixSheetId matches, or null when none does. More than one
     * spray log can reference a sheet, and delete flags are not checked.
     */
    public SprayLogModel getSprayLogWithMixSheetId(Context context, int mixSheetId) {

        SprayLogModel sprayLogModel;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("SprayLog",
                        DatabaseConsts.SprayLogFields.MixSheetId.getFieldName() + "=?",
                        new String[]{mixSheetId + ""}, null);

        if (cursor.getCount() <= 0) {

            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        sprayLogModel = getSprayLogFromCursor(cursor);

        cursor.close();

        return sprayLogModel;
    }

    /**
     * Converts the current SprayLog row to a model and parses the four stored date strings back
     * into date objects. All three flag columns, IsLocalDelete included, are copied to the model.
     */
    private SprayLogModel getSprayLogFromCursor(Cursor cursor) {

        SprayLogModel sprayLogModel = new SprayLogModel();

        sprayLogModel.sprayLogID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.SprayLogId.getFieldName()));
        sprayLogModel.locationName = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.SprayLogName.getFieldName()));

        String sprayLogCreatedDateStr = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.SprayLogCreatedDate.getFieldName()));
        String sprayLogStartTimeStr = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.StartTime.getFieldName()));
        String sprayLogStopTimeStr = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.StopTime.getFieldName()));
        String sprayLogLastStartTimeStr = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.LastStartTime.getFieldName()));

        // The created date is first passed through SharedMethod.getFormattedDate, and the pattern
        // used to parse it here must match what that helper returns.
        sprayLogModel.dateObject = Utility.convertFormattedStringInDate(SharedMethod.getFormattedDate(sprayLogCreatedDateStr), "MMM dd, yyyy - hh:mm a");

        sprayLogModel.startTimeObject = Utility.convertFormattedStringInDate(sprayLogStartTimeStr, "dd-MM-yyyy hh:mm:ss a");
        sprayLogModel.stopTimeObject = Utility.convertFormattedStringInDate(sprayLogStopTimeStr, "dd-MM-yyyy hh:mm:ss a");
        sprayLogModel.lastStartTimeObject = Utility.convertFormattedStringInDate(sprayLogLastStartTimeStr, "dd-MM-yyyy hh:mm:ss a");

        sprayLogModel.sprayInterval = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.Intervals.getFieldName()));
        sprayLogModel.duration = cursor.getLong(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.Duration.getFieldName()));
        sprayLogModel.latitude = cursor.getDouble(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.Latitude.getFieldName()));
        sprayLogModel.longitude = cursor.getDouble(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.Longitude.getFieldName()));
        sprayLogModel.windSpeed = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.WindSpeed.getFieldName()));
        sprayLogModel.windDirection = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.WindDirection.getFieldName()));
        sprayLogModel.temperature = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.Temperature.getFieldName()));
        sprayLogModel.condition = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.Condition.getFieldName()));
        sprayLogModel.notes = cursor.getString(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.Notes.getFieldName()));

        sprayLogModel.mixSheetID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.MixSheetId.getFieldName()));
        sprayLogModel.mixSheetServerID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.MixSheetServerId.getFieldName()));
        sprayLogModel.mixingOrderID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.MixingOrderId.getFieldName()));
        sprayLogModel.mixingOrderServerID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.MixingOrderServerId.getFieldName()));
        sprayLogModel.serverID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.ServerId.getFieldName()));

        sprayLogModel.isLocalDeleted = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.IsLocalDelete.getFieldName()));
        sprayLogModel.isDeleted = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.IsDelete.getFieldName()));
        sprayLogModel.isSync = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.SprayLogFields.IsSync.getFieldName()));

        return sprayLogModel;
    }

    /**
     * Lists spray logs whose delete flags are both 0, in ascending order of the stored
     * created-date text. Unlike getAllMixingOrders and getMixSheetData, it returns null rather
     * than an empty list when none match, so callers must check for null.
     */
    public ArrayList<SprayLogModel> getAllSprayLogs(Context context) {

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("SprayLog",
                        DatabaseConsts.SprayLogFields.IsDelete.getFieldName() + "=? AND " +
                                DatabaseConsts.SprayLogFields.IsLocalDelete.getFieldName() + "=?",
                        new String[]{"0", "0"},
                        DatabaseConsts.SprayLogFields.SprayLogCreatedDate.getFieldName() + " ASC", null);

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        ArrayList<SprayLogModel> sprayLogArray = new ArrayList<SprayLogModel>();

        while ((cursor.isAfterLast() == false)) {

            SprayLogModel sprayLogModel = getSprayLogFromCursor(cursor);
            sprayLogArray.add(sprayLogModel);

            cursor.moveToNext();
        }

        cursor.close();

        return sprayLogArray;
    }

    /**
     * Looks up one spray log by local id, whatever its delete flags, and returns null when absent.
     */
    public SprayLogModel getSprayLogByID(Context context, int sprayLogID) {

        SprayLogModel sprayLogModel;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("SprayLog",
                        DatabaseConsts.SprayLogFields.SprayLogId.getFieldName() + "=?",
                        new String[]{sprayLogID + ""}, "1");

        if (cursor.getCount() <= 0) {

            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        sprayLogModel = getSprayLogFromCursor(cursor);

        cursor.close();

        return sprayLogModel;
    }

    /**
     * Looks up a spray log by server id, whatever its delete flags. Only the first matching row is
     * turned into a model, and null is returned when none matches.
     */
    public SprayLogModel getSprayLogByServerID(Context context, int sprayLogServerID) {

        SprayLogModel sprayLogModel;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("SprayLog",
                        DatabaseConsts.SprayLogFields.ServerId.getFieldName() + "=?",
                        new String[]{sprayLogServerID + ""}, "1");

        if (cursor.getCount() <= 0) {

            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        sprayLogModel = getSprayLogFromCursor(cursor);

        cursor.close();

        return sprayLogModel;
    }

    /**
     * Returns only the first matching spray log, even though several may share an order's server
     * id; delete flags are ignored.
     */
    public SprayLogModel getSprayLogByMixingOrderServerID(Context context, int mixingOrderServerID) {

        SprayLogModel sprayLogModel;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("SprayLog",
                        DatabaseConsts.SprayLogFields.MixingOrderServerId.getFieldName() + "=?",
                        new String[]{mixingOrderServerID + ""}, "1");

        if (cursor.getCount() <= 0) {

            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        sprayLogModel = getSprayLogFromCursor(cursor);

        cursor.close();

        return sprayLogModel;
    }


    /**
     * Reads product ids from the order's map rows and completes them from Product through
     * fillProductDetailsInArray. Returns null, not an empty list, when the order has no map rows,
     * and a product mapped twice appears twice. The map is filtered with
     * MixingOrderFields.MixingOrderID and read with ProductFields.ProductId, so those names must
     * match the map table's columns.
     */
    public ArrayList<ProductData> getAllProductByMixingOrderID(Context context, int mixingOrderID) {

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixingOrderProductMap",
                        DatabaseConsts.MixingOrderFields.MixingOrderID.getFieldName() + "=?",
                        new String[]{mixingOrderID + ""}, null);

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        ArrayList<ProductData> productArray = new ArrayList<>();

        cursor.moveToFirst();

        while ((cursor.isAfterLast() == false)) {

            ProductData productData = new ProductData();
            productData.productID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.ProductFields.ProductId.getFieldName()));

            productArray.add(productData);
            cursor.moveToNext();
        }

        cursor.close();

        fillProductDetailsInArray(context, productArray);

        return productArray;
    }

    /**
     * Joins Product to MixSheetProductMap on product id for one mix sheet. Names, categories and
     * ids come from Product. Rates, EPA registration, REI and the delete flag come from the map.
     * Both tables have an IsDelete column, so each is aliased to keep the two apart; only
     * MixSheetProductMapIsDelete is read. Delete flags are not filtered, so flagged map
     * rows are returned with isDeleted set. Every order insert adds a Product row, so the same
     * productID can have several Product rows; the join gives a map row once per matching Product
     * row, and only the first of them is kept.
     */
    public ArrayList<ProductData> getAllProductByMixSheetId(Context context, int mixingSheetId) {
        String QUERY = "SELECT product." + DatabaseConsts.ProductFields.ProductId.getFieldName()
                + ", product." + DatabaseConsts.ProductFields.ProductName.getFieldName()
                + ", product." + DatabaseConsts.ProductFields.CategoryName.getFieldName()
                + ", product." + DatabaseConsts.ProductFields.IsDelete.getFieldName() + " as ProductIsDelete"
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.MixSheetId.getFieldName()
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.Quantity.getFieldName()
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.Unit.getFieldName()
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.AreaVolume.getFieldName()
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.EpaReg.getFieldName()
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.Rei.getFieldName()
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.IsLocalDelete.getFieldName()
                + ", MSPM." + DatabaseConsts.MixSheetProductMap.IsDelete.getFieldName() + " as MixSheetProductMapIsDelete"
                + " FROM Product product"
                + " INNER JOIN MixSheetProductMap MSPM"
                + " ON MSPM." + DatabaseConsts.MixSheetProductMap.ProductId.getFieldName()
                            + " = product." + DatabaseConsts.ProductFields.ProductId.getFieldName() +
                " WHERE MSPM." + DatabaseConsts.MixSheetProductMap.MixSheetId.getFieldName() + "=?";

        // The raw query needs the SQLiteDatabase itself. The sheet id is bound as a selection
        // argument instead of being concatenated into the SQL.
        SQLiteDatabase db = DatabaseManager.getSharedInstance(context, "MixTank_DB").getDatabaseInstance();
        Cursor cursor = db.rawQuery(QUERY, new String[]{String.valueOf(mixingSheetId)});

        // A sheet with no joined rows gives null, not an empty list.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        ArrayList<ProductData> productArray = new ArrayList<>();
        Set<Integer> productIds = new HashSet<>();

        cursor.moveToFirst();

        while ((cursor.isAfterLast() == false)) {

            ProductData productData = new ProductData();
            productData.productID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.ProductFields.ProductId.getFieldName()));
            productData.productName = cursor.getString(cursor.getColumnIndex(DatabaseConsts.ProductFields.ProductName.getFieldName()));
            productData.categoryName = cursor.getString(cursor.getColumnIndex(DatabaseConsts.ProductFields.CategoryName.getFieldName()));
            // Both EpaReg fields are filled from the same map column.
            // getMixSheetProductContentValues prefers epa_reg, so saving this object writes back
            // the same value.
            productData.epa_reg = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.EpaReg.getFieldName()));
            productData.epaReg = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.EpaReg.getFieldName()));
            productData.rei = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.Rei.getFieldName()));
            productData.isDeleted = cursor.getInt(cursor.getColumnIndex("MixSheetProductMapIsDelete"));

            ProductRates productRates = new ProductRates();
            productRates.quantity = cursor.getDouble(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.Quantity.getFieldName()));
            productRates.unit = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.Unit.getFieldName()));
            productRates.areaVolume = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.AreaVolume.getFieldName()));
            productData.rates = productRates;

            // HashSet.add returns false for an id it has already seen. Join rows for product ids
            // 7, 7 and 9, where 7 has two Product rows, produce two entries: the first 7 and then
            // 9.
            if (productIds.add(productData.productID))
                productArray.add(productData);
            cursor.moveToNext();
        }

        cursor.close();

        return productArray;
    }

    /**
     * Loads one sheet by local id, whatever its delete flags, or returns null when it is absent.
     * Products are not loaded.
     */
    public MixSheetModel getMixSheetDataByID(Context context, int mixSheetID) {

        MixSheetModel mixSheetModel;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixSheet",
                        DatabaseConsts.MixSheetFields.MixSheetId.getFieldName() + "=?",
                        new String[]{mixSheetID + ""}, "1");

        if (cursor.getCount() <= 0) {

            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        mixSheetModel = prepareMixSheetDataFromCursor(cursor);

        cursor.close();

        return mixSheetModel;
    }

    /**
     * Loads one sheet by server id, or returns null. deleteMixSheetByServerID relies on it to turn
     * a server id into the local id that the product map and spray logs use.
     */
    public MixSheetModel getMixSheetDataByServerID(Context context, int mixSheetServerID) {

        MixSheetModel mixSheetModel;
        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixSheet",
                        DatabaseConsts.MixSheetFields.ServerId.getFieldName() + "=?",
                        new String[]{mixSheetServerID + ""}, "1");

        if (cursor.getCount() <= 0) {

            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        mixSheetModel = prepareMixSheetDataFromCursor(cursor);

        cursor.close();

        return mixSheetModel;
    }

    /**
     * Converts the current MixSheet row to a model. SprayLogServerId is read into sprayLogID,
     * mirroring getContentValuesOfMixSheetData, and the created date text passes back through
     * SharedMethod.getFormattedDate.
     */
    private MixSheetModel prepareMixSheetDataFromCursor(Cursor cursor) {

        MixSheetModel mixSheetModel = new MixSheetModel();

        mixSheetModel.mixingOrderID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.MixingOrderId.getFieldName()));
        mixSheetModel.mixingOrderServerID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.MixingOrderServerId.getFieldName()));
        mixSheetModel.sprayLogID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.SprayLogServerId.getFieldName()));
        mixSheetModel.mixSheetID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.MixSheetId.getFieldName()));
        mixSheetModel.isLocalDeleted = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.IsLocalDelete.getFieldName()));
        mixSheetModel.serverID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.ServerId.getFieldName()));
        mixSheetModel.mixSheetName = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.MixSheetName.getFieldName()));
        mixSheetModel.fieldSize = cursor.getDouble(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.FieldSize.getFieldName()));
        mixSheetModel.fieldSizeUnit = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.FieldSizeUnit.getFieldName()));
        mixSheetModel.sprayVolume = cursor.getDouble(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.SprayVolume.getFieldName()));
        mixSheetModel.sprayVolumeUnit = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.SprayVolumeUnit.getFieldName()));
        mixSheetModel.tankSize = cursor.getDouble(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.TankSize.getFieldName()));
        mixSheetModel.nozzle = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.Nozzle.getFieldName()));
        mixSheetModel.mixSheetCreatedDate = SharedMethod.getFormattedDate(cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.CreatedDate.getFieldName())));
        mixSheetModel.tankSizeUnit = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.TankSizeUnit.getFieldName()));
        mixSheetModel.isLocalDeleted = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.IsLocalDelete.getFieldName()));
        mixSheetModel.isDeleted = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.IsDelete.getFieldName()));
        mixSheetModel.isSync = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetFields.IsSync.getFieldName()));

        return mixSheetModel;
    }

    /**
     * Returns a sheet's products from MixSheetProductMap (product id, epaReg, REI and rates),
     * completed with names and categories from Product. Returns null when the sheet has no map
     * rows. Only epaReg is set here, not epa_reg, and delete flags are not filtered.
     */
    public ArrayList<ProductData> getMixSheetProducts(Context context, int mixSheetID) {

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixSheetProductMap",
                        DatabaseConsts.MixSheetProductMap.MixSheetId.getFieldName() + "=?",
                        new String[]{mixSheetID + ""}, null);

        if (cursor.getCount() <= 0) {

            cursor.close();
            return null;
        }

        ArrayList<ProductData> productArray = new ArrayList<>();

        cursor.moveToFirst();

        while ((cursor.isAfterLast() == false)) {

            ProductData productData = new ProductData();
            productData.productID = cursor.getInt(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.ProductId.getFieldName()));
            productData.epaReg = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.EpaReg.getFieldName()));
            productData.rei = cursor.getString(cursor.getColumnIndex(DatabaseConsts.MixSheetProductMap.Rei.getFieldName()));

            productData.rates = getProductRatesFromCursor(cursor);

            productArray.add(productData);
            cursor.moveToNext();
        }

        cursor.close();

        fillProductDetailsInArray(context, productArray);

        return productArray;
    }

    /**
     * Returns the number of map rows for the (sheet, product) pair, as the cursor reports it.
     * saveMixSheetProducts only checks whether the value is above zero.
     */
    public int getMixSheetProductMapCount(Context context, int productID, int mixSheetId) {

        String selection = DatabaseConsts.MixSheetProductMap.MixSheetId.getFieldName() + "=? AND " +
                DatabaseConsts.MixSheetProductMap.ProductId.getFieldName() + "=?";

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData("MixSheetProductMap", selection,
                        new String[]{mixSheetId + "", productID + ""}, "1");

        int totalCount = cursor.getCount();

        cursor.close();

        return totalCount;
    }

    /**
     * Returns "N/A" for an unknown sheet id, while getMixRecipeNameWithId returns an empty string
     * in the same case.
     */
    public String getMixSheetNameByID(Context context, int mixSheetID) {

        MixSheetModel mixSheetModel = getMixSheetDataByID(context, mixSheetID);

        String mixSheetName = mixSheetModel == null ? "N/A" : mixSheetModel.mixSheetName;

        return mixSheetName;
    }

    /**
     * Links an existing spray log to a sheet by writing the sheet's local and server ids. The
     * sheet's isSync is also copied onto the spray log, so the spray log's IsSync follows the
     * sheet's.
     */
    public void updateMixSheetIDInSprayLog(Context context, MixSheetModel mixSheetModel, int sprayLogID) {

        ContentValues values = new ContentValues();
        values.put(DatabaseConsts.SprayLogFields.MixSheetId.getFieldName(), mixSheetModel.mixSheetID);
        values.put(DatabaseConsts.SprayLogFields.MixSheetServerId.getFieldName(), mixSheetModel.serverID);
        values.put(DatabaseConsts.SprayLogFields.IsSync.getFieldName(), mixSheetModel.isSync);

        String whereClause = DatabaseConsts.SprayLogFields.SprayLogId.getFieldName() + "=?";

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .updateData("SprayLog", values, whereClause,
                        new String[]{sprayLogID + ""});
    }

    /**
     * Hard-deletes every spray log tied to the order by local id, flagged or not.
     */
    public void deleteAllSprayLogsWithMixingOrderId(Context context, int mixingOrderId) {
        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("SprayLog", DatabaseConsts.SprayLogFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderId + ""});
    }

    /**
     * Hard-deletes the order's sheets. Only the MixSheet table is touched here;
     * permanentlyDeleteMixSheet is the path that also removes a sheet's MixSheetProductMap rows.
     */
    public void deleteAllMixSheetsWithMixingOrderId(Context context, int mixingOrderId) {

        DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .deleteData("MixSheet",
                        DatabaseConsts.MixSheetFields.MixingOrderId.getFieldName() + "=?",
                        new String[]{mixingOrderId + ""});
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Weather Related methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public String getWindDirectionStringForDirectionValue(Context context, String windDirection) {

        // Finds the abbreviation whose range, from LowerRange to UpperRange with both ends
        // included, contains the given value; the same string is bound to both placeholders. If
        // ranges overlap, the first row the cursor returns is used, and no match gives an empty
        // string.
        Cursor cursor = WeatherDBManager.getSharedInstance(context, "weather_db")
                .getData("wind_direction",
                        DatabaseConsts.WINDDIRECTIONFIELDS.LowerRange.getFieldName() + "<=? AND " +
                                DatabaseConsts.WINDDIRECTIONFIELDS.UpperRange.getFieldName() + ">=?", new String[]{windDirection, windDirection}, null, null);

        if (cursor.getCount() <= 0) {

            cursor.close();
            return "";
        }

        cursor.moveToFirst();

        String windDirectionAbb = cursor.getString(cursor.getColumnIndex(DatabaseConsts.WINDDIRECTIONFIELDS.WindAbbreviation.getFieldName()));

        cursor.close();

        return windDirectionAbb;
    }

    /**
     * Maps an icon code to its stored description by exact match. An unknown code returns an empty
     * string, and only the first matching row is read.
     */
    public String getWeatherConditionForCode(Context context, String iconCode) {

        Cursor cursor = WeatherDBManager.getSharedInstance(context, "weather_db")
                .getData("weather_condition",
                        DatabaseConsts.WEATHERCONDITIONFIELDS.IconCode.getFieldName() + "=?", new String[]{iconCode}, null, null);

        if (cursor.getCount() <= 0) {

            cursor.close();
            return "";
        }

        cursor.moveToFirst();

        String weatherCondition = cursor.getString(cursor.getColumnIndex(DatabaseConsts.WEATHERCONDITIONFIELDS.IconDescription.getFieldName()));

        cursor.close();

        return weatherCondition;
    }

    /**
     * Empties all six mix tank tables by calling deleteData without a selection. The database file
     * and the weather database are kept.
     */
    public void deleteAllServerData(Context context) {
        DatabaseManager.getSharedInstance(context, "MixTank_DB").deleteData("MixSheet", null, null);
        DatabaseManager.getSharedInstance(context, "MixTank_DB").deleteData("SprayLog", null, null);
        DatabaseManager.getSharedInstance(context, "MixTank_DB").deleteData("Product", null, null);
        DatabaseManager.getSharedInstance(context, "MixTank_DB").deleteData("MixSheetProductMap", null, null);
        DatabaseManager.getSharedInstance(context, "MixTank_DB").deleteData("MixingOrder", null, null);
        DatabaseManager.getSharedInstance(context, "MixTank_DB").deleteData("MixingOrderProductMap", null, null);
    }

    /**
     * Removes the whole mix tank database file through Context.deleteDatabase and returns its
     * result, which is true when a file was deleted.
     */
    public boolean deleteMixTankDatabase(Context context) {
        return context.deleteDatabase("MixTank_DB");
    }

    /**
     * Removes both database files and ignores the results of both calls.
     */
    public void deleteAllDatabase(Context context) {
        context.deleteDatabase("MixTank_DB");
        context.deleteDatabase("weather_db");
    }

    /**
     * True when any MixingOrder, MixSheet or SprayLog row has IsSync = 0. Tables are checked in
     * that order, and the method returns at the first table with such rows. Rows with delete flags
     * set count as well, because getTableSyncingState filters only on IsSync.
     */
    public boolean getDatabaseSyncingState(Context context) {

        int count = getTableSyncingState(context, "MixingOrder");
        Log.d("SYNC_TEST", "MixingOrder: " + count);

        if (count > 0) {
            return true;
        }

        count = getTableSyncingState(context, "MixSheet");
        Log.d("SYNC_TEST", "MixingOrder: " + count);

        if (count > 0) {
            return true;
        }

        count = getTableSyncingState(context, "SprayLog");
        Log.d("SYNC_TEST", "MixingOrder: " + count);

        return count > 0;
    }


    /**
     * Counts rows whose IsSync column equals 0. The column name comes from MixingOrderFields but
     * is applied to whichever table is passed, so all three tables checked by
     * getDatabaseSyncingState need the same IsSync column name.
     */
    private int getTableSyncingState(Context context, String tableName) {
        String selection = DatabaseConsts.MixingOrderFields.IsSync.getFieldName() + "=? ";

        Cursor cursor = DatabaseManager.getSharedInstance(context, "MixTank_DB")
                .getData(tableName, selection,
                        new String[]{"0"}, null);

        int totalCount = cursor.getCount();

        cursor.close();

        return totalCount;
    }

}
