/*
 * Settings bean for the OAuth sign-in platform, read from and written as JSON. It holds the app id
 * and key, the OAuth and open-API addresses, the callback address and the platform id.
 */
package cn.com.ixvolio.online.entity;

/**
 * Sign-in platform (OAuth) settings, stored as JSON under sparkconfig.
 */
public class SparkConfig {
	private String appId;
	/**
	 * Spelled with a lowercase k, unlike appId, so its bean and JSON property name is appkey.
	 */
	private String appkey;
	private String oauth2;//OAuth地址
	private String openapi;//开放接口地址
	private String callback;//回调地址
	private String pid;//平台ID，短信验证码用

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	public String getOauth2() {
		return oauth2;
	}
	public void setOauth2(String oauth2) {
		this.oauth2 = oauth2;
	}
	public String getOpenapi() {
		return openapi;
	}
	public void setOpenapi(String openapi) {
		this.openapi = openapi;
	}
	public String getCallback() {
		return callback;
	}
	public void setCallback(String callback) {
		this.callback = callback;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
}
