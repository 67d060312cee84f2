// Stand-in for the outside sign-in platform SDK: registration answer (ret 0 = registered).
package cn.com.ixvolio.spark.app.sdk.classified.entity;

public class Response {

    private final Integer ret;
    private final String openid;
    private final String msg;

    public Response(Integer ret, String openid, String msg) {
        this.ret = ret;
        this.openid = openid;
        this.msg = msg;
    }

    public Integer getRet() {
        return ret;
    }

    public String getOpenid() {
        return openid;
    }

    public String getMsg() {
        return msg;
    }
}
