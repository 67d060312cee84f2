/*
 * Plain holder for one selectable choice: its display text, its value and a default flag, with no
 * checks. The getter isIs_default follows the boolean getter pattern for the field is_default.
 */
package cn.com.ixvolio.online.sdk;

public class Option {
    private boolean is_default;
    private String showAs;
    private String value;

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public String getShowAs() {
        return showAs;
    }

    public void setShowAs(String showAs) {
        this.showAs = showAs;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
