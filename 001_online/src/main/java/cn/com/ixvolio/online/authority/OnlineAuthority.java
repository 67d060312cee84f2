/*
 * Immutable GrantedAuthority that wraps one role string; getAuthority and toString both return it
 * unchanged, so it prints as the bare role name.
 */
package cn.com.ixvolio.online.authority;

import org.springframework.security.core.GrantedAuthority;

/**
 * A role such as "ROLE_ADMIN" granted to a user.
 */
public class OnlineAuthority implements GrantedAuthority {

    private static final long serialVersionUID = 1L;

    private final String authority;

    public OnlineAuthority(String authority) {
        this.authority = authority;
    }

    @Override
    public String getAuthority() {
        return authority;
    }

    @Override
    public String toString() {
        return authority;
    }
}
