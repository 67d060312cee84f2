/*
 * Wraps a list of RaEntity in a property named template.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

public class RaEntityList {

	List<RaEntity> template;

	public List<RaEntity> getTemplate() {
		return template;
	}

	public void setTemplate(List<RaEntity> template) {
		this.template = template;
	}
}
