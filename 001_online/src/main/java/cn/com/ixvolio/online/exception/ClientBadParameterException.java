/*
 * Business exception for a rejected API parameter, optionally carrying a numeric code.
 */
package cn.com.ixvolio.online.exception;

/**
 * A bad API request parameter; errorCode is sent back as "ret".
 */
public class ClientBadParameterException extends BusinessException {

    /**
     * Boxed, so the one-argument constructor leaves it null and toString prints errorCode=null.
     */
    private Integer errorCode;

    public ClientBadParameterException(String err) {
        super(err);
    }

    public ClientBadParameterException(String err, int errorCode) {
        super(err);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ClientBadParameterException:{errorCode=" + errorCode + ",msg=" + getMessage() + "}";
    }
}
