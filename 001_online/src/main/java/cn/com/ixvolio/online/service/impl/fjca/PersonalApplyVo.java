/*
 * Holds the string fields of a personal certificate application, among them the public key and the
 * holder's card type and number. It does no validation: each setter stores its argument as given,
 * null included.
 */
package cn.com.ixvolio.online.service.impl.fjca;

/**
 * Personal certificate application sent to FJCA as InputVo data. Gson writes the fields by name.
 */
public class PersonalApplyVo {

    private String algorithm;

    private String certType;

    private String month;

    private String userName;

    private String country;

    private String publicKey;

    private String cardType;

    private String cardNo;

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

    /**
     * Month has a setter but no getter, like country and cardNo, so nothing in this class reads
     * these three back once they are set.
     */
    public void setMonth(String month) {
        this.month = month;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
