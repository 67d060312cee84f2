package cn.com.ixvolio.cca.ccaapi.unified.request;

// Stand-in for the outside CA server client SDK (CCA): request bean, see ccasdk.CCAClient.
public class UUserData {
    /** 1 personal, 2 enterprise. */
    private int type;
    private String name;
    private String phone;
    private String email;
    private String paperNo;
    private String address;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setName(String name) { this.name = name; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public void setPaperNo(String paperNo) { this.paperNo = paperNo; }
    public void setAddress(String address) { this.address = address; }
}
