package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Stands for the MixTank web services that keep a user's mix sheets in {@link SavedData#SHEETS}:
 * saveMixSheetData.php (fields mixSheet = the sheet as JSON, with "mixingOrderID" = the order's server id,
 * and products = its products as a JSON array) stores a new sheet under a new server id, or updates the
 * sheet whose serverID it names (an empty products list keeps the stored products), and answers with the
 * stored sheet; deleteMixSheetData.php (field mixSheetID = the server id) removes it. The app URL-encodes
 * the units "m²" and "1,000 ft²"; they are kept decoded.
 */
final class MixSheets {

    private MixSheets() {
    }

    static void register() {
        StubServer.webService("saveMixSheetData.php", MixSheets::save);
        StubServer.webService("deleteMixSheetData.php", MixSheets::delete);
    }

    private static Object save(Request request) throws UnsupportedEncodingException {
        String sheetText = request.field("mixSheet");
        String productsText = request.field("products");
        JsonObject sheet = sheetText == null ? null : JsonParser.parseString(sheetText).getAsJsonObject();
        if (sheet == null || productsText == null || !sheet.has("mixingOrderID") || sheet.get("mixingOrderID").getAsInt() == 0) {
            return StubServer.reply(false, "mixSheet with the mixingOrderID of a saved order and products are required");
        }
        decode(sheet, "fieldSizeUnit");
        JsonArray products = JsonParser.parseString(productsText).getAsJsonArray();
        for (JsonElement product : products)
            if (product.getAsJsonObject().has("rates"))
                decode(product.getAsJsonObject().getAsJsonObject("rates"), "areaVolume");
        JsonObject answer = StubServer.reply(true, "The mix sheet is saved.");
        synchronized (SavedData.class) {
            JsonObject stored = SavedData.SHEETS.get(sheet.has("serverID") ? sheet.get("serverID").getAsInt() : 0);
            if (stored != null && products.size() == 0)
                products = stored.getAsJsonArray("products");
            SavedData.keep(SavedData.SHEETS, sheet);
            sheet.add("products", products);
            answer.add("mixSheetModel", sheet.deepCopy());
        }
        return answer;
    }

    private static Object delete(Request request) {
        String id = request.field("mixSheetID");
        boolean deleted;
        synchronized (SavedData.class) {
            deleted = id != null && id.matches("\\d+") && SavedData.SHEETS.remove(Integer.parseInt(id)) != null;
        }
        return StubServer.reply(deleted, deleted ? "The mix sheet is deleted." : "No such mix sheet: " + id);
    }

    private static void decode(JsonObject object, String field) throws UnsupportedEncodingException {
        if (object.has(field) && !object.get(field).isJsonNull())
            object.addProperty(field, URLDecoder.decode(object.get(field).getAsString(), "UTF-8"));
    }
}
