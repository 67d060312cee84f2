/*
 * Holds two integer switches for automatic payment and data auditing, both starting at 0, plus a
 * fixed name constant.
 */
package cn.com.ixvolio.online.entity;

/**
 * 自动审核数据实体类
 */
public class AutoAudit {

	/**
	 * Constant key text; nothing in this class reads it.
	 */
	public static final String SYS_NAME = "automatic_audit";
	private Integer payEnable = 0; //0支付审核不进行自动审核
	private Integer dataEnable = 0;// 0审核数据
	public Integer getPayEnable() {
		return payEnable;
	}
	public void setPayEnable(Integer payEnable) {
		this.payEnable = payEnable;
	}
	public Integer getDataEnable() {
		return dataEnable;
	}
	public void setDataEnable(Integer dataEnable) {
		this.dataEnable = dataEnable;
	}
	
}
