// Stand-in for the outside jcee crypto SDK: certificate subject DN.
package cn.com.ixvolio.jcee.utils;

import java.security.cert.X509Certificate;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateStandardizedUtil;

public class CertificateUtil {

    public static String getSubject(X509Certificate x509) {
        return CertificateStandardizedUtil.getSubject(x509);
    }
}
