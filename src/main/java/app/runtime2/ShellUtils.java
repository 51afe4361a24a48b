/*
 * Small helpers for quoting text for a POSIX shell and for reading a string field out of a
 * JsonObject.
 */
package app.runtime2;

import app.ui2.AgentTreeScreenKt;
import app.util.StringChecks;
import app.util.Strings;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public abstract class ShellUtils {
    public static final Json lazyJsonSerializer = AgentTreeScreenKt.buildJson(new LambdaDispatch(29));

    // Wraps the text in single quotes for a POSIX shell, escaping embedded single quotes
    public static String shellQuote(String str) {
        // Each ' becomes '\'' (close, escaped quote, reopen), so it's turns into 'it'\''s'.
        return Strings.surround("'", StringChecks.replace(str, "'", "'\\''"), "'");
    }

    public static String getJsonString(JsonObject jsonObject, String str) {
        Object objG = jsonObject.get(str);
        // A missing key or a non-primitive value such as an object or array gives null instead of
        // throwing.
        JsonPrimitive jsonPrimitive = objG instanceof JsonPrimitive ? (JsonPrimitive) objG : null;
        if (jsonPrimitive != null) {
            return jsonPrimitive.getContent();
        }
        return null;
    }
}
