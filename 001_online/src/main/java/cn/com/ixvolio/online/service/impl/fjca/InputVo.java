package cn.com.ixvolio.online.service.impl.fjca;

/**
 * Request envelope of the FJCA endpoint. Gson writes the fields by name, so they keep the wire
 * spelling.
 */
public class InputVo {

    private String app_id;

    private String nonce;

    private String data_type;

    private String time;

    private Object data;

    private String signature;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
