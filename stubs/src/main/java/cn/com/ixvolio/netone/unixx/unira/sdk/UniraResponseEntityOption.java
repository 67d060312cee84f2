package cn.com.ixvolio.netone.unixx.unira.sdk;

import com.google.gson.JsonObject;

// Stand-in for the outside RA server client SDK (Unira): one option of a select field.
public class UniraResponseEntityOption {
    private final JsonObject json;

    public UniraResponseEntityOption(JsonObject json) {
        this.json = json;
    }

    public boolean isDefault() {
        return json.has("default") && json.get("default").getAsBoolean();
    }

    public String getShowAs() {
        return json.get("showAs").getAsString();
    }

    public String getValue() {
        return json.get("value").getAsString();
    }
}
