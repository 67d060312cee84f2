package cn.com.ixvolio.online.sdk;

import java.util.List;

/**
 * Reply of get/template, filled by Gson by field name: the fields of the registration template.
 */
public class OnlineTemplateResponse {
    private Integer ret;
    private String msg;
    private String templateId;
    private List<RegProperty> template;

    public Integer getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getTemplateId() {
        return templateId;
    }

    public List<RegProperty> getTemplate() {
        return template;
    }
}
