package cn.com.ixvolio.online.sdk.util;

public class DigestUtils {

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes.
     */
    public static String sha256Hex(String data) {
        return org.apache.commons.codec.digest.DigestUtils.sha256Hex(data);
    }
}
