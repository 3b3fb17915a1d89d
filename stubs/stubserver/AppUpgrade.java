package stubserver;

import com.google.gson.JsonObject;

/**
 * Stands for the MixTank upgrade API (POST http://mixtank-api.example:3001/api/check-app-upgrade, fields
 * version, deviceType, key): answers {code, responseData{isUpdateAvailable, showAlert, isForceUpdate}} from
 * two settings, read at each request: -Dstub.latestVersion (the newest version code, default 16, the app's
 * own) and -Dstub.minimumVersion (versions below it must update, default 0).
 */
final class AppUpgrade {

    private AppUpgrade() {
    }

    static void register() {
        StubServer.route("mixtank-api.example", "/api/check-app-upgrade", AppUpgrade::checkAppUpgrade);
    }

    private static Object checkAppUpgrade(Request request) {
        JsonObject answer = new JsonObject();
        int version;
        try {
            version = Integer.parseInt(request.field("version").trim());
        } catch (RuntimeException e) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "version must be a version code");
            return answer;
        }
        int latest = Integer.getInteger("stub.latestVersion", 16);
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("isUpdateAvailable", version < latest);
        upgrade.addProperty("showAlert", version < latest);
        upgrade.addProperty("isForceUpdate", version < Integer.getInteger("stub.minimumVersion", 0));
        answer.addProperty("code", 200);
        answer.add("responseData", upgrade);
        return answer;
    }
}
