package com.custle.ca.vo;

// Stand-in for the outside CA SDK (Custle, SHECA): renew request.
public class RenewCertVO {
    /** Lowercase hex serial of the certificate to renew. */
    private String certSn;
    private String envSn;
    private String pkcs10;
    private String renewType;
    private String validityMonth;
    /** "1" single, "2" dual certificate. */
    private String certType;

    public String getCertSn() { return certSn; }
    public void setCertSn(String certSn) { this.certSn = certSn; }
    public String getEnvSn() { return envSn; }
    public void setEnvSn(String envSn) { this.envSn = envSn; }
    public String getPkcs10() { return pkcs10; }
    public void setPkcs10(String pkcs10) { this.pkcs10 = pkcs10; }
    public void setRenewType(String renewType) { this.renewType = renewType; }
    public String getValidityMonth() { return validityMonth; }
    public void setValidityMonth(String validityMonth) { this.validityMonth = validityMonth; }
    public String getCertType() { return certType; }
    public void setCertType(String certType) { this.certType = certType; }
}
