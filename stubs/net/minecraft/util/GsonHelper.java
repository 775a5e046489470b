// Stands in for Minecraft's GsonHelper.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;

public final class GsonHelper {
    public static JsonObject parse(Reader reader) {
        return JsonParser.parseReader(reader).getAsJsonObject();
    }

    /**
     * A non-array member throws IllegalStateException here, JsonSyntaxException in Minecraft.
     */
    public static JsonArray getAsJsonArray(JsonObject json, String memberName, JsonArray fallback) {
        return json.has(memberName) ? json.get(memberName).getAsJsonArray() : fallback;
    }
}
