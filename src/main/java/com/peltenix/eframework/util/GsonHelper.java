/*
 * Central JSON conversion built on one shared Gson, created in a static block with a fixed date
 * format. The NoException variants and the JsonElement variants catch failures, log a warning and
 * return null. fromJson(String, Type) lets Gson's exceptions propagate. The ContainUrl variants
 * build a fresh Gson on each call with Uri adapters, and toJson uses a default Gson, so none of
 * these apply the shared date format. map2Json converts a map to an org.json object.
 */
package com.peltenix.eframework.util;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GsonHelper {
    private static final String TAG = "GSONHELPER";
    private static Gson sGson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // This pattern governs Date fields in both directions, but only for conversions that go
        // through sGson.
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        sGson = gsonBuilder.create();
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        try {
            return sGson.fromJson(json, classOfT);
        } catch (Exception e) {
            Log.w(TAG, e);

            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        try {
            return sGson.fromJson(json, type);
        } catch (Exception e) {
            Log.w(TAG, e);

            return null;
        }
    }

    /**
     * Unlike its neighbours, this overload does not catch anything, so malformed JSON reaches the
     * caller as a Gson exception.
     */
    public static <T> T fromJson(String json, Type type) {
        return sGson.fromJson(json, type);
    }

    public static <T> T fromJsonContainUrl(String json, Type type) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // A hierarchy adapter also covers Uri subclasses, turning JSON strings into Uri values
        // through Uri.parse.
        gsonBuilder.registerTypeHierarchyAdapter(Uri.class, new UriDeserializer());

        return gsonBuilder.create().fromJson(json, type);
    }

    public static <T> T fromJsonNoException(String json, Class<T> classOfT) {
        try {
            return sGson.fromJson(json, classOfT);
        } catch (Exception e) {
            Log.w(TAG, e);

            return null;
        }
    }

    public static <T> T fromJsonNoException(String json, Type type) {
        try {
            return sGson.fromJson(json, type);
        } catch (Exception e) {
            Log.w(TAG, e);

            return null;
        }
    }

    public static Gson getInstance() {
        return sGson;
    }

    public static JSONObject map2Json(Map<String, Object> map) throws JSONException {
        if (map == null) {
            return new JSONObject("");
        } else {
            JSONObject json = new JSONObject();
            // Each entry is copied with its key cast to String and its value passed to
            // JSONObject.put as it stands.
            Iterator ite = map.entrySet().iterator();

            while (ite.hasNext()) {
                Entry entry = (Entry) ite.next();
                json.put((String) entry.getKey(), entry.getValue());
            }

            return json;
        }
    }

    public static String toJson(Object obj) {
        // A new default Gson is built on every call, so Date fields do not use the shared pattern.
        return (new Gson()).toJson(obj);
    }

    public static String toJsonContainUrl(Object obj) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(Uri.class, new UriSerializer());

        return gsonBuilder.create().toJson(obj);
    }

    public static <T> String toJsonStrNoException(T pSrc) {
        try {
            return sGson.toJson(pSrc);
        } catch (Exception e) {
            Log.w(TAG, e);

            return null;
        }
    }

    public static <T> String toJsonStrNoException(T pSrc, Type type) {
        try {
            return sGson.toJson(pSrc, type);
        } catch (Exception e) {
            Log.w(TAG, e);

            return null;
        }
    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // The element must be a JSON primitive; getAsString fails on objects or arrays.
            return Uri.parse(json.getAsString());
        }
    }

    public static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type type, JsonSerializationContext context) {
            // Writes a Uri as its plain string form, which matches what UriDeserializer reads
            // back.
            return new JsonPrimitive(src.toString());
        }
    }
}
