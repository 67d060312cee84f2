package cn.com.ixvolio.online.entity;

import java.io.Serializable;

/**
 * Auditor menu entry. The String constructor lets ResourceList read an id array such as ["1","2"].
 */
public class Resource implements Serializable {
	private int id;//菜单ID
	private String name;//菜单名称
	private String url;//入口地址
	private String pattern;//受保护的地址范围
	private String icon;//图标

	public Resource(String id) {
		this.id = Integer.parseInt(id);
	}
	public Resource(int id, String name, String url, String pattern, String icon) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.pattern = pattern;
		this.icon = icon;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
}
