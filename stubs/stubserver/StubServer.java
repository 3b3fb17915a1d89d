package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands for the servers the app calls (the MixTank web services, the upgrade API, the user service, the
 * file hosts, weather and YouTube): one small HTTP/HTTPS server on this machine that keeps what the app
 * sends, in memory for the run, and answers from it and from the data files in stubs/data.
 * The host names reach it through stubs/hosts (-Djdk.net.hosts.file); it listens on the address each name
 * resolves to, and routes by host and path to the endpoints that each area class registers (see registerAreas).
 */
public final class StubServer {

    /** The servers the app names: scheme, host and port of each. */
    private static final String[] ORIGINS = {
            "http://mixtank-api.example", "http://mixtank-api.example:3001", "http://mixtank.example",
            "https://mixtank.example", "http://products.example", "http://resources.example",
            "http://mixguide.example", "http://service.example", "http://api.example",
            "https://userservice.example:3000", "https://earthnetworks.azure-api.net",
            "https://thepulseapi.earthnetworks.com", "https://www.googleapis.com"};

    /** The key and certificate for the HTTPS names, made by build/resources.sh. */
    private static final String KEY_STORE = "target/stub-server.p12";
    private static final char[] KEY_STORE_PASSWORD = "stubserver".toCharArray();

    /** Data files (catalogues, files served under /uploads/), relative to the project directory. */
    static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/data"));

    static final Gson GSON = new Gson();

    /** One endpoint: answers a request with a JSON tree or object, a file (Path) or an {@link Answer}. */
    public interface Endpoint {
        Object answer(Request request) throws IOException;
    }

    /** An answer with another status than 200, or with a body of its own. */
    public static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Answer(int status, Object json) {
            this(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each area registers its endpoints here: one line per area. */
    private static void registerAreas() {
        UserService.register();
        UserData.register();
        AppUpgrade.register();
        Uploads.register();
        JalvibexServer.register();
        ProductCatalogue.register();
        MixSheets.register();
        Catalogue.register();
        MixingOrders.register();
        Weather.register();
        SprayLogs.register();
        MoreServices.register();
    }

    /** host + path of each endpoint; a path that ends with "/" takes every path below it. */
    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static boolean started;
    private static boolean log;

    private StubServer() {
    }

    /** Adds an endpoint for a host name and a path (e.g. "userservice.example", "/login"). */
    public static synchronized void route(String host, String path, Endpoint endpoint) {
        ROUTES.put(host + path, endpoint);
    }

    /** The hosts that serve the MixTank web services (/webservices/*.php); the app names several. */
    private static final String[] WEB_SERVICE_HOSTS = {"mixtank-api.example", "mixtank.example", "products.example",
            "mixguide.example", "service.example", "api.example"};

    /** Adds an endpoint for a web-service script (e.g. "getCategories.php") on every MixTank host. */
    public static void webService(String script, Endpoint endpoint) {
        for (String host : WEB_SERVICE_HOSTS) {
            route(host, "/webservices/" + script, endpoint);
        }
    }

    /** A web service's answer: {"success", "message"}. */
    static JsonObject reply(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        return answer;
    }

    /** A web service's answer with rows: {"success": true, "response": rows}. */
    static JsonObject reply(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("response", rows);
        return answer;
    }

    /** The JSON of a data file in {@link #DATA}, read at each call. */
    static JsonElement data(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA.resolve(name))) {
            return GSON.fromJson(reader, JsonElement.class);
        }
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        registerAreas();
        Map<InetSocketAddress, HttpServer> listeners = new HashMap<>();
        for (String origin : ORIGINS) {
            URI uri = URI.create(origin);
            boolean https = uri.getScheme().equals("https");
            InetAddress address = InetAddress.getByName(uri.getHost());
            if (!address.isLoopbackAddress()) {
                throw new IOException(uri.getHost() + " is not pointed at this machine: run with -Djdk.net.hosts.file=stubs/hosts");
            }
            InetSocketAddress socket = new InetSocketAddress(address, uri.getPort() < 0 ? (https ? 443 : 80) : uri.getPort());
            if (listeners.containsKey(socket)) {
                continue;
            }
            HttpServer server;
            try {
                server = https ? HttpsServer.create(socket, 0) : HttpServer.create(socket, 0);
            } catch (IOException e) {
                throw new IOException("stub server cannot listen on " + socket + " (taken? use a copy of stubs/hosts with another 127.x address)", e);
            }
            if (https) {
                ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            }
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            listeners.put(socket, server);
        }
        for (HttpServer server : listeners.values()) {
            server.start();
        }
        started = true;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw new IOException("no key store " + KEY_STORE + ": run mvn generate-sources (build/resources.sh)", e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = find(request.host, request.path);
            answer = endpoint == null ? new Answer(404, error("No such service: " + request.host + request.path))
                    : toAnswer(endpoint.answer(request));
        } catch (Exception e) {
            answer = new Answer(500, error(String.valueOf(e)));
        }
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI() + " -> " + answer.status);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static synchronized Endpoint find(String host, String path) {
        Endpoint endpoint = ROUTES.get(host + path);
        for (int end = path.lastIndexOf('/'); endpoint == null && end >= 0; end = path.lastIndexOf('/', end - 1)) {
            endpoint = ROUTES.get(host + path.substring(0, end + 1));
        }
        return endpoint;
    }

    private static Answer toAnswer(Object result) throws IOException {
        if (result instanceof Answer) {
            return (Answer) result;
        }
        if (result instanceof Path) {
            Path file = (Path) result;
            if (!Files.isRegularFile(file)) {
                return new Answer(404, error("No such file: " + file.getFileName()));
            }
            String type = Files.probeContentType(file);
            return new Answer(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        }
        return new Answer(200, result);
    }

    private static Map<String, String> error(String message) {
        Map<String, String> error = new HashMap<>();
        error.put("error", message);
        return error;
    }

    /** Starts the server by hand (see README, "Stub server") and logs each request. */
    public static void main(String[] args) throws IOException {
        log = true;
        start();
        System.out.println("stub server is running; Ctrl-C stops it");
    }
}
