/*
 * Named regular-expression entry: an integer id, a display name and the pattern text, which is
 * kept as a string and not compiled here.
 */
package cn.com.ixvolio.online.entity;

/**
 * Named regular expression for template fields.
 */
public class Validate {
	private Integer id;
	private String name;//名称
	private String regexp;//正则表达式

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRegexp() {
		return regexp;
	}
	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}
}
