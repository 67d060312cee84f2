/*
 * Defines an attribute-authentication failure whose constructor sets the message and the login
 * type together, so the login type is present from construction.
 */
package cn.com.ixvolio.online.exception;

public class VerifySignatureException extends AttrAuthException {

    private static final long serialVersionUID = 1L;

    public VerifySignatureException(String msg, String loginType) {
        super(msg);
        setLoginType(loginType);
    }
}
