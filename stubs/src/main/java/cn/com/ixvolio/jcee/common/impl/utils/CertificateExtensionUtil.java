// Stand-in for the outside jcee crypto SDK: key identifier (RFC 5280 4.2.1.2, method 1).
package cn.com.ixvolio.jcee.common.impl.utils;

import java.security.PublicKey;

import org.apache.commons.codec.digest.DigestUtils;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

public class CertificateExtensionUtil {

    /** SHA-1 of the subjectPublicKey BIT STRING contents. */
    public static byte[] getKeyIdentifier(PublicKey key) {
        return DigestUtils.sha1(SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes());
    }
}
