package cn.com.ixvolio.online.sdk;

import java.util.List;

/**
 * One field of a registration: sent in apply and read from get/template. Gson reads and writes
 * the fields by name, so they keep the server's names (shortName such as "CN", "PNO",
 * "TelephoneNumber").
 */
public class RegProperty {
    private String name;
    private String type;
    private String label;
    private String value;
    private String shortName;
    private String regexp;
    private boolean readonly;
    private boolean optional;
    private List<Option> optionList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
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

    public String getRegexp() {
        return regexp;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isOptional() {
        return optional;
    }

    public List<Option> getOptionList() {
        return optionList;
    }
}
