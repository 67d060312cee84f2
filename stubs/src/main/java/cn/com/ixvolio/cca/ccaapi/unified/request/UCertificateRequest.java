package cn.com.ixvolio.cca.ccaapi.unified.request;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class UCertificateRequest {
    private USubject subject;
    private USubjectPublicKey subjectPublicKey;
    private UValidity validity;

    public USubject getSubject() { return subject; }
    public void setSubject(USubject subject) { this.subject = subject; }
    public USubjectPublicKey getSubjectPublicKey() { return subjectPublicKey; }
    public void setSubjectPublicKey(USubjectPublicKey subjectPublicKey) { this.subjectPublicKey = subjectPublicKey; }
    public UValidity getValidity() { return validity; }
    public void setValidity(UValidity validity) { this.validity = validity; }
}
