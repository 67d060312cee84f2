/*
 * Bean for one selectable choice: display text, a value, and a default flag that starts false and
 * is read through isIs_default.
 */
package cn.com.ixvolio.online.entity;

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
