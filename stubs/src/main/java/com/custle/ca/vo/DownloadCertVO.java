package com.custle.ca.vo;

// Stand-in for the outside CA SDK (Custle, SHECA): download request.
public class DownloadCertVO {
    /** "1" single, "2" dual certificate. */
    private String certType;
    private String envSn;

    public void setCertType(String certType) { this.certType = certType; }
    public String getEnvSn() { return envSn; }
    public void setEnvSn(String envSn) { this.envSn = envSn; }
}
