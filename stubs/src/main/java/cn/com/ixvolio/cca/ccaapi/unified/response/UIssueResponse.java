package cn.com.ixvolio.cca.ccaapi.unified.response;

// Stand-in for the outside CA server client SDK (CCA): response, see ccasdk.CCAClient.
public class UIssueResponse extends UBaseResponse {
    /** Bare Base64 DER. */
    private final String signingCertificate;

    public UIssueResponse(int ret, String signingCertificate) {
        super(ret);
        this.signingCertificate = signingCertificate;
    }

    public String getSigningCertificate() {
        return signingCertificate;
    }
}
