/*
 * Specialises the business exception so that getBusinessDesr always returns a fixed Chinese
 * notice, whatever message or cause the constructor received; getMessage still returns the given
 * message.
 */
package cn.com.ixvolio.online.exception;

public class ShecaEnvsnException extends BusinessException {

    @Override
    public String getBusinessDesr() {
        return "上海CA Envsn 已使用完，请联系管理员添加";
    }

    public ShecaEnvsnException() {
        super();
    }

    public ShecaEnvsnException(String err) {
        super(err);
    }

    public ShecaEnvsnException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
