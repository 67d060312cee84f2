// Stand-in for the outside sign-in platform SDK: user info (no certificate on the stand-in platform).
package cn.com.ixvolio.spark.app.sdk.connect.javabeans;

public class UserInfoBean {

    private final String loginAccount;

    public UserInfoBean(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getCertvalue() {
        return null;
    }
}
