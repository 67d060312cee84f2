package cn.com.ixvolio.netone.unixx.unira.sdk;

// Stand-in for the outside RA server client SDK (Unira): outcome of a call, failed when an error number is set.
public class UniraResponse {
    private final String errorNo;
    private final String errorMessages;

    public UniraResponse(String errorNo, String errorMessages) {
        this.errorNo = errorNo;
        this.errorMessages = errorMessages;
    }

    public boolean isFailed() {
        return errorNo != null;
    }

    public String getErrorNo() {
        return errorNo;
    }

    public String getErrorMessages() {
        return errorMessages;
    }
}
