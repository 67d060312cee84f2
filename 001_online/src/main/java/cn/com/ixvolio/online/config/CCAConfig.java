/*
 * Holds the settings of a certificate service as plain strings: endpoint URL, application id and
 * key, algorithm, certificate type and validity in months, exposed through getters and setters
 * with no validation.
 */
package cn.com.ixvolio.online.config;

public class CCAConfig {
	private String serviceUrl;
	private String appID;
	private String appKey;
	private String algorithm;
	private String certType;
	/**
	 * Kept as text, so any numeric check falls to the code that reads it.
	 */
	private String validMonth;
	
	
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public String getCertType() {
		return certType;
	}
	public void setCertType(String certType) {
		this.certType = certType;
	}
	
	public String getValidMonth() {
		return validMonth;
	}
	public void setValidMonth(String validMonth) {
		this.validMonth = validMonth;
	}
	public String getServiceUrl() {
		return serviceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}

}
