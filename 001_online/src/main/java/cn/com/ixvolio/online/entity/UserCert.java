/*
 * Display-only summary of an X.509 certificate: subject and issuer names, common name, decimal
 * serial number and the validity window.
 */
package cn.com.ixvolio.online.entity;

import java.util.Date;

/**
 * Certificate summary for display (RA operator and CA root); not stored.
 */
public class UserCert {
	private String subject;
	private String issuer;
	private String certCn;
	private String certSn;//十进制序列号
	private Date certNotBefore;
	private Date certNotAfter;

	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getCertCn() {
		return certCn;
	}
	public void setCertCn(String certCn) {
		this.certCn = certCn;
	}
	public String getCertSn() {
		return certSn;
	}
	public void setCertSn(String certSn) {
		this.certSn = certSn;
	}
	/**
	 * Stores the caller's Date reference as is, so later changes to that object show up here.
	 */
	public void setCertNotBefore(Date certNotBefore) {
		this.certNotBefore = certNotBefore;
	}
	public void setCertNotAfter(Date certNotAfter) {
		this.certNotAfter = certNotAfter;
	}
}
