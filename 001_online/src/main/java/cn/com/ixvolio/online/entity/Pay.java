/*
 * Serializable bean holding a payment switch that starts at 0, a partner string, a private key
 * string and a callback base path, plus a fixed name constant.
 */
package cn.com.ixvolio.online.entity;

import java.io.Serializable;

public class Pay implements Serializable {

	public static final String SYS_NAME = "alipay_config";
	private Integer enable = 0; // 0支付宝支付禁用
	private String partner;
    /**
     * Held as plain text and returned unchanged by its getter.
     */
    private String rsaPrivate ;
    private String callbackBasepath;
	public Integer getEnable() {
		return enable;
	}
	public void setEnable(Integer enable) {
		this.enable = enable;
	}
	public String getPartner() {
		return partner;
	}
	public void setPartner(String partner) {
		this.partner = partner;
	}
	public String getRsaPrivate() {
		return rsaPrivate;
	}
	public void setRsaPrivate(String rsaPrivate) {
		this.rsaPrivate = rsaPrivate;
	}
	public String getCallbackBasepath() {
		return callbackBasepath;
	}
	public void setCallbackBasepath(String callbackBasepath) {
		this.callbackBasepath = callbackBasepath;
	}
}
