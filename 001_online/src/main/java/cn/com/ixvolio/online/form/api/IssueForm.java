/*
 * Carries the four string parameters of an issue request and checks them before use.
 * validateParameter tests applyId, pkcs10, nonce and time in that order and throws a
 * ClientBadParameterException carrying the matching ApiController error code at the first blank
 * one. It then rejects a time that is more than five minutes old. toString renders all four values
 * for logging.
 */
package cn.com.ixvolio.online.form.api;

import cn.com.ixvolio.online.controller.api.ApiController;
import cn.com.ixvolio.online.exception.ClientBadParameterException;

import org.apache.commons.lang.StringUtils;

public class IssueForm {

    private String nonce;

    private String time;

    private String pkcs10;

    private String applyId;

    /**
     * Only the first failing check is reported, so a request missing both applyId and time gets
     * the apply id error code.
     */
    public void validateParameter() throws ClientBadParameterException {
        if (StringUtils.isBlank(applyId)) {
            throw new ClientBadParameterException("apply id must not be null or blank.",
                    ApiController.ERROR_CODE_APPLY_ID_INVALID.intValue());
        }
        if (StringUtils.isBlank(pkcs10)) {
            throw new ClientBadParameterException("pkcs10 must not be null or blank.",
                    ApiController.ERROR_CODE_PKCS10_INVALID.intValue());
        }
        if (StringUtils.isBlank(nonce)) {
            throw new ClientBadParameterException("nonce must not be null or blank.",
                    ApiController.ERROR_CODE_NONCE_INVALID.intValue());
        }
        if (StringUtils.isBlank(time)) {
            throw new ClientBadParameterException("time must not be null or blank.",
                    ApiController.ERROR_CODE_TIME_INVALID.intValue());
        }
        long current = System.currentTimeMillis();
        // time must be epoch milliseconds written as decimal digits; any other text makes
        // Long.parseLong throw NumberFormatException, which is not a ClientBadParameterException.
        long age = current - Long.parseLong(time);
        // 300000 ms is five minutes. A time 300001 ms in the past fails, exactly 300000 ms passes,
        // and a time in the future gives a negative age and also passes.
        if (age > 300000) {
            throw new ClientBadParameterException("time expired.", ApiController.ERROR_CODE_TIME_EXPIRED.intValue());
        }

    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("IssueForm:{");
        builder.append("apply id =").append(applyId).append(",");
        builder.append("pkcs10  =").append(pkcs10).append(",");
        builder.append("nonce =").append(nonce).append(",");
        builder.append("time =").append(time).append("}");
        return builder.toString();
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPkcs10() {
        return pkcs10;
    }

    public void setPkcs10(String pkcs10) {
        this.pkcs10 = pkcs10;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

}
