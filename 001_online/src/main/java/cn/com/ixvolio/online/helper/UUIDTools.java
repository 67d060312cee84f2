package cn.com.ixvolio.online.helper;

import java.util.UUID;

public class UUIDTools {

    /**
     * A random UUID as 32 hex characters, without dashes.
     */
    public static String generatorUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
