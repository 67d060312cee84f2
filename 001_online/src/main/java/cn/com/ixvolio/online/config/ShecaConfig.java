/*
 * Carries the settings of a certificate authority service as plain strings: an RA number, the RA
 * certificate and its PIN, a communication certificate, the service URL and a validity period in
 * months. It has only getters and setters and, unlike FJCAConfig, does not extend CCAConfig.
 */
package cn.com.ixvolio.online.config;

public class ShecaConfig {
	private String raNumber;
	private String raCert;
	private String raCertPin;
	private String commnunicateCert;
	private String serviceUrl;
	/**
	 * Stored as text, like CCAConfig's validMonth, so the code that reads it must do any numeric
	 * parsing.
	 */
	private String validMonth;
	
	
	public String getValidMonth() {
		return validMonth;
	}
	public void setValidMonth(String validMonth) {
		this.validMonth = validMonth;
	}
	public String getRaNumber() {
		return raNumber;
	}
	public void setRaNumber(String raNumber) {
		this.raNumber = raNumber;
	}
	public String getRaCert() {
		return raCert;
	}
	public void setRaCert(String raCert) {
		this.raCert = raCert;
	}
	public String getRaCertPin() {
		return raCertPin;
	}
	public void setRaCertPin(String raCertPin) {
		this.raCertPin = raCertPin;
	}
	public String getCommnunicateCert() {
		return commnunicateCert;
	}
	public void setCommnunicateCert(String commnunicateCert) {
		this.commnunicateCert = commnunicateCert;
	}
	public String getServiceUrl() {
		return serviceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

}
