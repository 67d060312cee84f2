/*
 * Defines a checked exception for business errors. Its description, returned by getBusinessDesr,
 * is by default just the exception message, and subclasses may override it.
 */
package cn.com.ixvolio.online.exception;

public class BusinessException extends Exception {

    public String getBusinessDesr() {
        return getMessage();
    }

    public BusinessException() {
        super();
    }

    public BusinessException(String err) {
        super(err);
    }

    public BusinessException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
