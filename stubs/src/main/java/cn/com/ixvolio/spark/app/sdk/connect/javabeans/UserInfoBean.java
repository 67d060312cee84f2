// Stand-in for the outside sign-in platform SDK: user info (no certificate on the stand-in platform).
package cn.com.ixvolio.spark.app.sdk.connect.javabeans;

public class UserInfoBean {

    private final String loginAccount;
    private final String certvalue;

    public UserInfoBean(String loginAccount, String certvalue) {
        this.loginAccount = loginAccount;
        this.certvalue = certvalue;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getCertvalue() {
        return certvalue;
    }
}
