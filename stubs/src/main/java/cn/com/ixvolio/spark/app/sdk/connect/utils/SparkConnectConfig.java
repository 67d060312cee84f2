// Stand-in for the outside sign-in platform SDK: connection settings (in memory).
package cn.com.ixvolio.spark.app.sdk.connect.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SparkConnectConfig {

    private static final Map<String, String> VALUES = new ConcurrentHashMap<String, String>();

    public static String getValue(String key) {
        return VALUES.get(key);
    }

    /** A null value removes the key. */
    public static void updateProperties(String key, String value) {
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }
}
