package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app server stand-in's routes of the home screen (redediting's HomeApi): the template
 * categories, read from the file of the system property appserver.categories (default
 * stubs/appserver/categories.json: id, title and the ids of its templates); the templates of a
 * category (all of them without cate_id), from the template store; and a page of the caller's
 * works, newest first, from the works that WorksRoutes keeps.
 */
public class HomeRoutes {

    private final AppServer server;
    private final WorksRoutes worksRoutes;

    private HomeRoutes(AppServer server, WorksRoutes worksRoutes) {
        this.server = server;
        this.worksRoutes = worksRoutes;
    }

    public static void register(AppServer server, WorksRoutes worksRoutes) {
        HomeRoutes routes = new HomeRoutes(server, worksRoutes);
        server.route("/template/category", request -> routes.categories());
        server.route("/template/list", routes::templates);
        server.route("/works/list", routes::works);
    }

    private static JsonArray categoryData() throws AppServer.ApiError {
        File file = new File(System.getProperty("appserver.categories", "stubs/appserver/categories.json"));
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            throw new AppServer.ApiError(500, "分类读取失败");
        }
    }

    private Object categories() throws AppServer.ApiError {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement element : categoryData()) {
            JsonObject category = element.getAsJsonObject();
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("id", category.get("id").getAsInt());
            vo.put("title", category.get("title").getAsString());
            list.add(vo);
        }
        return page(list, list.size());
    }

    private Object templates(AppServer.Request request) throws AppServer.ApiError {
        List<Map<String, Object>> all = TemplateRoutes.templates(server);
        String categoryId = request.text("cate_id");
        if (categoryId == null) {
            return page(all, all.size());
        }
        JsonObject category = null;
        for (JsonElement element : categoryData()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(categoryId)) {
                category = element.getAsJsonObject();
            }
        }
        if (category == null) {
            throw new AppServer.ApiError(404, "分类不存在");
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement id : category.getAsJsonArray("templates")) {
            ids.add(id.getAsString());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> template : all) {
            if (ids.contains(String.valueOf(template.get("id")))) {
                list.add(template);
            }
        }
        return page(list, list.size());
    }

    /** PageParam: page from 1, pageSize items a page. */
    private Object works(AppServer.Request request) throws AppServer.ApiError {
        Map<String, JsonObject> all = worksRoutes.works.getOrDefault(request.requireUser(), new LinkedHashMap<>());
        List<JsonObject> mine;
        synchronized (all) {
            mine = new ArrayList<>(all.values());
        }
        Collections.reverse(mine);
        int page = request.body.has("page") ? request.body.get("page").getAsInt() : 1;
        int size = request.body.has("pageSize") ? request.body.get("pageSize").getAsInt() : 20;
        if (page < 1 || size < 1) {
            throw new AppServer.ApiError(400, "分页参数错误");
        }
        int from = (int) Math.min((long) (page - 1) * size, mine.size());
        return page(mine.subList(from, Math.min(from + size, mine.size())), mine.size());
    }

    private static Map<String, Object> page(List<?> list, int total) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("total", total);
        return data;
    }
}
