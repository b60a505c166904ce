package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app server stand-in's routes of ebusinessbase: the app config (read from the file of the
 * system property appserver.config, default stubs/appserver/config.json), the works of each user
 * (upload, rename, delete, share), and upload credentials for the storage stand-in (Storage).
 */
public class WorksRoutes {

    /** The bucket VideoUploader puts works into. */
    static final String BUCKET = "example-video-bucket";

    private final Storage storage;
    private final AtomicLong lastId = new AtomicLong();
    /** Works of each user, by id, in upload order. */
    final Map<String, Map<String, JsonObject>> works = new ConcurrentHashMap<>();

    private WorksRoutes(AppServer server) {
        storage = new Storage(server, BUCKET);
    }

    public static WorksRoutes register(AppServer server) {
        WorksRoutes routes = new WorksRoutes(server);
        server.route("/index/config", request -> config());
        server.route("/works/upload", routes::upload);
        server.route("/works/changeTitle", routes::changeTitle);
        server.route("/works/deleteWorks", routes::delete);
        server.route("/works/share", routes::share);
        server.route("/works/getSts", routes::sts);
        return routes;
    }

    private static JsonElement config() throws AppServer.ApiError {
        try (Reader reader = new FileReader(new File(System.getProperty("appserver.config", "stubs/appserver/config.json")))) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new AppServer.ApiError(500, "配置读取失败");
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private Map<String, JsonObject> worksOf(AppServer.Request request) throws AppServer.ApiError {
        return works.computeIfAbsent(request.requireUser(), user -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private JsonObject work(AppServer.Request request, String id) throws AppServer.ApiError {
        JsonObject work = id == null ? null : worksOf(request).get(id);
        if (work == null) {
            throw new AppServer.ApiError(404, "作品不存在");
        }
        return work;
    }

    private Object upload(AppServer.Request request) throws AppServer.ApiError {
        Map<String, JsonObject> mine = worksOf(request);
        if (request.text("video_url") == null || request.text("video_url").isEmpty()) {
            throw new AppServer.ApiError(400, "缺少视频地址");
        }
        JsonObject work = request.body.deepCopy();
        work.addProperty("id", String.valueOf(lastId.incrementAndGet()));
        work.addProperty("created_at", now());
        work.addProperty("updated_at", now());
        mine.put(work.get("id").getAsString(), work);
        return work;
    }

    private Object changeTitle(AppServer.Request request) throws AppServer.ApiError {
        JsonObject work = work(request, request.text("works_id"));
        work.addProperty("title", request.text("title"));
        work.addProperty("updated_at", now());
        return work;
    }

    /** Deletes every id of the comma-joined works_ids, or none if one is not the user's. */
    private Object delete(AppServer.Request request) throws AppServer.ApiError {
        String ids = request.text("works_ids");
        List<String> found = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            found.add(work(request, id.trim()).get("id").getAsString());
        }
        worksOf(request).keySet().removeAll(found);
        return null;
    }

    private Object share(AppServer.Request request) throws AppServer.ApiError {
        JsonObject work = work(request, request.text("works_id"));
        JsonObject share = new JsonObject();
        share.add("title", work.get("title"));
        share.add("description", work.get("content"));
        share.add("image", work.get("cover_url"));
        share.add("url", work.get("video_url"));
        return share;
    }

    private Object sts(AppServer.Request request) throws AppServer.ApiError {
        request.requireUser();
        String[] credentials = storage.issueCredentials();
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, Object> keys = new LinkedHashMap<>();
        keys.put("AccessKeyId", credentials[0]);
        keys.put("AccessKeySecret", credentials[1]);
        keys.put("SecurityToken", credentials[2]);
        // The Expiration is only reported and is never enforced. A token issued here stays valid
        // in Storage for as long as the server runs, whereas real STS credentials are refused once
        // they expire.
        keys.put("Expiration", gmt.format(new Date(System.currentTimeMillis() + 3600_000L)));
        Map<String, Object> sts = new LinkedHashMap<>();
        sts.put("Credentials", keys);
        sts.put("RequestId", UUID.randomUUID().toString());
        return sts;
    }
}
