package cn.com.ixvolio.cca.ccaapi.unified.request;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class UUpdateRequest {
    private String templateId;
    /** Lowercase hex serial of the certificate to renew. */
    private String signingCertificateSerial;
    private UCertificateRequest certificateRequest;
    private UUserData userData;

    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public String getSigningCertificateSerial() { return signingCertificateSerial; }
    public void setSigningCertificateSerial(String signingCertificateSerial) { this.signingCertificateSerial = signingCertificateSerial; }
    public UCertificateRequest getCertificateRequest() { return certificateRequest; }
    public void setCertificateRequest(UCertificateRequest certificateRequest) { this.certificateRequest = certificateRequest; }
    public void setUserData(UUserData userData) { this.userData = userData; }
}
