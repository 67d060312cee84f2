/*
 * Its template property lets Template parse a wrapped JSON array into RegProperty objects.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

public class RegPropertyList {

	List<RegProperty> template;

	public List<RegProperty> getTemplate() {
		return template;
	}

	public void setTemplate(List<RegProperty> template) {
		this.template = template;
	}
}
