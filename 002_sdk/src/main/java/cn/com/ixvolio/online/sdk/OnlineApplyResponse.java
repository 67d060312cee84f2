package cn.com.ixvolio.online.sdk;

/**
 * Reply of register, filled by Gson by field name. applyId is what issue takes; extensions is a
 * JSON object as text.
 */
public class OnlineApplyResponse {
    private Integer ret;
    private String msg;
    private String applyId;
    private Integer status;
    private String algorithm;
    private String subject;
    private String extensions;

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

    public String getAlgorithm() {
        return algorithm;
    }

    public String getSubject() {
        return subject;
    }

    public String getExtensions() {
        return extensions;
    }
}
