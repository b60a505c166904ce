package appserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud storage (not the real service), part of the app server stand-in: takes
 * the OSS SDK's PUT of an object into the bucket (path style, http://host:port/bucket/key), signed
 * with credentials that /works/getSts handed out, keeps it in memory and serves it back by GET at
 * the same path, which is the public media URL. Also serves the files under the folder of the
 * system property appserver.files (default stubs/appserver/files) at /files/.
 */
class Storage {

    private final Map<String, String> keyIdsByToken = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final File files = new File(System.getProperty("appserver.files", "stubs/appserver/files"));

    Storage(AppServer server, String bucket) {
        server.serve("/" + bucket + "/", this::object);
        server.serve("/files/", this::file);
    }

    /** Temporary credentials whose security token a PUT must carry. */
    String[] issueCredentials() {
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        keyIdsByToken.put(token, keyId);
        return new String[]{keyId, secret, token};
    }

    private void object(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        if ("PUT".equals(exchange.getRequestMethod())) {
            String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String keyId = token == null ? null : keyIdsByToken.get(token);
            // Only the key id bound to the security token is checked against the start of the
            // Authorization header. The signature after the colon is never verified, so any
            // signature passes. Real OSS recomputes that signature from the secret and refuses a
            // request whose signature does not match.
            if (keyId == null || authorization == null || !authorization.startsWith("OSS " + keyId + ":")) {
                AppServer.log("PUT " + path + " -> 403");
                String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code>"
                        + "<Message>The security token is not valid.</Message><RequestId>" + UUID.randomUUID()
                        + "</RequestId><HostId>" + exchange.getRequestHeaders().getFirst("Host") + "</HostId></Error>";
                AppServer.send(exchange, 403, "application/xml", error.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = AppServer.readAll(exchange.getRequestBody());
            objects.put(path, bytes);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            types.put(path, type != null ? type : "application/octet-stream");
            AppServer.log("PUT " + path + " (" + bytes.length + " bytes)");
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            AppServer.send(exchange, 200, "application/xml", new byte[0]);
        } else {
            byte[] bytes = objects.get(path);
            if (bytes == null) {
                AppServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                sendRange(exchange, types.get(path), bytes);
            }
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring("/files/".length());
        File file = new File(files, name);
        if (!file.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator) || !file.isFile()) {
            AppServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        sendRange(exchange, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** The whole body, or the part a "Range: bytes=from-[to]" asks for (206), as players ask. */
    private static void sendRange(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || bytes.length == 0) {
            AppServer.send(exchange, 200, type, bytes);
            return;
        }
        String[] ends = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ends[0].trim());
        int to = ends[1].trim().isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), bytes.length - 1);
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            AppServer.send(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        AppServer.send(exchange, 206, type, part);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
