// Stand-in for the outside jcee crypto SDK: message digest by OID (JDK).
package cn.com.ixvolio.jcee.common.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SparkMessageDigest {

    private final MessageDigest digest;

    private SparkMessageDigest(MessageDigest digest) {
        this.digest = digest;
    }

    /** The JDK knows digests by their OID too (1.3.14.3.2.26 is SHA-1). */
    public static SparkMessageDigest getInstance(String oid) throws NoSuchAlgorithmException {
        return new SparkMessageDigest(MessageDigest.getInstance(oid));
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    public byte[] digest() {
        return digest.digest();
    }
}
