/*
 * Picks the station with the smallest sum of squared latitude and longitude differences in
 * degrees, keeping the first on ties, and copies four fields; a location not parsable as two
 * numbers gets a 400 answer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Stands for the Earth Networks current-observation API (GET
 * https://earthnetworks.azure-api.net/data/observations/v1/current?location=LAT,LON&units=english...):
 * answers the observation of the station nearest to the given coordinates, from stubs/data/weather.json,
 * as the flat object the app reads (temperature in degrees Fahrenheit, windSpeed, iconCode, windDirection
 * in degrees, all text).
 */
final class Weather {

    private static final String[] FIELDS = {"temperature", "windSpeed", "iconCode", "windDirection"};

    private Weather() {
    }

    static void register() {
        StubServer.route("earthnetworks.azure-api.net", "/data/observations/v1/current", Weather::current);
    }

    private static Object current(Request request) throws IOException {
        double latitude;
        double longitude;
        try {
            String[] location = request.field("location").split(",");
            latitude = Double.parseDouble(location[0].trim());
            longitude = Double.parseDouble(location[1].trim());
        } catch (RuntimeException e) {
            return new StubServer.Answer(400, error("location must be latitude,longitude"));
        }
        JsonArray stations = StubServer.data("weather.json").getAsJsonArray();
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            double dLat = station.get("latitude").getAsDouble() - latitude;
            double dLon = station.get("longitude").getAsDouble() - longitude;
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = station;
            }
        }
        JsonObject observation = new JsonObject();
        for (String field : FIELDS) {
            observation.add(field, nearest.get(field));
        }
        return observation;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }
}
