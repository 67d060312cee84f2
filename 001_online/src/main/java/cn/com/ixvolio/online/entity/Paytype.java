package cn.com.ixvolio.online.entity;

/**
 * One offline payment type, stored inside PaytypeList.
 */
public class Paytype {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
