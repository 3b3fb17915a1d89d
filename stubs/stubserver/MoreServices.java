package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands for the services of the More tab: the feedback mail (sendemailtoclient.php) and the app-updates
 * sign-up (getAppUpdates.php), kept as the fields the app sent and answered {response:[{success}]}; the news
 * list (getAllNews.php) from stubs/data/news.json, newest first; and the YouTube Data API search
 * (www.googleapis.com/youtube/v3/search) from stubs/data/videos.json, the videos whose title or description
 * hold every word of the query "q", at most "maxResults", in the v3 shape.
 */
public final class MoreServices {

    /** The feedback and app-updates requests received, each as the fields the app sent. */
    public static final List<JsonObject> FEEDBACK = new ArrayList<>();
    public static final List<JsonObject> APP_UPDATES = new ArrayList<>();

    private MoreServices() {
    }

    static void register() {
        StubServer.webService("sendemailtoclient.php", request -> keep(request, FEEDBACK, "userName", "userEmailId", "phoneNo", "comment"));
        StubServer.webService("getAppUpdates.php", request -> keep(request, APP_UPDATES, "firstName", "lastName", "userEmailId", "company"));
        StubServer.webService("getAllNews.php", MoreServices::news);
        StubServer.route("www.googleapis.com", "/youtube/v3/search", MoreServices::search);
    }

    /** Keeps a form whose fields are all filled and whose e-mail has an "@"; success tells whether it was kept. */
    private static Object keep(Request request, List<JsonObject> store, String... names) {
        JsonObject form = new JsonObject();
        boolean complete = true;
        for (String name : names) {
            String value = request.field(name);
            complete &= value != null && !value.trim().isEmpty();
            form.addProperty(name, value);
        }
        complete &= request.field("userEmailId") != null && request.field("userEmailId").contains("@");
        if (complete) {
            synchronized (store) {
                store.add(form);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", complete);
        JsonArray response = new JsonArray();
        response.add(result);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    private static Object news(Request request) throws IOException {
        List<JsonElement> news = new ArrayList<>();
        StubServer.data("news.json").getAsJsonArray().forEach(news::add);
        news.sort((a, b) -> b.getAsJsonObject().get("newsDate").getAsString().compareTo(a.getAsJsonObject().get("newsDate").getAsString()));
        JsonArray list = new JsonArray();
        news.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "true");
        answer.add("responseData", list);
        return answer;
    }

    private static Object search(Request request) throws IOException {
        String[] words = request.field("q") == null ? new String[0] : request.field("q").toLowerCase(Locale.ROOT).split("\\s+");
        int max = request.field("maxResults") == null ? 5 : Integer.parseInt(request.field("maxResults"));
        JsonArray items = new JsonArray();
        for (JsonElement element : StubServer.data("videos.json").getAsJsonArray()) {
            JsonObject video = element.getAsJsonObject();
            String text = (video.get("title").getAsString() + " " + video.get("description").getAsString()).toLowerCase(Locale.ROOT);
            boolean matches = items.size() < max;
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches) {
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#video");
                id.addProperty("videoId", video.get("videoId").getAsString());
                JsonObject high = new JsonObject();
                high.addProperty("url", video.get("thumbnail").getAsString());
                JsonObject thumbnails = new JsonObject();
                thumbnails.add("high", high);
                JsonObject snippet = new JsonObject();
                snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
                snippet.addProperty("title", video.get("title").getAsString());
                snippet.addProperty("description", video.get("description").getAsString());
                snippet.add("thumbnails", thumbnails);
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#searchResult");
                item.add("id", id);
                item.add("snippet", snippet);
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#searchListResponse");
        answer.add("items", items);
        return answer;
    }
}
