package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands for the MixTank server's database of what users save: mixing orders, mix sheets and spray logs,
 * each kept as the JSON object the app sent, under the server id given to it, in memory for the run.
 * The areas that save, delete and list them (mixing orders, mix sheets, spray logs, the download of all a
 * user's data) share these maps.
 */
public final class SavedData {

    public static final Map<Integer, JsonObject> ORDERS = new LinkedHashMap<>();
    public static final Map<Integer, JsonObject> SHEETS = new LinkedHashMap<>();
    public static final Map<Integer, JsonObject> LOGS = new LinkedHashMap<>();

    private static int lastId;

    private SavedData() {
    }

    /** A new server id, unique across the three kinds. */
    static synchronized int newId() {
        return ++lastId;
    }

    /** Keeps the item in its kind's map: under its "serverID" when that one is kept, else under a new server id. */
    static synchronized void keep(Map<Integer, JsonObject> kind, JsonObject item) {
        int id = item.has("serverID") ? item.get("serverID").getAsInt() : 0;
        if (!kind.containsKey(id)) {
            id = newId();
        }
        item.addProperty("serverID", id);
        kind.put(id, item);
    }

    /** Whether the mix sheet or spray log belongs to the mixing order kept under this server id. */
    static boolean ofOrder(JsonObject item, int orderServerId) {
        return item.has("mixingOrderID") && item.get("mixingOrderID").getAsInt() == orderServerId;
    }
}
