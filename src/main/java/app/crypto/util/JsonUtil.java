/*
 * Parses text into a JsonObject, turning null into empty text first. parse is only an alias of
 * parseObject.
 */
package app.crypto.util;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;

/**
 * Reads the JSON messages of the web connector. A text that is not a JSON object gives an empty
 * object, so the callers' checks of the members they need report it.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static JsonObject parseObject(String text) {
        try (JsonReader reader = Json.createReader(new StringReader(StringUtil.nullToEmpty(text)))) {
            return reader.readObject();
        } catch (JsonException | IllegalStateException e) {
            return Json.createObjectBuilder().build();
        }
    }

    public static JsonObject parse(String text) {
        return parseObject(text);
    }
}
