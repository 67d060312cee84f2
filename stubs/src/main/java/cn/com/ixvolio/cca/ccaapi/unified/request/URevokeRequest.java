package cn.com.ixvolio.cca.ccaapi.unified.request;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class URevokeRequest {
    private String templateId;
    /** Lowercase hex serial of the certificate to revoke. */
    private String signingCertificateSerial;

    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public String getSigningCertificateSerial() { return signingCertificateSerial; }
    public void setSigningCertificateSerial(String signingCertificateSerial) { this.signingCertificateSerial = signingCertificateSerial; }
}
