// Stand-in for the outside sign-in platform SDK: username/password registration request.
package cn.com.ixvolio.spark.app.sdk.classified.entity;

public class AuthUserpswd {

    private String appId;
    private String username;
    private byte[] password;
    private int passwordType;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * SparkClient never reads the password or its type, so any password registers.
     */
    public void setPassword(byte[] password, int type) {
        this.password = password;
        this.passwordType = type;
    }
}
