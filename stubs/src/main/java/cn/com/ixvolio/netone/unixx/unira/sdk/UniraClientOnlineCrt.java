package cn.com.ixvolio.netone.unixx.unira.sdk;

import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;

import java.security.GeneralSecurityException;
import java.util.Date;

import org.spongycastle.cert.X509CertificateHolder;

import standin.LocalCa;

/**
 * Stand-in for the outside RA server client SDK (Unira): certificate renewal. No network:
 * standin.LocalCa re-certifies the same subject and key with a new validity.
 */
public class UniraClientOnlineCrt {

    /** The URL only names the RA server this stands in for. */
    public UniraClientOnlineCrt(String serviceUrl) {
    }

    /** certificate: PEM or Base64; validity "Ny". Fails when the certificate is unknown or revoked. */
    public UniraResponseCrt renew(String certificate, String validity) throws UniraClientException {
        try {
            X509CertificateHolder old = LocalCa.readCertificate(certificate);
            Date now = new Date();
            X509CertificateHolder cert = LocalCa.renew(old.getSerialNumber(), null, now,
                    UniraClientOnlineClient.validityEnd(now, validity));
            if (cert == null) {
                return new UniraResponseCrt(null, "5", "certificate not found: " + old.getSerialNumber().toString(16));
            }
            return new UniraResponseCrt(LocalCa.toBase64(cert), null, null);
        } catch (GeneralSecurityException e) {
            throw new UniraClientException(e.getMessage(), e);
        }
    }
}
