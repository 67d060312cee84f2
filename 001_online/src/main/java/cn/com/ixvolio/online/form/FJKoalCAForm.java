/*
 * Holds eight string settings (name, url, raNumber, appID, appKey, algorithm, certType and
 * validMonth) as a plain bean with one getter and one setter per field. No value is checked or
 * converted here, and each field stays null until its setter is called.
 */
package cn.com.ixvolio.online.form;

public class FJKoalCAForm {

    private String name;
    private String url;
    private String raNumber;
    private String appID;
    private String appKey;
    private String algorithm;
    private String certType;
    /**
     * validMonth is kept as text; a caller that needs a number must parse it itself.
     */
    private String validMonth;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRaNumber() {
        return raNumber;
    }

    public void setRaNumber(String raNumber) {
        this.raNumber = raNumber;
    }

    public String getValidMonth() {
        return validMonth;
    }

    public void setValidMonth(String validMonth) {
        this.validMonth = validMonth;
    }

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

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
}
