// Stand-in for the outside sign-in platform SDK: account registration, kept in memory. The openid is the
// one the stand-in OAuth login gives the same account.
package cn.com.ixvolio.spark.app.sdk.classified;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.ixvolio.spark.app.sdk.classified.entity.AuthUserpswd;
import cn.com.ixvolio.spark.app.sdk.classified.entity.Response;
import cn.com.ixvolio.spark.app.sdk.connect.api.OpenID;

public class SparkClient {

    /**
     * Registrations exist only in this JVM-wide static set and are lost on restart; a repeated
     * appId/username pair answers ret 1.
     */
    private static final Set<String> REGISTERED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public SparkClient(String url, String privateKey, String certificate) throws NullValueException {
        if (url == null || privateKey == null || certificate == null) {
            throw new NullValueException("url, privateKey and certificate are required");
        }
    }

    public Response registerUsername(AuthUserpswd user) throws NullValueException {
        if (user.getUsername() == null || user.getUsername().isEmpty()) {
            throw new NullValueException("username is required");
        }
        if (!REGISTERED.add(user.getAppId() + "/" + user.getUsername())) {
            return new Response(1, null, "username already exists");
        }
        return new Response(0, OpenID.openIdOf(user.getAppId(), user.getUsername()), "ok");
    }
}
