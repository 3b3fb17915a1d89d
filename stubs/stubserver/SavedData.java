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
}
