package cn.com.ixvolio.online.entity;

/**
 * One settings row: a fixed id and the JSON text of its config object.
 */
public class Param {
	private String id;//参数ID，如alipay_config
	private String value;//JSON值

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
