package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands for the MixTank web services that keep a user's mixing orders in {@link SavedData#ORDERS}:
 * saveMixingOrder.php (fields userID, mixingOrder = the order as JSON) stores a new order under a new server id,
 * or replaces the one whose serverID it carries, and answers the stored order; deleteMixingOrder.php (field
 * mixingOrderID = server id) removes the order with its mix sheets and spray logs.
 */
final class MixingOrders {

    private MixingOrders() {
    }

    static void register() {
        StubServer.webService("saveMixingOrder.php", MixingOrders::saveMixingOrder);
        StubServer.webService("deleteMixingOrder.php", MixingOrders::deleteMixingOrder);
    }

    private static Object saveMixingOrder(Request request) {
        JsonObject order = JsonParser.parseString(request.field("mixingOrder")).getAsJsonObject();
        JsonObject answer = StubServer.reply(true, "Mixing order saved.");
        synchronized (SavedData.class) {
            SavedData.keep(SavedData.ORDERS, order);
            // The server's copy is the synced one.
            order.addProperty("isSync", 1);
            order.addProperty("userID", request.field("userID"));
            answer.add("mixingOrderModel", order.deepCopy());
        }
        return answer;
    }

    private static Object deleteMixingOrder(Request request) {
        synchronized (SavedData.class) {
            Integer serverId = Integer.valueOf(request.field("mixingOrderID"));
            boolean found = SavedData.ORDERS.remove(serverId) != null;
            if (found) {
                SavedData.SHEETS.values().removeIf(item -> SavedData.ofOrder(item, serverId));
                SavedData.LOGS.values().removeIf(item -> SavedData.ofOrder(item, serverId));
            }
            return StubServer.reply(found, found ? "Mixing order deleted." : "No such mixing order.");
        }
    }
}
