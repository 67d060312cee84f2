package com.custle.ca.vo.retruninfo;

/**
 * Stand-in for the outside CA SDK (Custle, SHECA): result of apply, download and renew.
 * returnCode 0 is success. Certificates are bare Base64 DER; for a dual SM2 certificate the
 * encryption key comes as Base64 parts: public X and Y, the private key under an SM4 session key,
 * and that session key SM2-encrypted to the signing key (X1 || Y1 || hash || length || cipher).
 */
public class CertAndKeyInfo {
    private int returnCode;
    private String errorMsg;
    private String signCert;
    private String encCert;
    private String encKey;
    private String encPulicKeyX;
    private String encPulicKeyY;
    private String encSessionKey;
    private String encPrivateKey;

    public int getReturnCode() { return returnCode; }
    public void setReturnCode(int returnCode) { this.returnCode = returnCode; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getSignCert() { return signCert; }
    public void setSignCert(String signCert) { this.signCert = signCert; }
    public String getEncCert() { return encCert; }
    public void setEncCert(String encCert) { this.encCert = encCert; }
    public String getEncKey() { return encKey; }
    public void setEncKey(String encKey) { this.encKey = encKey; }
    public String getEncPulicKeyX() { return encPulicKeyX; }
    public void setEncPulicKeyX(String encPulicKeyX) { this.encPulicKeyX = encPulicKeyX; }
    public String getEncPulicKeyY() { return encPulicKeyY; }
    public void setEncPulicKeyY(String encPulicKeyY) { this.encPulicKeyY = encPulicKeyY; }
    public String getEncSessionKey() { return encSessionKey; }
    public void setEncSessionKey(String encSessionKey) { this.encSessionKey = encSessionKey; }
    public String getEncPrivateKey() { return encPrivateKey; }
    public void setEncPrivateKey(String encPrivateKey) { this.encPrivateKey = encPrivateKey; }
}
