// Stand-in for the outside jcee crypto SDK: certificate parsing, same as the sdk.utils converter.
package cn.com.ixvolio.jcee.common.impl.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateConverter {

    public static X509Certificate fromBase64(String base64) throws CertificateException {
        return cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter.fromBase64(base64);
    }
}
