/*
 * Keeps each apply-request field in a private field behind plain accessors, with no check, default
 * or conversion in any setter; fax, paperType, publicKeySource, isNewSubscriber and certAppType
 * have setters only.
 */
package com.custle.ca.vo;

import java.util.Date;

// Stand-in for the outside CA SDK (Custle, SHECA): apply request; the subject fields take String setters.
public class ApplyCertVO {
    private String commonName;
    private String country;
    private String province;
    private String locality;
    private String orgName;
    private String orgUnitName;
    private String email;
    private String address;
    private String postalCode;
    private String telephone;
    private String fax;
    private String paperType;
    private String paperNo;
    private String pkcs10;
    private String envSn;
    private int validMonth;
    private Date notBefore;
    /** "1" single, "2" dual certificate. */
    private String certType;
    private String publicKeySource;
    private boolean isNewSubscriber;
    private String certAppType;

    public String getCommonName() { return commonName; }
    public void setCommonName(String commonName) { this.commonName = commonName; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getLocality() { return locality; }
    public void setLocality(String locality) { this.locality = locality; }
    public String getOrgName() { return orgName; }
    public void setOrgName(String orgName) { this.orgName = orgName; }
    public String getOrgUnitName() { return orgUnitName; }
    public void setOrgUnitName(String orgUnitName) { this.orgUnitName = orgUnitName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public void setFax(String fax) { this.fax = fax; }
    public void setPaperType(String paperType) { this.paperType = paperType; }
    public String getPaperNo() { return paperNo; }
    public void setPaperNo(String paperNo) { this.paperNo = paperNo; }
    public String getPkcs10() { return pkcs10; }
    public void setPkcs10(String pkcs10) { this.pkcs10 = pkcs10; }
    public String getEnvSn() { return envSn; }
    public void setEnvSn(String envSn) { this.envSn = envSn; }
    public int getValidMonth() { return validMonth; }
    public void setValidMonth(int validMonth) { this.validMonth = validMonth; }
    public Date getNotBefore() { return notBefore; }
    public void setNotBefore(Date notBefore) { this.notBefore = notBefore; }
    public String getCertType() { return certType; }
    public void setCertType(String certType) { this.certType = certType; }
    public void setPublicKeySource(String publicKeySource) { this.publicKeySource = publicKeySource; }
    public void setIsNewSubscriber(boolean isNewSubscriber) { this.isNewSubscriber = isNewSubscriber; }
    public void setCertAppType(String certAppType) { this.certAppType = certAppType; }
}
