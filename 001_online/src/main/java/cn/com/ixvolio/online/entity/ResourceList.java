/*
 * Wraps a list of Resource in a property named authority, which starts null.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

public class ResourceList {

	List<Resource> authority;

    public List<Resource> getAuthority() {
        return authority;
    }

    public void setAuthority(List<Resource> authority) {
        this.authority = authority;
    }
}
