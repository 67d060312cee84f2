package cn.com.ixvolio.online.sdk;

/**
 * One field of a registration: sent in apply and read from get/template. Gson reads and writes
 * the fields by name, so they keep the server's names (shortName such as "CN", "PNO",
 * "TelephoneNumber").
 */
public class RegProperty {
    private String name;
    private String label;
    private String value;
    private String shortName;

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
