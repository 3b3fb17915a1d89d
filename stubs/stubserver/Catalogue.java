package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the MixTank catalogue web services of the tank-mixing guide, answered from stubs/data/catalogue.json
 * (categories, each with sub-categories or products; products with their formulation order and mixing
 * precautions): getCategories.php; getSubcategories.php (field categoryId); getProducts.php (field categoryId or
 * subcategoryId, or productTypeId through {@link ProductCatalogue}; no products come as [null], as the app
 * expects); getMixingPrecautions.php (field productId, comma-separated ids).
 */
final class Catalogue {

    private static JsonArray categories;

    private Catalogue() {
    }

    static void register() {
        StubServer.webService("getCategories.php", Catalogue::getCategories);
        StubServer.webService("getSubcategories.php", Catalogue::getSubcategories);
        StubServer.webService("getProducts.php", Catalogue::getProducts);
        StubServer.webService("getMixingPrecautions.php", Catalogue::getMixingPrecautions);
    }

    private static synchronized JsonArray categories() throws IOException {
        if (categories == null) {
            categories = StubServer.data("catalogue.json").getAsJsonObject().getAsJsonArray("categories");
        }
        return categories;
    }

    private static Object getCategories(Request request) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement element : categories()) {
            JsonObject category = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("categoryId", category.get("categoryId"));
            row.add("categoryName", category.get("categoryName"));
            row.addProperty("subcategoryCount", category.has("subcategories") ? category.getAsJsonArray("subcategories").size() : 0);
            row.add("totalNumberOfSelections", category.get("totalNumberOfSelections"));
            rows.add(row);
        }
        return StubServer.reply(rows);
    }

    private static Object getSubcategories(Request request) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement element : categories()) {
            JsonObject category = element.getAsJsonObject();
            if (category.has("subcategories") && category.get("categoryId").getAsString().equals(request.field("categoryId")))
                for (JsonElement subcategory : category.getAsJsonArray("subcategories")) {
                    JsonObject row = subcategory.getAsJsonObject().deepCopy();
                    row.remove("products");
                    rows.add(row);
                }
        }
        return StubServer.reply(rows);
    }

    /** The products of a category (field categoryId) or of a sub-category (field subcategoryId). */
    static Object getProducts(Request request) throws IOException {
        if (request.field("productTypeId") != null)
            return ProductCatalogue.productsOfType(request);
        JsonArray rows = new JsonArray();
        for (JsonObject group : groups())
            if (group.has("products") && (matches(group, "categoryId", request) || matches(group, "subcategoryId", request)))
                for (JsonElement product : group.getAsJsonArray("products")) {
                    JsonObject row = product.getAsJsonObject().deepCopy();
                    row.remove("productPrecautions");
                    rows.add(row);
                }
        if (rows.size() == 0)
            rows.add(JsonNull.INSTANCE);
        return StubServer.reply(rows);
    }

    private static Object getMixingPrecautions(Request request) throws IOException {
        JsonArray rows = new JsonArray();
        String ids = request.field("productId");
        for (String id : ids == null ? new String[0] : ids.split(","))
            for (JsonObject group : groups())
                if (group.has("products"))
                    for (JsonElement element : group.getAsJsonArray("products")) {
                        JsonObject product = element.getAsJsonObject();
                        if (product.get("productId").getAsString().equals(id.trim())) {
                            JsonObject row = new JsonObject();
                            row.add("productName", product.get("productName"));
                            row.add("productPrecautions", product.get("productPrecautions"));
                            rows.add(row);
                        }
                    }
        return StubServer.reply(rows);
    }

    /** Every category and sub-category. */
    private static List<JsonObject> groups() throws IOException {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement element : categories()) {
            groups.add(element.getAsJsonObject());
            if (element.getAsJsonObject().has("subcategories"))
                for (JsonElement subcategory : element.getAsJsonObject().getAsJsonArray("subcategories"))
                    groups.add(subcategory.getAsJsonObject());
        }
        return groups;
    }

    private static boolean matches(JsonObject group, String idField, Request request) {
        return group.has(idField) && group.get(idField).getAsString().equals(request.field(idField));
    }
}
