/*
 * Talks to a CA through CCAClient on behalf of CertServiceProxy. It turns an application's
 * certificate properties into an X.500 subject string, or into a USubject plus user data, and
 * wraps the PKCS#10 request and a month-based validity to issue, renew or revoke certificates.
 * setConfig parses a JSON CCAConfig into the config field and marks the instance initialized.
 * Issue and renew take their validity length from that field, but take the service URL, app ID and
 * key from the template's RA JSON, parsed on each call. Issue and renew report through the
 * returned map, with signCert on success and ex on failure, while revoke throws instead.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.cca.ccaapi.unified.request.UCertificateRequest;
import cn.com.ixvolio.cca.ccaapi.unified.request.UIssueRequest;
import cn.com.ixvolio.cca.ccaapi.unified.request.URevokeRequest;
import cn.com.ixvolio.cca.ccaapi.unified.request.USubject;
import cn.com.ixvolio.cca.ccaapi.unified.request.USubjectPublicKey;
import cn.com.ixvolio.cca.ccaapi.unified.request.UUpdateRequest;
import cn.com.ixvolio.cca.ccaapi.unified.request.UUserData;
import cn.com.ixvolio.cca.ccaapi.unified.request.UValidity;
import cn.com.ixvolio.cca.ccaapi.unified.response.UBaseResponse;
import cn.com.ixvolio.cca.ccaapi.unified.response.UIssueResponse;
import cn.com.ixvolio.cca.ccasdk.CCAClient;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.online.config.CCAConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.helper.CoverTool;
import cn.com.ixvolio.online.mapper.TemplateMapper;
import cn.com.ixvolio.online.service.BaseService;
import cn.com.ixvolio.online.service.CommonCertService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CcaServiceImpl extends BaseService implements CommonCertService {

    private Logger logger = Logger.getLogger(CcaServiceImpl.class);

    /**
     * Set by setConfig, and issue and renew read validMonth from it, so setConfig must have run
     * before either is called.
     */
    private CCAConfig config = null;

    private final int USER_TYPE = 1; //个人用户
    private final int ENTERPRISE_TYPE = 2; // 企业用户

    /**
     * Stays true after the first setConfig, which makes CertServiceProxy skip reconfiguring this
     * instance.
     */
    private boolean initialized = false;

    @Autowired
    private TemplateMapper templateMapper;

    @Override
    public boolean isInit(){
        return  initialized;
    }

    @Override
    public void setConfig(String configString){
        Gson gson = new GsonBuilder().create();
        config = gson.fromJson(configString, CCAConfig.class);
        initialized = true;
    }

    /**
     * 根据证书申请信息,生成证书 DN
     * @param apply
     * @return
     */
    @Override
    public String genSubjectDn(Apply apply){
        // Only CN, TelephoneNumber, E, PNO and OU become RDNs, in list order, and other
        // properties, O included, are left out. C=CN is always appended last. For example,
        // CN=Alice, OU=Dept, O=Org yields CN=Alice,OU=Dept,C=CN.
        List<RegProperty> regPropertyList = apply.getCertPropertyList();

        X500NameBuilder x500NameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
        String shortName, value;
        for(RegProperty reg : regPropertyList){
            shortName = reg.getShortName();
            value = reg.getValue();
            logger.debug(shortName + "="+value);

            if("CN".equals(shortName)) {
                x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID(shortName), value);
            }
            else if ("TelephoneNumber".equals(shortName)) {
                //对手机号码进行处理
                if(apply.getTemplate().getCoverSwitch() == 1) {
                    // Masking rewrites the property in the application's own list, so the masked
                    // number stays in apply after this call.
                    reg.setValue(CoverTool.coverString(3, 4, value));
                }else {
                    reg.setValue(reg.getValue());
                }
                x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID(shortName), reg.getValue());
            }
            else if ("E".equals(shortName)) {
                x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID(shortName), value);
            }
            else if ("PNO".equals(shortName)) {
                // PNO has no RDN of its own and is emitted as an extra OU value.
                x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID("OU"), value);
            }
            else if ("OU".equals(shortName)) {
                x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID("OU"), value);
            }
        }
        x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID("C"), "CN");
        X500Name subject = x500NameBuilder.build();
        logger.debug("x500 subject: " + subject.toString());
        return subject.toString();
    }


    /**
     * 根据证书模板ID获取模板请求内容
     * @throws BusinessException
     * @return
     */
    @Override
    public List<RegProperty> getTemplateContent(String templateId) throws BusinessException{
        Template template = templateMapper.selectByPrimaryKey(templateId);
        if(null == template){
            throw new BusinessException("证书模板不存在");
        }
        List<RegProperty> regPropertyList = template.getRegPropertyList();
        // A template without its own property list falls back to getDefaultRegProperties inherited
        // from BaseService.
        return  regPropertyList == null? getDefaultRegProperties() : regPropertyList;
    }


    /**
     * 不做处理，直接返回 null
     * @param apply
     * @return
     */
    @Override
    public Map<String, String> apply(Apply apply) throws BusinessException {
        return null;
    }



    public USubjectPublicKey buildUSubjectPublicKey(String pkcs10) {
        USubjectPublicKey publicKey = new USubjectPublicKey();
        publicKey.setType("pkcs10");
        publicKey.setValue(pkcs10); //子体公钥信息字符串(PEM)
        return publicKey;
    }


    /**
     * notBefore is the current time and notAfter is validity calendar months later. For example, 12
     * gives exactly one year. A start on the 31st lands on the last day of a shorter month.
     */
    public UValidity buildUValidity(int validity) {
        UValidity uv = new UValidity();
        Calendar calendar = Calendar.getInstance();

        Date notBefore = calendar.getTime();
        uv.setNotBefore(notBefore);
        // A zero count gives equal start and end dates, and a negative count puts notAfter before
        // notBefore.
        calendar.add(Calendar.MONTH, validity);
        Date notAfter = calendar.getTime();
        uv.setNotAfter(notAfter);
        return uv;
    }

    /**
     * 证书签发
     * @param apply
     * @return
     * @throws BusinessException
     */
    @Override
    public Map<String, String> issue(Apply apply) throws BusinessException {
        Map<String,String> resultMap = new HashMap<>();
        Gson gson = new GsonBuilder().create();
        // This local config shadows the field. It supplies the service URL and credentials, while
        // the validity below still reads this.config.
        CCAConfig config = gson.fromJson(apply.getTemplate().getRa().getConfig(), CCAConfig.class);

        //生成证书请求
        //从申请信息中初始化主体信息
        List<RegProperty> regProperties = apply.getCertPropertyList();
        String shortName;
        String value;
        USubject userSubject = new USubject();
        UUserData userData = new UUserData();

        // The type is always USER_TYPE here, so the PNO check below always holds and PNO also
        // fills OU. When both PNO and OU are present, the one later in the list wins.
        userData.setType(USER_TYPE);  //个人用户

        for (RegProperty reg : regProperties) {
            shortName = reg.getShortName();
            value = reg.getValue();
            if ("CN".equals(shortName)) {
                userData.setName(value);
                userSubject.setCn(value);
            }
            else if ("TelephoneNumber".equals(shortName)) {
                userData.setPhone(value);
                userSubject.setTelephoneNumber(value);
            }
            else if ("E".equals(shortName)) {
                userData.setEmail(value);
                userSubject.setE(value);
            }
            else if ("PNO".equals(shortName)) {
                userData.setPaperNo(value);
                if (USER_TYPE == userData.getType()) {
                    userSubject.setOu(value);
                }
            }
            else if ("OU".equals(shortName)) {
                userSubject.setOu(value);
            }
            else if ("O".equals(shortName))
                userSubject.setO(value);
            else if ("STREET".equals(shortName)) {
                userSubject.setStreet(value);
                userData.setAddress(value);
            }
            else if ("ST".equals(shortName))
                userSubject.setSt(value);
            else if ("L".equals(shortName))
                userSubject.setL(value);
            else if ("C".equals(shortName))
                userSubject.setC(value);
            else
                logger.debug("ignore property: "+ shortName + " = " + value);
        }

        // validMonth must parse as an int, and a NumberFormatException here is outside the try, so
        // it reaches the caller instead of being stored under ex.
        UValidity validity = buildUValidity(Integer.parseInt(this.config.getValidMonth()));

        UCertificateRequest certificateRequest = new UCertificateRequest();
        certificateRequest.setSubject(userSubject);
        certificateRequest.setSubjectPublicKey(buildUSubjectPublicKey(apply.getP10()));
        certificateRequest.setValidity(validity);


        UIssueRequest issueRequest = new UIssueRequest();
        issueRequest.setTemplateId(apply.getTemplate().getRa().getRaId());
        issueRequest.setCertificateRequest(certificateRequest);
        issueRequest.setUserData(userData);
        logger.debug(issueRequest.toString());
        //创建证书
        CCAClient client = new CCAClient(config.getServiceUrl());
        client.init(config.getAppID(), config.getAppKey());
        UIssueResponse issueResponse;
        // Any failure of the call is logged and returned as ex with no signCert, which makes
        // issueApply skip its database update.
        try {
            issueResponse = client.issueCertificate(issueRequest);
            // A non-zero ret is reported under "ex" with the code, as in renew.
            if (0 != issueResponse.getRet()) {
                throw new Exception("签发证书失败！code:" + issueResponse.getRet());
            }
            resultMap.put("signCert", issueResponse.getSigningCertificate());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            resultMap.put("ex", e.getMessage());
        }
        return resultMap;
    }

    /**
     * 证书更新
     * @param apply
     * @return
     */
    @Override
    public Map<String, String> renew(Apply apply) {
        Map<String, String> resultMap = new HashMap<>();
        // Renewal needs a new PKCS#10, and a blank one returns only ex without contacting the CA.
        if(StringUtils.isBlank(apply.getP10())){
            resultMap.put("ex", "证书请求 PKCS10 不能为空");
            return resultMap;
        }
        Gson gson = new GsonBuilder().create();
        CCAConfig config = gson.fromJson(apply.getTemplate().getRa().getConfig(), CCAConfig.class);
        String signingCertificate = apply.getCertificate();
        try {

            X509Certificate x509Certificate = CertificateConverter.fromBase64(CertUtil.pemToBase64String(signingCertificate));
            // The hex serial of the current certificate identifies which certificate to update;
            // for example, serial 255 becomes "ff".
            String serialNumber = x509Certificate.getSerialNumber().toString(16);//16进制序列号

            CCAClient client = new CCAClient(config.getServiceUrl());
            client.init(config.getAppID(), config.getAppKey());

            UValidity validity = buildUValidity(Integer.parseInt(this.config.getValidMonth()));
            //创建证书请求
            UCertificateRequest certificateRequest = new UCertificateRequest();
            // The update request carries no subject, only the new key and validity, and its user
            // data holds just the type.
            certificateRequest.setSubjectPublicKey(buildUSubjectPublicKey(apply.getP10()));
            certificateRequest.setValidity(validity);


            UUpdateRequest updateRequest = new UUpdateRequest();
            updateRequest.setTemplateId(apply.getTemplate().getRa().getRaId()); //模板id
            updateRequest.setSigningCertificateSerial(serialNumber);  //更新证书序列号
            updateRequest.setCertificateRequest(certificateRequest); //证书请求信息
            UUserData userData = new UUserData(); //用户更新信息
            userData.setType(USER_TYPE); //表示用户类型
            updateRequest.setUserData(userData);

            UIssueResponse updateResponse = client.updateCertificate(updateRequest);
            if (0 != updateResponse.getRet()) {
                throw new Exception("更新证书失败！code:" + updateResponse.getRet());
            }

            logger.debug("[ApiController-/renew] success. signCert=" + updateResponse.getSigningCertificate());
            resultMap.put("signCert", updateResponse.getSigningCertificate());
        } catch (Exception e) {
            logger.error("[ApiController-/renew] exception:" + e.getMessage(), e);
            resultMap.put("ex", e.getMessage());
        }
        return resultMap;
    }

    /**
     * "注销证书"
     * @param apply
     * @throws BusinessException
     */
    @Override
    public void revoke(Apply apply) throws BusinessException{
        Map<String,String> resultMap = new HashMap<>();

        Gson gson = new GsonBuilder().create();
        CCAConfig config = gson.fromJson(apply.getTemplate().getRa().getConfig(), CCAConfig.class);

        String signingCertificate = apply.getCertificate();

        try {
            // The certificate stored on the application is required, and a missing or unparsable
            // one fails inside the try and surfaces as BusinessException.
            X509Certificate x509Certificate =
                    CertificateConverter.fromBase64(CertUtil.pemToBase64String(signingCertificate));

            String serialNumber = x509Certificate.getSerialNumber().toString(16);//16进制序列号

            //撤销证书对象
            URevokeRequest revokeRequest = new URevokeRequest();
            revokeRequest.setTemplateId(apply.getTemplate().getRa().getRaId()); //模板id
            revokeRequest.setSigningCertificateSerial(serialNumber);
            //创建请求
            CCAClient client = new CCAClient(config.getServiceUrl());
            client.init(config.getAppID(), config.getAppKey());
            //提交请求
            UBaseResponse baseResponse = client.revokeCertificate(revokeRequest);
            // The exception built here carries no return code, so the resulting BusinessException
            // message holds only the failure text.
            if (0 != baseResponse.getRet()) {
                throw new Exception("注销证书失败！");
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            resultMap.put("ex", e.getMessage());
            // Unlike issue and renew, revoke signals failure by throwing, which lets revokeApply
            // skip its status change.
            throw new BusinessException(e.getMessage());
        }
    }
}
