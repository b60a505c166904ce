package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in template store (not the real service): serves each template folder kept under
 * stubs/appserver/data/templates (system property appserver.templates) as a package zip, with
 * its cover image and preview video, and lists the templates as the app's TemplateVO reads them.
 * GET /templates/NAME.zip and /templates/NAME/FILE.
 */
public class TemplateRoutes {

    private final AppServer server;
    private final File root = new File(System.getProperty("appserver.templates", "stubs/appserver/data/templates"));

    private TemplateRoutes(AppServer server) {
        this.server = server;
    }

    public static void register(AppServer server) {
        TemplateRoutes routes = new TemplateRoutes(server);
        server.serve("/templates/", routes::file);
    }

    /** The templates as the app's TemplateVO reads them, for the area that lists them. */
    public static List<Map<String, Object>> templates(AppServer server) throws AppServer.ApiError {
        return new TemplateRoutes(server).list();
    }

    /** The template folders, by name. */
    private List<File> folders() {
        File[] files = root.listFiles(f -> f.isDirectory() && f.getName().startsWith("redcut_template"));
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    private static JsonObject description(File folder) throws IOException {
        File[] jsons = folder.listFiles(f -> f.getName().endsWith(".json"));
        if (jsons == null || jsons.length != 1) {
            throw new IOException("no template json in " + folder);
        }
        return JsonParser.parseString(new String(Files.readAllBytes(jsons[0].toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonObject object, String name, String fallback) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : fallback;
    }

    /** The package, cover and preview point at this server. */
    private List<Map<String, Object>> list() throws AppServer.ApiError {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File folder : folders()) {
            try {
                JsonObject template = description(folder);
                String name = folder.getName();
                String base = server.url() + "/templates/" + name;
                // "16v9" is width v height
                String[] ratio = text(template, "supportedAspectRatio", "16v9").split("v");
                int shots = 0;
                JsonArray shotInfos = template.has("shotInfos") ? template.getAsJsonArray("shotInfos") : new JsonArray();
                for (JsonElement shot : shotInfos) {
                    String source = text(shot.getAsJsonObject(), "source", "");
                    shots += source.isEmpty() ? 1 : 0;
                }
                Map<String, Object> vo = new LinkedHashMap<>();
                vo.put("id", name);
                vo.put("title", text(template, "name", name));
                vo.put("ratio", Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]));
                // a template without a cover or preview of its own has none
                String cover = text(template, "cover", "");
                String preview = text(template, "preview", "");
                vo.put("cover_url", cover.isEmpty() ? "" : base + "/" + cover);
                vo.put("icon", "");
                vo.put("url", base + ".zip");
                vo.put("preview_url", preview.isEmpty() ? "" : base + "/" + preview);
                vo.put("description_text", text(template, "tag", ""));
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("can_use_shot_count", shots);
                vo.put("json", json);
                list.add(vo);
            } catch (IOException | RuntimeException e) {
                throw new AppServer.ApiError(500, "bad template " + folder.getName() + ": " + e.getMessage());
            }
        }
        return list;
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/templates/".length());
        AppServer.log("GET /templates/" + path);
        if (path.endsWith(".zip") && !path.contains("/")) {
            File folder = new File(root, path.substring(0, path.length() - 4));
            if (folder.isDirectory() && folder.getName().startsWith("redcut_template")) {
                AppServer.send(exchange, 200, "application/zip", zip(folder));
                return;
            }
        } else if (!path.contains("..")) {
            File file = new File(root, path);
            if (file.isFile()) {
                AppServer.send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
        }
        AppServer.send(exchange, 404, "text/plain", new byte[0]);
    }

    /** The folder as a package: one top folder of the template's name, as the app unzips it. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            add(out, folder, folder.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        out.putNextEntry(new ZipEntry(prefix));
        out.closeEntry();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }
}
