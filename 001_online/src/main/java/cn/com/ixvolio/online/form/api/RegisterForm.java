/*
 * Request bean bound from the register call's parameters: the chosen template, the filled-in
 * fields as JSON text, the caller's openid, a verification code and a description. Every value
 * arrives as a raw string; nothing here parses or validates it.
 */
package cn.com.ixvolio.online.form.api;

/**
 * Parameters of /api/v1/register. applyInfo is a JSON array of RegProperty.
 */
public class RegisterForm {

    private String templateId;

    private String applyInfo;

    private String openid;

    private String vcode;

    private String descr;

    @Override
    public String toString() {
        // Prints the fields in declaration order, each as "name =value" followed by a comma, and
        // closes with a brace. A null field appears as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("RegisterForm:{");
        builder.append("templateId =").append(templateId).append(",");
        builder.append("applyInfo =").append(applyInfo).append(",");
        builder.append("openid =").append(openid).append(",");
        builder.append("vcode =").append(vcode).append(",");
        builder.append("descr =").append(descr).append("}");
        return builder.toString();
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(String applyInfo) {
        this.applyInfo = applyInfo;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
