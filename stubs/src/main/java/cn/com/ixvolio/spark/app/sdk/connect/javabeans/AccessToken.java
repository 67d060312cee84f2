// Stand-in for the outside sign-in platform SDK: access token ("" means none).
package cn.com.ixvolio.spark.app.sdk.connect.javabeans;

public class AccessToken {

    private final String accessToken;
    private final long expireIn;

    public AccessToken(String accessToken, long expireIn) {
        this.accessToken = accessToken;
        this.expireIn = expireIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpireIn() {
        return expireIn;
    }
}
