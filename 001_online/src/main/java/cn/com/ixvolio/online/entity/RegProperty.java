/*
 * Bean for one form field, used two ways. It can be a stored row of an application, keyed by id
 * and linked to it by applyId. It can also be an entry in a template's JSON. Stored rows carry
 * type, name, label, value, DN short name, regexp and flag; the template JSON adds the select
 * choices and the readonly and optional switches.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

/**
 * One field of an application (stored) or of a template (JSON inside Template.template).
 * optionList, readonly and optional live only in that JSON.
 */
public class RegProperty {
	/**
	 * Boxed Integer, so a template entry with no id leaves it null instead of 0.
	 */
	private Integer id;//主键
	private String applyId;//所属申请ID
	private String type;//text、select或img
	private String name;//名称
	private String label;//显示名
	private String value;//值，img为Base64图片
	private String shortName;//DN简称，如CN
	private String regexp;//校验正则
	private Integer flag;//1证书属性,0用户属性
	/**
	 * Choices offered when type is select; null when the JSON has none.
	 */
	private List<Option> optionList;
	/**
	 * Primitive booleans, so a JSON entry that omits readonly or optional reads as false.
	 */
	private boolean readonly;
	private boolean optional;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getApplyId() {
		return applyId;
	}
	public void setApplyId(String applyId) {
		this.applyId = applyId;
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
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getRegexp() {
		return regexp;
	}
	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}
	public Integer getFlag() {
		return flag;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	public List<Option> getOptionList() {
		return optionList;
	}
	public void setOptionList(List<Option> optionList) {
		this.optionList = optionList;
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
}
