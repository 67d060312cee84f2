/*
 * Manages certificate applications from creation to revocation. Creation and edits write the Apply
 * row together with its certificate and user properties. Issue, renew and revoke load the
 * application's template, build a CertServiceProxy for it, and let the resolved back end talk to
 * the CA. Issue and renew copy a returned signing certificate, converted to PEM, onto the
 * application, while revoke stores status 14 only after the back end returns without throwing. The
 * initial status of new and extended applications depends on the auto-audit settings in
 * GlobalConfig.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.helper.SpringContextHolder;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.mapper.ApplyMapper;
import cn.com.ixvolio.online.mapper.PropertyMapper;
import cn.com.ixvolio.online.mapper.TemplateMapper;
import cn.com.ixvolio.online.mapper.UserMapper;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.CommonCertService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ApplyServiceImpl implements ApplyService {

    private static Logger logger = Logger.getLogger(ApplyServiceImpl.class);

    @Autowired
    private ApplyMapper applyMapper;

    @Autowired
    private PropertyMapper propertyMapper;

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private TemplateMapper templateMapper;

    @Override
    public Apply selectApplyById(String id) {
        return applyMapper.selectApplyById(id);
    }


    @Override
    @Transactional
    public void auditApply(Apply apply) {
        applyMapper.updateApply(apply);
    }

    @Override
    @Transactional
    public Map<String, String> issueApply(Map<String, String> param, Apply apply) throws UniraClientException, IOException, BusinessException {
        Map<String, String> resultMap = new HashMap<>();

        // The template is loaded only to pass its id to the proxy, so a missing template makes
        // template.getId() throw before any CA call.
        Template template = templateMapper.selectByPrimaryKey(apply.getTemplateId());
        CertServiceProxy proxy = new CertServiceProxy(template.getId());
        resultMap = proxy.issue(apply);

        // The back ends signal failure by leaving signCert out and putting a message under "ex",
        // so the stored row changes only on success and the whole map, including "ex", goes back
        // to the caller.
        if(resultMap.get("signCert") != null){
            // The row is re-read by id, so the update writes the stored fields plus the new
            // certificate data rather than whatever the caller's object carries. encKey and
            // encCert are null when the back end returns none, as CcaServiceImpl's issue does.
            Apply storedApply = applyMapper.selectApplyById(apply.getId());
            storedApply.setStatus(APPLY_SIGNATRUE);
            storedApply.setCertificate(CertUtil.toPemString(resultMap.get("signCert")));
            storedApply.setEncKey(resultMap.get("encKey"));
            storedApply.setEncCertificate(resultMap.get("encCert"));
            applyMapper.updateApply(storedApply);
        }

        return resultMap;
    }

    /**
     * 新增申请
     * @param apply
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void insertApply(Apply apply){
        // When both switches are 1 the data check runs second and its status wins, and with no
        // auto-audit config the caller's status is kept.
        if(GlobalConfig.getInstance().getAutoAuditConfig() != null){
            if(GlobalConfig.getInstance().getAutoAuditConfig().getPayEnable() == 1) {
                apply.setStatus(APPLY);
            }
            if(GlobalConfig.getInstance().getAutoAuditConfig().getDataEnable() == 1){
                apply.setStatus(APPLY_AUDITED);
            }
        }
        // A nested applicant is saved as a new user with role 0, getting a fresh UUID if it has no
        // id. Its id is linked to the application before the application row is inserted.
        if(apply.getApplicant() != null){
            User u = apply.getApplicant();
            if(u.getId() == null){
                u.setId(UUIDTools.generatorUUID());
            }
            u.setRole(0);
            userMapper.insertUser(u);
            apply.setUserId(u.getId());
        }

        // The application row goes in before its properties. Certificate properties are always
        // batched, user properties only when the list is non-empty, and rollbackFor makes checked
        // exceptions roll everything back too.
        applyMapper.insertApply(apply);
        propertyMapper.batchProperty(apply.getCertPropertyList());

        if(apply.getUserPropertyList()!=null && apply.getUserPropertyList().size()>0) {
            propertyMapper.batchProperty(apply.getUserPropertyList());
        }
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void updateApply(Apply apply){
        applyMapper.updateApply(apply);

        // Certificate properties are updated unconditionally, while a null user property list is
        // skipped.
        propertyMapper.batchUpdateProperty(apply.getCertPropertyList());
        if(apply.getUserPropertyList() != null) {
            propertyMapper.batchUpdateProperty(apply.getUserPropertyList());
        }
    }

    @Override
    public void revokeApply(Apply apply) throws BusinessException {
        Template template = templateMapper.selectByPrimaryKey(apply.getTemplateId());
        CertServiceProxy proxy = new CertServiceProxy(template.getId());
        // revoke throws BusinessException on failure, so the status update below runs only after
        // the back end accepted the revocation.
        proxy.revoke(apply);

        apply.setStatus(14);
        applyMapper.updateApplyStatus(apply);
    }

    @Override
    @Transactional
    public Map<String, String> renewApply(Apply apply) throws UniraClientException, BusinessException, IOException {
        Map<String, String> resultMap = new HashMap<>();

        Template template = templateMapper.selectByPrimaryKey(apply.getTemplateId());
        CertServiceProxy proxy = new CertServiceProxy(template.getId());
        resultMap = proxy.renew(apply);
        // Unlike issueApply, this updates the caller's object itself, so every field it carries is
        // written, not just the certificate data.
        if(resultMap.get("signCert") != null) {
            apply.setStatus(APPLY_SIGNATRUE);
            apply.setCertificate(CertUtil.toPemString(resultMap.get("signCert")));
            apply.setEncKey(resultMap.get("encKey"));
            apply.setEncCertificate(resultMap.get("encCert"));
            applyMapper.updateApply(apply);
        }
        // The "ex" entry is logged at error level on every call, and it is null when renewal
        // succeeded.
        logger.error("renew ex:" + resultMap.get("ex")); // the result holds the encryption key: not logged
        return resultMap;
    }

    @Override
    public List<Apply> selectApplys(Map map){
        return applyMapper.selectApplys(map);

    }
    @Override
    public Apply selectApply(Map map) {
        return applyMapper.selectApply(map);
    }
    @Override
    public int countApplys(Map map){
        return applyMapper.countApplys(map);
    }
    @Override
    @Transactional
    public List<Apply> gencsr(Map map){
        // Both mapper calls share one transaction and one criteria map, so the list is read after
        // updateNone's changes.
        applyMapper.updateNone(map);
        return applyMapper.selectApplys(map);
    }

    /**
     * 延期申请：以新的ID复制原申请及其属性，生成一条新的申请
     * @param apply
     */
    @Override
    @Transactional
    public void delayApply(Apply apply){
        // The old id is recorded before setId replaces it, and reversing the order would make both
        // keys carry the new id.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("oldApplyId", apply.getId());

        //新申请的证书
        apply.setId(UUIDTools.generatorUUID());
        param.put("newApplyId", apply.getId());
        //判断是否开启免支付
        if(GlobalConfig.getInstance().getAutoAuditConfig() != null){
            // Without pay-free mode the copy keeps whatever status the passed object had.
            if(GlobalConfig.getInstance().getAutoAuditConfig().getPayEnable() == 1){
                apply.setStatus(APPLY_DELAY_SIGN);
            }
        }
        applyMapper.insertApply(apply);

        // batchInsert receives both ids so the old application's properties can be copied under
        // the new one, and it runs after the new row exists.
        propertyMapper.batchInsert(param);

    }

    @Override
    public RegProperty getRegProperty(Integer id) {
        return propertyMapper.selectByPrimaryKey(id);
    }

    /**
     * 获取证书主体名
     * @param caServiceImplName
     * @param apply
     * @return
     */
    @Override
    public String getCertificateSubject(String caServiceImplName, Apply apply) throws BusinessException {
        // The back end is chosen by bean name, and a null lookup becomes a BusinessException
        // before genSubjectDn is reached.
        CommonCertService certService = (CommonCertService)SpringContextHolder.getBean(caServiceImplName);
        if(certService == null){
            throw new BusinessException(" No bean definition ：" + caServiceImplName);
        }
        return certService.genSubjectDn(apply);
    }
}
