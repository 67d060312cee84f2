// Stand-in for the outside jcee crypto SDK: subject/issuer DN as "C=CN,O=org,CN=name" (no space after commas).
package cn.com.ixvolio.jcee.common.sdk.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;

public class CertificateStandardizedUtil {

    public static String getSubject(String base64Cert) throws CertificateException {
        return getSubject(CertificateConverter.fromBase64(base64Cert));
    }

    public static String getIssuer(String base64Cert) throws CertificateException {
        return toDN(CertificateConverter.fromBase64(base64Cert).getIssuerX500Principal());
    }

    public static String getSubject(X509Certificate x509) {
        return toDN(x509.getSubjectX500Principal());
    }

    private static String toDN(X500Principal principal) {
        return X500Name.getInstance(BCStyle.INSTANCE, principal.getEncoded()).toString();
    }
}
