package cn.com.ixvolio.online.helper;

import cn.com.ixvolio.online.entity.User;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class UserManager {

    /**
     * The logged-in User, or null when nobody is (no authentication, or the anonymous one).
     */
    public static User getCurrentUser() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth != null && auth.getPrincipal() instanceof User) {
            return (User) auth.getPrincipal();
        }
        return null;
    }
}
