/*
 * Wraps a list of Paytype under a fixed name constant; the list is null until it is set.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

public class PaytypeList {

	public static final String SYS_NAME = "pay_type";
	private List<Paytype> paytypeList;

	public List<Paytype> getPaytypeList() {
		return paytypeList;
	}

	public void setPaytypeList(List<Paytype> paytypeList) {
		this.paytypeList = paytypeList;
	}
	
}
