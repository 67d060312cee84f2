package cn.com.ixvolio.netone.unixx.unira.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the outside RA server client SDK (Unira): an RA's description, {"id":..., "entitySet":[...]}.
public class UniraResponseRA {
    private final String id;
    private final List<UniraResponseEntity> entitySet = new ArrayList<>();

    public UniraResponseRA(String rawJson) {
        JsonObject json = JsonParser.parseString(rawJson).getAsJsonObject();
        this.id = json.get("id").getAsString();
        for (JsonElement e : json.getAsJsonArray("entitySet")) {
            // Each entry is kept as a plain UniraResponseEntity, never the Text or Select
            // subclass.
            entitySet.add(new UniraResponseEntity(e.toString()));
        }
    }

    public String getId() {
        return id;
    }

    public List<UniraResponseEntity> getEntitySet() {
        return entitySet;
    }
}
