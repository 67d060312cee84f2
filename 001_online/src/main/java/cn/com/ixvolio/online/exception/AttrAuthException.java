/*
 * Defines a Spring Security authentication exception that can also carry a login type. The message
 * goes to the superclass, and the login type starts as null until its setter is called.
 */
package cn.com.ixvolio.online.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * AttributeAuthentication Exception
 * 属性认证 Exception 父类
 */
public class AttrAuthException extends AuthenticationException {

    private String          loginType;

    private static final long serialVersionUID = 1L;

    public AttrAuthException(String msg) {
        super(msg);

    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

}
