package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Stands for the MixTank product catalogue web services, answered from stubs/data/products.json (product
 * types, their products and each product's details): getProductTypes.php lists the types with their product
 * counts, getProducts.php (field productTypeId) a type's products and getProductDetails.php (field productId)
 * one product. The product images are served from stubs/data/uploads/products/images/ where the app asks for
 * them (products.example/webservices/images/), the PDF sheets by {@link Uploads}.
 */
final class ProductCatalogue {

    private ProductCatalogue() {
    }

    static void register() {
        StubServer.webService("getProductTypes.php", ProductCatalogue::productTypes);
        StubServer.webService("getProductDetails.php", ProductCatalogue::productDetails);
        StubServer.route("products.example", "/webservices/images/",
                request -> StubServer.DATA.resolve("uploads/products" + request.path.substring("/webservices".length())));
    }

    private static JsonArray types() throws IOException {
        return StubServer.data("products.json").getAsJsonObject().getAsJsonArray("productTypes");
    }

    private static Object productTypes(Request request) throws IOException {
        JsonArray response = new JsonArray();
        for (JsonElement type : types()) {
            JsonObject row = new JsonObject();
            row.add("productTypeId", type.getAsJsonObject().get("productTypeId"));
            row.add("productTypeName", type.getAsJsonObject().get("productTypeName"));
            row.addProperty("productCount", String.format("%02d", type.getAsJsonObject().getAsJsonArray("products").size()));
            response.add(row);
        }
        return StubServer.reply(response);
    }

    /** The products of the type named by productTypeId: productId and productName of each. */
    static Object productsOfType(Request request) throws IOException {
        JsonArray response = new JsonArray();
        for (JsonElement type : types()) {
            if (!type.getAsJsonObject().get("productTypeId").getAsString().equals(request.field("productTypeId")))
                continue;
            for (JsonElement product : type.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject row = new JsonObject();
                row.add("productId", product.getAsJsonObject().get("productId"));
                row.add("productName", product.getAsJsonObject().get("productName"));
                response.add(row);
            }
            return StubServer.reply(response);
        }
        return StubServer.reply(false, "No such product type: " + request.field("productTypeId"));
    }

    private static Object productDetails(Request request) throws IOException {
        for (JsonElement type : types())
            for (JsonElement product : type.getAsJsonObject().getAsJsonArray("products"))
                if (product.getAsJsonObject().get("productId").getAsString().equals(request.field("productId"))) {
                    JsonArray response = new JsonArray();
                    response.add(product);
                    return StubServer.reply(response);
                }
        return StubServer.reply(false, "No such product: " + request.field("productId"));
    }
}
