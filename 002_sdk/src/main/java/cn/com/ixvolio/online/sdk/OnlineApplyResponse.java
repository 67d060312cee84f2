package cn.com.ixvolio.online.sdk;

/**
 * Reply of register, filled by Gson by field name. applyId is what issue takes.
 */
public class OnlineApplyResponse {
    private Integer ret;
    private String msg;
    private String applyId;
    private Integer status;
    private String subject;

    public Integer getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getApplyId() {
        return applyId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }
}
