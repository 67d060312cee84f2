package cn.com.ixvolio.cca.ccaapi.unified.request;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class USubject {
    private String cn;
    private String telephoneNumber;
    private String e;
    private String ou;
    private String o;
    private String street;
    private String st;
    private String l;
    private String c;

    public String getCn() { return cn; }
    public void setCn(String cn) { this.cn = cn; }
    public String getTelephoneNumber() { return telephoneNumber; }
    public void setTelephoneNumber(String telephoneNumber) { this.telephoneNumber = telephoneNumber; }
    public String getE() { return e; }
    public void setE(String e) { this.e = e; }
    public String getOu() { return ou; }
    public void setOu(String ou) { this.ou = ou; }
    public String getO() { return o; }
    public void setO(String o) { this.o = o; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getSt() { return st; }
    public void setSt(String st) { this.st = st; }
    public String getL() { return l; }
    public void setL(String l) { this.l = l; }
    public String getC() { return c; }
    public void setC(String c) { this.c = c; }
}
