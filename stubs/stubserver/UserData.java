package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the MixTank web services that move a user's whole data: saveSqliteData.php takes the local
 * database a user uploads after signing in (fields userID, file) and keeps its mixing orders (with their
 * products) and spray logs in {@link SavedData} as the user's, and getAllMixSheetData.php (field userID)
 * answers with the user's saved mixing orders, each with its mix sheets ("mixSheet") and spray logs
 * ("sprayLog"), from {@link SavedData}.
 */
final class UserData {

    private UserData() {
    }

    static void register() {
        StubServer.webService("saveSqliteData.php", UserData::saveSqliteData);
        StubServer.webService("getAllMixSheetData.php", UserData::getAllMixSheetData);
    }

    private static Object saveSqliteData(Request request) throws IOException {
        JsonObject answer = new JsonObject();
        Request.Upload file = request.files.get("file");
        String userID = request.field("userID");
        if (file == null || userID == null || userID.isEmpty()) {
            answer.addProperty("responseCode", 400);
            answer.addProperty("message", "userID and file are required");
            return answer;
        }
        try {
            importDatabase(userID, file.bytes);
        } catch (SQLException e) {
            answer.addProperty("responseCode", 400);
            answer.addProperty("message", "file is not a MixTank database: " + e.getMessage());
            return answer;
        }
        answer.addProperty("responseCode", 200);
        answer.addProperty("message", "Your data is saved on the server.");
        return answer;
    }

    /** Keeps the orders and spray logs of an uploaded MixTank_DB, each under a new server id, in the form the app sends them. */
    private static void importDatabase(String userID, byte[] database) throws IOException, SQLException {
        Path file = Files.createTempFile("MixTank_DB", null);
        Files.write(file, database);
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
            Map<Integer, Integer> orderServerIds = new HashMap<>();
            PreparedStatement products = db.prepareStatement("SELECT p.* FROM MixingOrderProductMap m JOIN Product p"
                    + " ON p.ProductId = m.ProductId WHERE m.MixingOrderID = ? GROUP BY m.rowid");
            ResultSet rows = db.createStatement().executeQuery("SELECT * FROM MixingOrder WHERE IsDelete = 0 AND IsLocalDelete = 0");
            while (rows.next()) {
                JsonObject order = new JsonObject();
                order.addProperty("recipeID", rows.getInt("MixingOrderID"));
                order.addProperty("serverID", SavedData.newId());
                order.addProperty("recipeName", rows.getString("MixingOrderName"));
                order.addProperty("mixCreatedDate", rows.getString("CreatedDate"));
                order.addProperty("precautionCount", rows.getInt("PrecautionCount"));
                order.addProperty("userID", userID);
                JsonArray selected = new JsonArray();
                products.setInt(1, rows.getInt("MixingOrderID"));
                ResultSet product = products.executeQuery();
                while (product.next()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("productID", product.getInt("ProductId"));
                    item.addProperty("productName", product.getString("ProductName"));
                    item.addProperty("formulationOrder", product.getInt("FormulationOrder"));
                    item.addProperty("categoryName", product.getString("CategoryName"));
                    selected.add(item);
                }
                order.add("selectedProductArray", selected);
                orderServerIds.put(rows.getInt("MixingOrderID"), order.get("serverID").getAsInt());
                synchronized (SavedData.class) {
                    SavedData.ORDERS.put(order.get("serverID").getAsInt(), order);
                }
            }
            rows = db.createStatement().executeQuery("SELECT * FROM SprayLog WHERE IsDelete = 0 AND IsLocalDelete = 0");
            while (rows.next()) {
                JsonObject log = new JsonObject();
                log.addProperty("sprayLogID", rows.getInt("SprayLogId"));
                log.addProperty("serverID", SavedData.newId());
                log.addProperty("mixingOrderID", orderServerIds.getOrDefault(rows.getInt("MixingOrderId"), 0));
                log.addProperty("locationName", rows.getString("SprayLogName"));
                log.addProperty("date", rows.getString("SprayLogCreatedDate"));
                log.addProperty("startTime", rows.getString("StartTime"));
                log.addProperty("lastStartTime", rows.getString("LastStartTime"));
                log.addProperty("stopTime", rows.getString("StopTime"));
                log.addProperty("sprayInterval", rows.getInt("Intervals"));
                log.addProperty("duration", rows.getLong("Duration"));
                log.addProperty("latitude", rows.getDouble("Latitude"));
                log.addProperty("longitude", rows.getDouble("Longitude"));
                for (String field : new String[]{"WindDirection", "WindSpeed", "Temperature", "Condition", "Notes"})
                    log.addProperty(Character.toLowerCase(field.charAt(0)) + field.substring(1), rows.getString(field));
                synchronized (SavedData.class) {
                    SavedData.LOGS.put(log.get("serverID").getAsInt(), log);
                }
            }
        } finally {
            Files.delete(file);
        }
    }

    private static Object getAllMixSheetData(Request request) {
        String userID = request.field("userID");
        JsonArray orders = new JsonArray();
        synchronized (SavedData.class) {
            for (Map.Entry<Integer, JsonObject> entry : SavedData.ORDERS.entrySet()) {
                JsonObject order = entry.getValue();
                if (userID == null || !order.has("userID") || !userID.equals(order.get("userID").getAsString()))
                    continue;
                JsonObject copy = order.deepCopy();
                copy.remove("userID");
                copy.add("mixSheet", childrenOf(SavedData.SHEETS, entry.getKey()));
                copy.add("sprayLog", childrenOf(SavedData.LOGS, entry.getKey()));
                orders.add(copy);
            }
        }
        return StubServer.reply(orders);
    }

    private static JsonArray childrenOf(Map<Integer, JsonObject> items, int orderServerId) {
        JsonArray children = new JsonArray();
        for (JsonObject item : items.values())
            if (SavedData.ofOrder(item, orderServerId))
                children.add(item);
        return children;
    }
}
