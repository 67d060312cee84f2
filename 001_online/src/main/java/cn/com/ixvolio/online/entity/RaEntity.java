/*
 * Bean for one registration-form field, filled by Jackson from the JSON array kept in Ra.template.
 * It carries display data (label, hint, value) and validation data (maxsize, regex, optional,
 * readonly). For select fields it also carries an optionList.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

/**
 * One field of an RA's registration form (JSON inside Ra.template).
 */
public class RaEntity {
	private String raId;//所属RA的ID
	private String type;//text或select
	private String name;
	private String label;
	private String value;
	private String shortname;//DN简称
	private String hint;
	/**
	 * Primitive int, so a field whose JSON has no maxsize keeps 0.
	 */
	private int maxsize;
	private String regex;
	/**
	 * readonly and optional are primitives, so they stay false when the JSON omits them.
	 */
	private boolean readonly;
	private boolean optional;
	/**
	 * Choices for a select field; null when the JSON gives none.
	 */
	private List<Option> optionList;

	public void setRaId(String raId) {
		this.raId = raId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public String getShortname() {
		return shortname;
	}
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public void setMaxsize(int maxsize) {
		this.maxsize = maxsize;
	}
	public String getRegex() {
		return regex;
	}
	public void setRegex(String regex) {
		this.regex = regex;
	}
	public boolean isReadonly() {
		return readonly;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	public boolean isOptional() {
		return optional;
	}
	public void setOptional(boolean optional) {
		this.optional = optional;
	}
	public List<Option> getOptionList() {
		return optionList;
	}
	public void setOptionList(List<Option> optionList) {
		this.optionList = optionList;
	}
}
