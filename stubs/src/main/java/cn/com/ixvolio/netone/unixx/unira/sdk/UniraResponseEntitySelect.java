package cn.com.ixvolio.netone.unixx.unira.sdk;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the outside RA server client SDK (Unira): a select field of the registration form.
public class UniraResponseEntitySelect extends UniraResponseEntity {

    public UniraResponseEntitySelect(String rawMsg) {
        super(rawMsg);
    }

    public List<UniraResponseEntityOption> getOptions() {
        List<UniraResponseEntityOption> options = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("options")) {
            options.add(new UniraResponseEntityOption(e.getAsJsonObject()));
        }
        return options;
    }
}
