/*
 * Settings bean for calling the sign-in platform during batch registration. It holds an enable
 * flag, the endpoint URL, and a private key with its certificate.
 */
package cn.com.ixvolio.online.entity;

/**
 * Sign-in platform credentials for batch user registration, stored as JSON under
 * spark_platform_config.
 */
public class SparkPlatform {
	/**
	 * Starts at 0, so JSON without enable keeps the feature off.
	 */
	private Integer enable = 0;//0禁用
	private String url;
	private String privateKey;
	private String certificate;

	public Integer getEnable() {
		return enable;
	}
	public void setEnable(Integer enable) {
		this.enable = enable;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
}
