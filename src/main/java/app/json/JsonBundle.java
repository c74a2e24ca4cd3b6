package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flat JSON object of string values, read back with get(key).asString(). Text that does not
 * parse gives an empty bundle.
 */
public final class JsonBundle {

    public final JSONObject json;

    public JsonBundle(String text) {
        JSONObject parsed;
        try {
            // Text that is JSON but not an object, such as an array, also falls back to the empty
            // bundle.
            parsed = new JSONObject(text);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    /**
     * A missing or null key gives a value whose asString() is "".
     */
    public Value get(String key) {
        // Numbers and booleans come back as their text, e.g. 5 as "5".
        return new Value(json.optString(key, ""));
    }

    /**
     * Builds an object from alternating keys and values, e.g. ("0", a, "1", b). A null value leaves
     * its key out.
     */
    public static JSONObject toJsonObject(String... keyValueKeyValue) {
        JSONObject object = new JSONObject();
        // The test i + 1 < length stops before a trailing key that has no value, so an odd count
        // drops the last key.
        for (int i = 0; i + 1 < keyValueKeyValue.length; i += 2) {
            try {
                object.put(keyValueKeyValue[i], keyValueKeyValue[i + 1]);
            } catch (JSONException e) {
                // A pair that fails is only logged; the remaining pairs are still added.
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static final class Value {

        public final String text;

        public Value(String text) {
            this.text = text;
        }

        public String asString() {
            return text;
        }
    }
}
