package cn.com.ixvolio.online.entity;

import java.io.Serializable;

/**
 * Portal page texts. SYS_NAME is a fixed constant, separate from the per-instance sysName. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class PortalSetup implements Serializable{
	public static final String SYS_NAME = "uniraonline";
	private String sysName;
	private String pageTitle;
	private String pageHead;
	private String pageSubheading;
	private String logoText;
	private String copyright;
	private String icp;
	public String getCopyright() {
		return copyright;
	}


	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}


	public String getIcp() {
		return icp;
	}


	public void setIcp(String icp) {
		this.icp = icp;
	}


	public String getSysName() {
		return sysName;
	}
   
	public String getPageTitle() {
		return pageTitle;
	}
   
	public String getPageHead() {
		return pageHead;
	}
  
	public String getPageSubheading() {
		return pageSubheading;
	}
   
	public String getLogoText() {
		return logoText;
	}


	public void setSysName(String sysName) {
		this.sysName = sysName;
	}


	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}


	public void setPageHead(String pageHead) {
		this.pageHead = pageHead;
	}


	public void setPageSubheading(String pageSubheading) {
		this.pageSubheading = pageSubheading;
	}


	public void setLogoText(String logoText) {
		this.logoText = logoText;
	}

	
}
