/*
 * Wraps one shared Gson, built in the static block with HTML escaping off, for turning objects
 * into JSON strings or org.json objects and parsing strings back into single objects or lists.
 * Each method returns null when gson is null.
 */
package li.xue.verify;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonHelper {
    private static Gson gson = null;

    static {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            gson = gsonBuilder.create();
        }
    }

    /**
     * Serializes with Gson and reparses the text into a JSONObject; a JSONException is printed and
     * gives null.
     */
    public static JSONObject toJsonObject(Object object) {
        String gsonString = gson != null ? gson.toJson(object) : null;
        try {
            return new JSONObject(gsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson != null ? gson.toJson(object) : null;
    }

    public static <T> T fromJson(String str, Class<T> cls) {
        return gson != null ? gson.fromJson(str, cls) : null;
    }

    /**
     * Parses str as a JSON array and converts each element on its own with cls, so the list keeps
     * the array's order. Input that is not an array makes getAsJsonArray throw
     * IllegalStateException.
     */
    public static <T> List<T> fromJsonList(String str, Class<T> cls) {
        List<T> list = null;
        if (gson != null) {
            list = new ArrayList<>();
            JsonArray asJsonArray = new JsonParser().parse(str).getAsJsonArray();
            for (JsonElement jsonElement : asJsonArray) {
                list.add(gson.fromJson(jsonElement, cls));
            }
        }
        return list;
    }

    public static <T> List<T> fromJsonListByType(String str, T t) {
        if (gson != null) {
            return (List) gson.fromJson(str, new ListTypeToken().getType());
        }
        return null;
    }
}
