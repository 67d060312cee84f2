// Stand-in for the outside jcee crypto SDK: message digest by OID or name (JDK; SM3 by the spongycastle provider).
package cn.com.ixvolio.jcee.common.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import cn.com.ixvolio.jcee.common.sdk.identifier.SparkAlgorithmIdentifier;

public class SparkMessageDigest {

    private final MessageDigest digest;

    private SparkMessageDigest(MessageDigest digest) {
        this.digest = digest;
    }

    public static SparkMessageDigest getInstance(String oidOrName) throws NoSuchAlgorithmException {
        String name = SparkAlgorithmIdentifier.getAlgorithmName(oidOrName);
        if (name == null) {
            name = oidOrName;
        }
        if ("SM3".equalsIgnoreCase(name)) {
            return new SparkMessageDigest(MessageDigest.getInstance("SM3", new BouncyCastleProvider()));
        }
        return new SparkMessageDigest(MessageDigest.getInstance(name));
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    public byte[] digest() {
        return digest.digest();
    }
}
