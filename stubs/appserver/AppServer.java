package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own server (not the real service): a small HTTP server on a loopback
 * port that answers the app's API in the RetrofitResult envelope ({"code":0,"message","data"}),
 * keeps what it is sent in memory, and serves stored files. Each area registers its routes here.
 * Run alone (from the repository root, after compiling):
 * mvn -B -q exec:java -Dexec.mainClass=appserver.AppServer -Dexec.args=[port]
 */
public class AppServer {

    /** Answers one API call; what it returns becomes the envelope's data. */
    public interface Route {
        Object handle(Request request) throws ApiError;
    }

    /** An API error: the envelope's code and message. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One API call: its path, JSON body and the user its token belongs to (null if none). */
    public static class Request {
        public final String path;
        public final JsonObject body;
        public final String token;
        public final String userId;

        Request(String path, JsonObject body, String token, String userId) {
            this.path = path;
            this.body = body;
            this.token = token;
            this.userId = userId;
        }

        public String text(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        }

        /** The caller's user; a missing or unknown token is refused with 403, as ApiConfig reads it. */
        public String requireUser() throws ApiError {
            if (userId == null) {
                throw new ApiError(403, "请先登录");
            }
            return userId;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::answer);
        // routes of each area
        AccountRoutes.register(this);
        TemplateRoutes.register(this);
        HomeRoutes.register(this, WorksRoutes.register(this));
    }

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base URL, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves everything under the prefix with the handler (files, storage). */
    public void serve(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public void revokeToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    public String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        if (route == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        String token = exchange.getRequestHeaders().getFirst("token");
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Object data = route.handle(new Request(path, body, token, userOf(token)));
            envelope.put("code", 0);
            envelope.put("message", "ok");
            envelope.put("data", data);
        } catch (ApiError e) {
            envelope.put("code", e.code);
            envelope.put("message", e.getMessage());
        }
        envelope.put("serverDateTime", System.currentTimeMillis());
        log(path + " -> " + envelope.get("code"));
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    public static void log(String line) {
        System.out.println("[appserver] " + line);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("listening on " + server.url());
    }
}
