package cn.com.ixvolio.netone.unixx.unira.sdk;

// Stand-in for the outside RA server client SDK (Unira): a registered client (certificate subscriber).
public class UniraResponseClient extends UniraResponse {
    private final String id;

    public UniraResponseClient(String id, String errorNo, String errorMessages) {
        super(errorNo, errorMessages);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
