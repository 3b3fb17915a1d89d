package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands for the user service (https://userservice.example:3000/) that the user-service SDK calls:
 * registers devices and users, signs users in and out, and takes forgot-password requests, keeping devices,
 * users and who is signed in on which device for the run. Every answer is
 * {"success": true|false, "message": [{"msg": ...}], "responseData": ...}; a refused request is a 200 with
 * "success": false and the reason as the first message.
 */
final class UserService {

    private static final String HOST = "userservice.example";

    /** Devices by id: _id, UDID, deviceType, pushToken, and user and sessionToken while someone is signed in. */
    private static final Map<String, JsonObject> DEVICES = new HashMap<>();
    /** Users (the userDetails answered) by email address in lower case. */
    private static final Map<String, JsonObject> USERS = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static long lastId;

    private UserService() {
    }

    static void register() {
        StubServer.route(HOST, "/register-device", UserService::registerDevice);
        StubServer.route(HOST, "/register-user", UserService::registerUser);
        StubServer.route(HOST, "/login", UserService::login);
        StubServer.route(HOST, "/forgot-password", UserService::forgotPassword);
        StubServer.route(HOST, "/logout", UserService::logout);
    }

    /** Fields pushToken, UDID, deviceType; a UDID seen before keeps its device id. */
    private static synchronized Object registerDevice(Request request) {
        String udid = request.field("UDID");
        if (isEmpty(udid)) {
            return failure("UDID is required");
        }
        JsonObject device = null;
        for (JsonObject known : DEVICES.values()) {
            if (known.get("UDID").getAsString().equals(udid)) {
                device = known;
            }
        }
        if (device == null) {
            device = newRecord();
            device.addProperty("UDID", udid);
            DEVICES.put(device.get("_id").getAsString(), device);
        }
        device.addProperty("deviceType", request.field("deviceType"));
        device.addProperty("pushToken", request.field("pushToken"));
        device.addProperty("modifiedOn", System.currentTimeMillis());
        return success(device.deepCopy());
    }

    /** Fields firstName, lastName, emailID, phone, password, role, deviceID, isInvite, miscellaneous. */
    private static synchronized Object registerUser(Request request) {
        String email = request.field("emailID");
        String password = request.field("password");
        if (isEmpty(email) || isEmpty(password)) {
            return failure("Email and password are required");
        }
        if (USERS.containsKey(email.toLowerCase())) {
            return failure("An account with this email already exists");
        }
        JsonObject user = newRecord();
        String id = user.get("_id").getAsString();
        user.addProperty("userID", id);
        user.addProperty("firstName", valueOf(request.field("firstName")));
        user.addProperty("middleName", "");
        user.addProperty("lastName", valueOf(request.field("lastName")));
        user.addProperty("emailID", email);
        user.addProperty("phone", valueOf(request.field("phone")));
        user.addProperty("isInvite", Boolean.parseBoolean(request.field("isInvite")));
        user.addProperty("miscellaneous", valueOf(request.field("miscellaneous")));
        user.addProperty("isInactive", 0);
        user.addProperty("isDeleted", 0);
        user.add("invitedBy", new JsonArray());
        JsonArray roles = new JsonArray();
        if (!isEmpty(request.field("role"))) {
            JsonObject role = newRecord();
            role.addProperty("roleID", request.field("role"));
            role.addProperty("title", request.field("role"));
            role.addProperty("description", "");
            role.addProperty("isInactive", 0);
            role.addProperty("isDeleted", 0);
            roles.add(role);
        }
        user.add("role", roles);
        USERS.put(email.toLowerCase(), user);
        PASSWORDS.put(id, password);
        return success(signIn(user, request.field("deviceID")));
    }

    /** Fields emailID, password, deviceID. */
    private static synchronized Object login(Request request) {
        String email = request.field("emailID");
        String password = request.field("password");
        if (isEmpty(email) || isEmpty(password)) {
            return failure("Email and password are required");
        }
        JsonObject user = USERS.get(email.toLowerCase());
        if (user == null || !password.equals(PASSWORDS.get(user.get("_id").getAsString()))) {
            return failure("Invalid email or password");
        }
        return success(signIn(user, request.field("deviceID")));
    }

    /** Field emailID: known addresses are told that a reset link was sent. */
    private static synchronized Object forgotPassword(Request request) {
        String email = request.field("emailID");
        if (isEmpty(email) || !USERS.containsKey(email.toLowerCase())) {
            return failure("No account is registered with this email");
        }
        JsonObject answer = success(new JsonObject());
        answer.getAsJsonArray("message").add(message("A link to reset your password has been sent to " + email));
        return answer;
    }

    /** Fields deviceID and user: signs the device's user out. */
    private static synchronized Object logout(Request request) {
        JsonObject device = DEVICES.get(valueOf(request.field("deviceID")));
        if (device == null) {
            return failure("Unknown device");
        }
        device.remove("user");
        device.remove("sessionToken");
        return success(new JsonObject());
    }

    /** The responseData of sign-up and sign-in: {sessionToken, userDetails}; a known device keeps the session. */
    private static JsonObject signIn(JsonObject user, String deviceId) {
        JsonObject session = new JsonObject();
        session.addProperty("sessionToken", UUID.randomUUID().toString());
        session.add("userDetails", user.deepCopy());
        JsonObject device = DEVICES.get(valueOf(deviceId));
        if (device != null) {
            device.add("user", user.get("_id"));
            device.add("sessionToken", session.get("sessionToken"));
        }
        return session;
    }

    private static JsonObject newRecord() {
        long now = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        record.addProperty("_id", String.format("%024x", ++lastId));
        record.addProperty("__v", 0);
        record.addProperty("addedOn", now);
        record.addProperty("modifiedOn", now);
        return record;
    }

    private static JsonObject success(JsonElement responseData) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("message", new JsonArray());
        answer.add("responseData", responseData);
        return answer;
    }

    private static JsonObject failure(String reason) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.add("message", new JsonArray());
        answer.getAsJsonArray("message").add(message(reason));
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("msg", text);
        return message;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
