package cn.com.ixvolio.cca.ccaapi.unified.request;

import com.google.gson.Gson;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class UIssueRequest {
    private String templateId;
    private UCertificateRequest certificateRequest;
    private UUserData userData;

    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public UCertificateRequest getCertificateRequest() { return certificateRequest; }
    public void setCertificateRequest(UCertificateRequest certificateRequest) { this.certificateRequest = certificateRequest; }
    public void setUserData(UUserData userData) { this.userData = userData; }

    @Override
    public String toString() {
        return "UIssueRequest" + new Gson().toJson(this);
    }
}
