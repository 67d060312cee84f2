package cn.com.ixvolio.online.sdk;

/**
 * Plain reply {ret, msg}, filled by Gson by field name. ret is 0 on success.
 */
public class OnlineResponse {
    private Integer ret;
    private String msg;

    public Integer getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
