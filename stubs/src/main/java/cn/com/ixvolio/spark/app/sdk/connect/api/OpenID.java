// Stand-in for the outside sign-in platform SDK: openid of a token, derived from app_ID and the account.
package cn.com.ixvolio.spark.app.sdk.connect.api;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import cn.com.ixvolio.spark.app.sdk.connect.utils.SparkConnectConfig;

public class OpenID {

    private final String openId;

    public OpenID(String accessToken) {
        String account = accountOf(accessToken);
        openId = account == null ? null : openIdOf(SparkConnectConfig.getValue("app_ID"), account);
    }

    public String getUserOpenID() {
        return openId;
    }

    /** Account named by a stand-in code/token, or null. */
    public static String accountOf(String token) {
        if (token == null || token.isEmpty() || !Base64.isBase64(token)) {
            return null;
        }
        String account = new String(Base64.decodeBase64(token), StandardCharsets.UTF_8);
        return account.isEmpty() ? null : account;
    }

    /** Same account and app, same openid (32 hex). */
    public static String openIdOf(String appId, String account) {
        return DigestUtils.md5Hex(appId + "/" + account);
    }
}
