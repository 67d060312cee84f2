// Stand-in for the outside sign-in platform SDK: user info of a token.
package cn.com.ixvolio.spark.app.sdk.connect.api.auth;

import cn.com.ixvolio.spark.app.sdk.connect.api.OpenID;
import cn.com.ixvolio.spark.app.sdk.connect.javabeans.UserInfoBean;

public class UserInfo {

    private final UserInfoBean bean;

    public UserInfo(String accessToken, String openId) {
        bean = new UserInfoBean(OpenID.accountOf(accessToken));
    }

    public UserInfoBean getUserInfo() {
        return bean;
    }
}
