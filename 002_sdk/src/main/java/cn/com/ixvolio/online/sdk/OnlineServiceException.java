/*
 * Checked exception that OnlineClient throws when a reply is empty or its ret is not 0.
 */
package cn.com.ixvolio.online.sdk;

public class OnlineServiceException extends Exception {
    public OnlineServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public OnlineServiceException(String message) {
        super(message);
    }
}
