/*
 * Settings bean for the real-name check, read from and written as JSON. It holds an on/off flag
 * plus the service endpoint and the key and secret used to call it.
 */
package cn.com.ixvolio.online.entity;

/**
 * Real-name check service settings, stored as JSON under realname_service_config.
 */
public class RealnameConfig {
	/**
	 * Starts at 0, so stored JSON without an enable property leaves the check off.
	 */
	private Integer enable = 0;//0禁用
	private String appKey;
	private String appSecret;
	private String serviceUrl;

	public Integer getEnable() {
		return enable;
	}
	public void setEnable(Integer enable) {
		this.enable = enable;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAppSecret() {
		return appSecret;
	}
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
	public String getServiceUrl() {
		return serviceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
}
