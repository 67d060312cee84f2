package cn.com.ixvolio.cca.ccaapi.unified.request;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class USubjectPublicKey {
    /** "pkcs10": value is a PKCS#10 (PEM or Base64). */
    private String type;
    private String value;

    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
