package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands for the server of the bundled library com.jalvibex.library (http://api.jalvibex.example/v1/)
 * and the storage that takes its bug-report bundles (http://storage.jalvibex.example/bundles/ID).
 * POST sessions {app_token, access_token}: an app token named in -Dstub.jalvibex.appTokens (comma
 * separated, read at each request) gets an access token (the one sent, if it is that app's), any other
 * gets error 14019. POST issues {access_token, ...}: a session's issue gets an upload endpoint, an unknown
 * session error 14002. POST to an endpoint, a form with the bundle as its "file": keeps the zip for the run,
 * by app token. Answers are {"ok": true, "result": {...}} or {"ok": false, "error": {"code", "message"}}.
 */
public final class JalvibexServer {

    private static final String API = "api.jalvibex.example";
    private static final String STORAGE = "storage.jalvibex.example";

    /** App token by access token. */
    private static final Map<String, String> SESSIONS = new HashMap<>();
    /** App token by the id of an issue whose bundle is awaited. */
    private static final Map<String, String> ISSUES = new HashMap<>();
    private static final Map<String, List<byte[]>> BUNDLES = new HashMap<>();

    private JalvibexServer() {
    }

    static void register() {
        StubServer.route(API, "/v1/sessions", JalvibexServer::createSession);
        StubServer.route(API, "/v1/issues", JalvibexServer::createIssue);
        StubServer.route(STORAGE, "/bundles/", JalvibexServer::upload);
    }

    /** The bundles uploaded for an app token in this run, oldest first. */
    public static synchronized List<byte[]> bundles(String appToken) {
        return new ArrayList<>(BUNDLES.getOrDefault(appToken, new ArrayList<>()));
    }

    private static synchronized Object createSession(Request request) {
        String appToken = field(request, "app_token");
        if (appToken == null || !Arrays.asList(System.getProperty("stub.jalvibex.appTokens", "").split(",")).contains(appToken)) {
            return failure(14019, "Unknown app token");
        }
        String accessToken = field(request, "access_token");
        if (accessToken == null || !appToken.equals(SESSIONS.get(accessToken))) {
            accessToken = UUID.randomUUID().toString();
            SESSIONS.put(accessToken, appToken);
        }
        JsonObject result = new JsonObject();
        result.addProperty("access_token", accessToken);
        return success(result);
    }

    private static synchronized Object createIssue(Request request) {
        String appToken = SESSIONS.get(field(request, "access_token"));
        if (appToken == null) {
            return failure(14002, "Session not found");
        }
        String id = UUID.randomUUID().toString();
        ISSUES.put(id, appToken);
        JsonObject result = new JsonObject();
        result.addProperty("endpoint", "http://" + STORAGE + "/bundles/" + id);
        return success(result);
    }

    private static synchronized Object upload(Request request) {
        String appToken = ISSUES.get(request.path.substring("/bundles/".length()));
        Request.Upload file = request.files.get("file");
        if (appToken == null || file == null) {
            return new StubServer.Answer(404, failure(404, "No bundle awaited here"));
        }
        ISSUES.remove(request.path.substring("/bundles/".length()));
        BUNDLES.computeIfAbsent(appToken, token -> new ArrayList<>()).add(file.bytes);
        return success(new JsonObject());
    }

    private static String field(Request request, String name) {
        JsonElement value = request.json != null && request.json.isJsonObject() ? request.json.getAsJsonObject().get(name) : null;
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject success(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", false);
        answer.add("error", error);
        return answer;
    }
}
