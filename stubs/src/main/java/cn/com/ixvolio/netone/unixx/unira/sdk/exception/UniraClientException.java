package cn.com.ixvolio.netone.unixx.unira.sdk.exception;

// Stand-in for the outside RA server client SDK (Unira): its checked failure.
public class UniraClientException extends Exception {

    public UniraClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
