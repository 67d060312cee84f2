// Stand-in for the outside sign-in platform SDK: OAuth2 on this machine. The authorize URL leads straight
// back to redirect_URI with a code that names the account (request parameter "account", default "user").
package cn.com.ixvolio.spark.app.sdk.connect.oauth;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;

import cn.com.ixvolio.spark.app.sdk.connect.api.OpenID;
import cn.com.ixvolio.spark.app.sdk.connect.javabeans.AccessToken;
import cn.com.ixvolio.spark.app.sdk.connect.utils.SparkConnectConfig;

public class Oauth {

    public String getAuthorizeURL(HttpServletRequest request) {
        String account = request.getParameter("account");
        if (account == null || account.isEmpty()) {
            account = "user";
        }
        String redirect = SparkConnectConfig.getValue("redirect_URI");
        if (redirect == null || redirect.isEmpty()) {
            redirect = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                    + request.getContextPath() + "/callback.do";
        }
        String code = Base64.encodeBase64URLSafeString(account.getBytes(StandardCharsets.UTF_8));
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
    }

    /** The token is the code itself; a missing or unreadable code gives the empty token. */
    public AccessToken getAccessTokenByRequest(HttpServletRequest request) {
        String code = request.getParameter("code");
        if (code == null || OpenID.accountOf(code) == null) {
            return new AccessToken("", 0L);
        }
        return new AccessToken(code, 7200L);
    }
}
