/*
 * Selects and prepares the CA back end for a template. The constructor loads the template through
 * the templateServiceImpl bean and requires it to have an RA with a service name. It fetches the
 * Spring bean of that name as a CommonCertService and gives it the RA's JSON config if the bean
 * reports itself uninitialized. Every interface method then forwards to that bean, and each failed
 * check in the constructor throws BusinessException, so no proxy exists without a resolved back
 * end.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.helper.SpringContextHolder;
import cn.com.ixvolio.online.service.CommonCertService;
import cn.com.ixvolio.online.service.TemplateService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CertServiceProxy implements CommonCertService {

    private Logger logger = Logger.getLogger(CertServiceProxy.class);

    /**
     * Assigned once in the constructor and never null once the constructor returns.
     */
    private CommonCertService certService;

    public CertServiceProxy(String templateId) throws BusinessException {
        TemplateService templateService = (TemplateService) SpringContextHolder.getBean("templateServiceImpl");
        Template template = templateService.selectTemplate(templateId);
        if(template == null){
            throw new BusinessException(" template is null with id: " + templateId);
        }
        if(template.getRa() == null){
            throw new BusinessException(" template ra is null");
        }
        if(template.getRa().getServiceName() == null){
            throw new BusinessException(" template.getRa().getClassName() is null ");
        }
        certService = (CommonCertService)SpringContextHolder.getBean(template.getRa().getServiceName());
        if(certService == null){
            throw new BusinessException(" No bean definition ："+template.getRa().getServiceName());
        }
        // Configuration happens only when the bean is still uninitialized, so later templates that
        // name the same bean do not replace the config it already holds.
        if(!certService.isInit()){
            certService.setConfig(template.getRa().getConfig());
        }
        logger.debug("init CertServiceProxy done.");
    }

    @Override
    public boolean isInit(){
        return certService.isInit();
    }

    @Override
    public void setConfig(String configString){
        certService.setConfig(configString);
    }

    @Override
    public String genSubjectDn(Apply apply){
        return certService.genSubjectDn(apply);
    }

    @Override
    public List<RegProperty> getTemplateContent(String templateId) throws BusinessException{
        return certService.getTemplateContent(templateId);
    }

    /**
     * 向CA申请证书
     * @param apply
     * @return
     * @throws BusinessException
     */
    @Override
    public Map<String, String> apply(Apply apply) throws BusinessException{
        return certService.apply(apply);
    }

    /**
     * 证书签发
     * @param apply
     * @return
     * @throws BusinessException
     */
    @Override
    public Map<String, String> issue(Apply apply) throws BusinessException{
        return certService.issue(apply);
    }

    /**
     * 证书更新
     * @param apply
     * @return
     * @throws BusinessException
     */
    @Override
    public Map<String, String> renew(Apply apply) throws BusinessException {

        return certService.renew(apply);
    }

    /**
     * "注销证书"
     * @param apply
     * @throws BusinessException
     */
    @Override
    public void revoke(Apply apply) throws BusinessException {
        certService.revoke(apply);
    }
}
