package cn.com.ixvolio.netone.unixx.unira.sdk;

// Stand-in for the outside RA server client SDK (Unira): an issued certificate.
public class UniraResponseCrt extends UniraResponse {
    /** Bare Base64 DER. */
    private final String sigCertificate;

    public UniraResponseCrt(String sigCertificate, String errorNo, String errorMessages) {
        super(errorNo, errorMessages);
        this.sigCertificate = sigCertificate;
    }

    public String getSigCertificate() {
        return sigCertificate;
    }

    /** This RA issues signing certificates only: no encryption certificate or key. */
    public String getEncCertificate() {
        return null;
    }

    public String getEncKey() {
        return null;
    }
}
