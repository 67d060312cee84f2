/*
 * Contract for a pluggable certificate-authority backend. An implementation receives an RA config
 * string through setConfig and reports through isInit whether it is initialised. It builds subject
 * DNs, supplies registration templates, and handles apply, issue, renew and revoke for an Apply.
 * apply, issue and renew return String result maps, and the template and lifecycle calls declare
 * BusinessException. RegTemplate fixes thirteen business fields. Each row holds a field name, an
 * input type, a display label, and an X.500-style short attribute name such as CN, O or OU.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.exception.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 通用证书服务接口
 */
public interface CommonCertService {
    // 业务信息(固定模板)
    String[][] RegTemplate = new String[][]{
            {"telephone", "text", "电话", "TelephoneNumber"},
            {"paperType", "text", "证件类型", "PT"},
            {"paperNo", "text", "证件号", "PNO"},
            {"commonName", "text", "名称", "CN"},
            {"country", "text", "国家", "C"},
            {"province", "text", "省", "ST"},
            {"locality", "text", "市", "L"},
            {"orgName", "text", "组织", "O"},
            {"orgUnitName", "text", "组织机构", "OU"},
            {"email", "text", "电子邮件", "E"},
            {"address", "text", "地址", "STREET"},
            {"postalCode", "text", "邮编", "PostalCode"},
            {"fax", "text", "传真", "FAX"}

    };


    boolean isInit();

    /**
     * Takes the RA's config string.
     */
    void setConfig(String configString);

    /**
     * 生成subject dn
     */
    String genSubjectDn(Apply apply);

    /**
     * 获取通用证书模板
     */
    List<RegProperty> getTemplateContent(String templateId) throws BusinessException;

    /**
     * 申请接口
     */
    Map<String, String> apply(Apply apply) throws BusinessException;

    /**
     * 签发接口
     */
    Map<String, String> issue(Apply apply) throws BusinessException;

    /**
     * 更新接口
     */
    Map<String, String> renew(Apply apply) throws BusinessException;

    /**
     * 吊销接口
     */
    void revoke(Apply apply) throws BusinessException;
}
