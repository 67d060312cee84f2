package cn.com.ixvolio.netone.unixx.unira.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the outside RA server client SDK (Unira): one field of the RA's registration form,
 * read from its JSON message.
 */
public class UniraResponseEntity {
    private final String rawMsg;
    protected final JsonObject json;

    public UniraResponseEntity(String rawMsg) {
        this.rawMsg = rawMsg;
        this.json = JsonParser.parseString(rawMsg).getAsJsonObject();
    }

    protected String get(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public String getRawMsg() {
        return rawMsg;
    }

    /** "text" or "select". */
    public String getType() {
        return get("type");
    }

    public String getName() {
        return get("name");
    }

    public String getLabel() {
        return get("label");
    }

    public String getValue() {
        return get("value");
    }

    public String getShortName() {
        return get("shortName");
    }

    public String getHint() {
        return get("hint");
    }

    public boolean isReadOnly() {
        return "true".equals(get("readOnly"));
    }

    public boolean isOptional() {
        return "true".equals(get("optional"));
    }
}
