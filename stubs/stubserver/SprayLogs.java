package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Stands for the MixTank spray-log web services. saveSprayLog.php (field sprayLog, the log's JSON;
 * "mixingOrderID" is the server id of its mixing order) keeps the log in {@link SavedData#LOGS}: a log
 * with a known "serverID" replaces the one kept, any other gets a new server id. The temperature may
 * come URL-encoded and is kept decoded. It answers {success, message, sprayLogModel} with the log as
 * kept. deleteSprayLog.php (field sprayLogID, the server id) drops the log and answers {success, message}.
 */
final class SprayLogs {

    private SprayLogs() {
    }

    static void register() {
        StubServer.webService("saveSprayLog.php", SprayLogs::save);
        StubServer.webService("deleteSprayLog.php", SprayLogs::delete);
    }

    private static Object save(Request request) throws UnsupportedEncodingException {
        String json = request.field("sprayLog");
        if (json == null || json.isEmpty()) {
            return StubServer.reply(false, "sprayLog is required");
        }
        JsonObject log = JsonParser.parseString(json).getAsJsonObject();
        if (log.has("temperature")) {
            log.addProperty("temperature", URLDecoder.decode(log.get("temperature").getAsString(), "UTF-8"));
        }
        SavedData.keep(SavedData.LOGS, log);
        JsonObject answer = StubServer.reply(true, "The spray log is saved.");
        answer.add("sprayLogModel", log);
        return answer;
    }

    private static Object delete(Request request) {
        boolean deleted;
        synchronized (SavedData.class) {
            try {
                deleted = SavedData.LOGS.remove(Integer.parseInt(request.field("sprayLogID"))) != null;
            } catch (RuntimeException e) {
                deleted = false;
            }
        }
        return StubServer.reply(deleted, deleted ? "The spray log is deleted." : "No such spray log.");
    }
}
