/*
 * Gson fills this bean from the JSON reply of issue and renew, matching fields by name. ret 0
 * marks success and msg carries the error text otherwise, while signCert, encCert and encKey hold
 * the returned material as strings.
 */
package cn.com.ixvolio.online.sdk;

public class OnlineIssueResponse {
    private Integer ret;
    private String msg;
    private String signCert;
    private String encCert;
    private String encKey;

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getRet() {
        return ret;
    }

    public void setRet(Integer ret) {
        this.ret = ret;
    }
}
