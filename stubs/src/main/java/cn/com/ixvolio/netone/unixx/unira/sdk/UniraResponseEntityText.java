package cn.com.ixvolio.netone.unixx.unira.sdk;

// Stand-in for the outside RA server client SDK (Unira): a text field of the registration form.
public class UniraResponseEntityText extends UniraResponseEntity {

    public UniraResponseEntityText(String rawMsg) {
        super(rawMsg);
    }

    public String getRegex() {
        return get("regex");
    }

    public int getMaxSize() {
        return json.has("maxSize") ? json.get("maxSize").getAsInt() : 0;
    }
}
