package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the MixTank web services that move a user's whole data: saveSqliteData.php keeps the local
 * database a user uploads after signing in (fields userID, file), and getAllMixSheetData.php (field userID)
 * answers with the user's saved mixing orders, each with its mix sheets ("mixSheet") and spray logs
 * ("sprayLog"), from {@link SavedData}.
 */
final class UserData {

    /** The uploaded databases, by user id. */
    static final Map<String, byte[]> DATABASES = new HashMap<>();

    private UserData() {
    }

    static void register() {
        StubServer.webService("saveSqliteData.php", UserData::saveSqliteData);
        StubServer.webService("getAllMixSheetData.php", UserData::getAllMixSheetData);
    }

    private static Object saveSqliteData(Request request) {
        JsonObject answer = new JsonObject();
        Request.Upload file = request.files.get("file");
        String userID = request.field("userID");
        if (file == null || userID == null || userID.isEmpty()) {
            answer.addProperty("responseCode", 400);
            answer.addProperty("message", "userID and file are required");
            return answer;
        }
        synchronized (DATABASES) {
            DATABASES.put(userID, file.bytes);
        }
        answer.addProperty("responseCode", 200);
        answer.addProperty("message", "Your data is saved on the server.");
        return answer;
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
                copy.add("mixSheet", childrenOf(SavedData.SHEETS, "mixingOrderID", entry.getKey()));
                copy.add("sprayLog", childrenOf(SavedData.LOGS, "mixingOrderID", entry.getKey()));
                orders.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("response", orders);
        return answer;
    }

    private static JsonArray childrenOf(Map<Integer, JsonObject> items, String orderField, int orderServerId) {
        JsonArray children = new JsonArray();
        for (JsonObject item : items.values())
            if (item.has(orderField) && item.get(orderField).getAsInt() == orderServerId)
                children.add(item);
        return children;
    }
}
