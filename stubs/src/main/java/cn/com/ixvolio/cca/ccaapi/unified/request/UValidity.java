package cn.com.ixvolio.cca.ccaapi.unified.request;

import java.util.Date;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class UValidity {
    private Date notBefore;
    private Date notAfter;

    public Date getNotBefore() { return notBefore; }
    public void setNotBefore(Date notBefore) { this.notBefore = notBefore; }
    public Date getNotAfter() { return notAfter; }
    public void setNotAfter(Date notAfter) { this.notAfter = notAfter; }
}
