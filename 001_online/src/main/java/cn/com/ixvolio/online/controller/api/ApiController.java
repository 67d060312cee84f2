/*
 * Exposes public JSON endpoints that take a certificate application through its life: reading a
 * template, sending a phone verification code, registering an application, issuing the certificate
 * from a PKCS#10 request, revoking it and renewing it. Each handler builds a map with a ret code
 * (0 on success) and usually a msg, which Spring writes as the response body. Register returns an
 * applyId that issue takes later, once the application has left the payment and audit states.
 * Revoke and renew instead find the application by the serial number of a certificate the client
 * sends. The template, user, apply and real-name services hold all persistent state; the
 * controller keeps none between requests.
 */
package cn.com.ixvolio.online.controller.api;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.exception.ClientBadParameterException;
import cn.com.ixvolio.online.form.api.IssueForm;
import cn.com.ixvolio.online.form.api.RegisterForm;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.helper.CoverTool;
import cn.com.ixvolio.online.helper.RandomValueStringGenerator;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.RealnameService;
import cn.com.ixvolio.online.service.TemplateService;
import cn.com.ixvolio.online.service.UserService;
import cn.com.ixvolio.online.service.impl.CertServiceProxy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * api 接口包
 * 对外提供证书申请和吊销接口
 */
@Controller
@RequestMapping("/api/v1")
public class ApiController extends AbstractAccount {

  private Logger logger = Logger.getLogger(ApiController.class);

  /**
   * These are the numeric ret codes placed in response maps. The business code is the catch-all
   * for exceptions in getTemplate, register and issue, and is also used for both failure cases of
   * revoke.
   */
  public static Integer ERROR_CODE_BUSINESS_EXCEPTION = 11000;

  public static Integer ERROR_CODE_TEMPLATEID_INVALID = 11001;
  public static Integer ERROR_CODE_NONCE_INVALID = 11002;
  public static Integer ERROR_CODE_TIME_INVALID = 11003;
  public static Integer ERROR_CODE_TIME_EXPIRED = 11004;
  public static Integer ERROR_CODE_WAIT_FOR_PAY = 11005;
  public static Integer ERROR_CODE_WAIT_FOR_AUDIT = 11006;
  public static Integer ERROR_CODE_CERTIFICATE_APPLIED = 11007;
  public static Integer ERROR_CODE_NO_DEFUALT_TEMPLATE = 11008;
  public static Integer ERROR_CODE_PKCS10_INVALID = 11009;
  public static Integer ERROR_CODE_APPLY_ID_INVALID = 11010;

  @Autowired
  private TemplateService templateService;

  @Autowired
  private ApplyService applyService;

  @Autowired
  private UserService userService;

  @Autowired
  private RealnameService realnameService;

  /**
   * 拉去证书模板信息
   *
   * @param request template id 模板id
   * @return
   */
  @ResponseBody
  @RequestMapping("/get/template")
  public Map<String, Object> getTemplate(
      HttpServletRequest request) {
    Map<String, Object> respMap = new HashMap<String, Object>();
    try {
      // The id is read straight from the request parameter. A blank value is raised as a
      // BusinessException so it lands in the same catch as service failures and yields ret 11000
      // with the message.
      String templateId = request.getParameter("templateId");
      logger.debug("[/get/template]-template id = " + templateId);
      if (StringUtils.isBlank(templateId)) {
        throw new BusinessException("template id must not be null.");
      }
      //证书服务，从此获取模板信息
      CertServiceProxy commonCertService = new CertServiceProxy(templateId);
      // A proxy is built per request for the given template, and the template's property list it
      // returns is sent back as is.
      respMap.put("ret", 0);
      respMap.put("templateId", templateId);
      respMap.put("template", commonCertService.getTemplateContent(templateId));

    } catch (BusinessException e) {
      logger.error("[APIController-get/template] " + e.getMessage(), e);
      respMap.put("ret", ERROR_CODE_BUSINESS_EXCEPTION);
      respMap.put("msg", e.getMessage());
    }
    return respMap;
  }

  /**
   * 注册功能，获取查验码
   */
  @ResponseBody
  @RequestMapping("/get/vcode")
  public Map<String, Object> getVCode(
      HttpServletRequest request) {
    Map<String, Object> respMap = new HashMap<String, Object>();
    String telephone = request.getParameter("telephone");
    logger.debug("phone number to verify: " + telephone);
    //拉取手机验证码
    boolean sendResult = realnameService.sendMsg(telephone);
    if (!sendResult) {
      logger.error("[APIController- /get/vcode] sendMsg  failure");
      respMap.put("ret", -1);
      respMap.put("msg", "sendMsg  failure");
    } else {
      respMap.put("ret", 0);
      respMap.put("msg", "ok");
    }
    return respMap;

  }


  /**
   * 实现证书中心终端和企业应用系统对接证书申请
   *
   * @param registerForm 申请表单
   * @return
   */
  @ResponseBody
  @RequestMapping("/register")
  public Map<String, Object> register(RegisterForm registerForm) {
    Map<String, Object> respMap = new HashMap<String, Object>();
    try {
      logger.debug("[ApiController-/register]" +
          registerForm.toString());

      // These fields come from the bound RegisterForm; applyInfo is a JSON array of properties
      // that is parsed further below.
      String templateId = registerForm.getTemplateId();
      String applyInfo = registerForm.getApplyInfo();
      String openid = registerForm.getOpenid();
      String descr =registerForm.getDescr();
      Template template = null;
      // A blank templateId selects the configured default template and adopts its id, while a
      // given id must name an existing template. Either miss returns at once with its own ret
      // code, before anything is stored.
      if (StringUtils.isBlank(templateId)) {
        template = templateService.getDefaultTemplate();
        if (template == null) {
          respMap.put("ret", ERROR_CODE_NO_DEFUALT_TEMPLATE);
          respMap.put("msg", "default templateId not config");
          return respMap;
        }
        templateId = template.getId();
      } else {
        template = templateService.selectTemplate(templateId);
        if (template == null) {
          respMap.put("ret", ERROR_CODE_TEMPLATEID_INVALID);
          respMap.put("msg", "templateId is invalid");
          return respMap;
        }
      }
      // The new application starts in the awaiting-payment state with a fresh UUID, a one-year
      // term and a price of 0.01. The issue endpoint refuses to deliver a certificate while the
      // application stays in that state.
      Apply apply = new Apply();
      apply.setId(UUIDTools.generatorUUID());
      apply.setStatus(ApplyService.APPLY_PAY);
      apply.setCreateDate(new Timestamp(System.currentTimeMillis()));
      apply.setTemplateId(templateId);
      apply.setDescr(descr);
      apply.setYearLimit(1);
      apply.setPrice(0.01);
      //和用户关联
      if (openid != null) {
        User user = userService.selectUserByOpenid(openid);
        if (user != null) {
          apply.setUserId(user.getId());
        } else {
          user = new User();
          user.setOpenid(openid);
          apply.setApplicant(user);
        }
      } else {
        User user = new User();
        apply.setApplicant(user);
      }

      // HTML escaping is off, so characters such as < or & in property values are kept as typed,
      // both when parsing applyInfo and when serialising the extensions map at the end.
      Gson gson = new GsonBuilder()
          .disableHtmlEscaping()
          .create();
      //申请表单属性
      List<RegProperty> applyRegPropertyList = gson.fromJson(applyInfo, new TypeToken<List<RegProperty>>() {
      }.getType());

      String identityCode = null;
      //自然人或单位的必要字段属性
      Map<String, RegProperty> requiredRegPropertyMap = new HashMap<String, RegProperty>();
      // 1:个人，2：单位
      if (template.getBusinessType() == 1) {
        // template is for person
        getRequiredParameter("CN", applyRegPropertyList, apply.getId(),
            requiredRegPropertyMap);
        identityCode = getRequiredParameter("PNO", applyRegPropertyList,
            apply.getId(), requiredRegPropertyMap);
        // With the template's cover switch at 1, the identity number is masked by CoverTool before
        // it goes into the extensions. The stored PNO property keeps its unmasked value, because
        // only the local string is replaced.
        if (template.getCoverSwitch() == 1) {
          identityCode = CoverTool.coverString(8, 6,
              identityCode);//证书证件号遮罩
        }
        String telephone = getRequiredParameter("TelephoneNumber", applyRegPropertyList,
            apply.getId(), requiredRegPropertyMap);
        // 个人证书须带发到该手机号的短信验证码
        if (!realnameService.verifyVCode(telephone, registerForm.getVcode())) {
          respMap.put("ret", ERROR_CODE_BUSINESS_EXCEPTION);
          respMap.put("msg", "vcode is invalid");
          return respMap;
        }
      } else if (template.getBusinessType() == 2) {
        // template is for organization
        getRequiredParameter("CN", applyRegPropertyList, apply.getId(),
            requiredRegPropertyMap);
        identityCode = getRequiredParameter("OU", applyRegPropertyList,
            apply.getId(), requiredRegPropertyMap);
        getRequiredParameter("C", applyRegPropertyList, apply.getId(),
            requiredRegPropertyMap);
      }
      if (logger.isDebugEnabled()) {
        for (String key : requiredRegPropertyMap.keySet()) {
          logger.debug("[APIController-register] key="+key+",value="+requiredRegPropertyMap.get(key));
        }
      }
      String caServiceName = template.getRa().getServiceName();
      logger.debug("[APIController-register] service name="+caServiceName);
      // For this RA service the submitted properties are not stored directly: the template's own
      // property list is fetched from the certificate service and filled from the required values
      // by adaptUnica. For any other service the client's list is kept as submitted.
      if ("unicaServiceImpl".equals(caServiceName)) {
        logger.debug("[APIController-register] unicaServiceImpl logic");
        //从认证中心获取证书模板信息
        CertServiceProxy commonCertService = new CertServiceProxy(templateId);

        List<RegProperty> templateRegPropertyList = commonCertService
            .getTemplateContent(template.getId());

        if (logger.isDebugEnabled()) {
          for (RegProperty property : templateRegPropertyList) {
            logger.debug("[APIController-templateRegPropertyList] shortName="+property.getShortName()+",value="+property.getValue());
          }
        }

        // adaptUnica fills and returns the same list object it receives, so logging
        // templateRegPropertyList below shows the final values.
        List<RegProperty> finalPropertyList = adaptUnica(apply.getId(),
            templateRegPropertyList, requiredRegPropertyMap);
        if (logger.isDebugEnabled()) {
          for (RegProperty property : templateRegPropertyList) {
            logger.debug("[APIController-finalPropertyList] shortName="+property.getShortName()+",value="+property.getValue());
          }
        }
        apply.setCertPropertyList(finalPropertyList);
        logger.debug("[APIController-register] setCertPropertyList done.");
      } else {
        logger.debug("[APIController-register] no unicaServiceImpl logic");
        apply.setCertPropertyList(apply.getId(),
            applyRegPropertyList);
      }

      apply.setTemplate(template);

      // When the RA has a CA root certificate configured, the key algorithm reported to the client
      // is that of the root's public key, for example RSA. Otherwise it is the template's own
      // algorithm setting.
      if (template.getRa().getCaRoot() != null) {
        X509Certificate x509Certificate = CertificateConverter.fromBase64(template.getRa().getCaRoot());
        apply.setAlgorithm(x509Certificate.getPublicKey().getAlgorithm());
      } else {
        apply.setAlgorithm(template.getAlgorithm());
      }

      // An 8-character random nonce is stored with the application. The application is inserted
      // before the subject DN is built, and the DN is computed from the RA service name and the
      // filled application.
      RandomValueStringGenerator randomGenerator = new RandomValueStringGenerator(
          8);
      String nonce = randomGenerator.generate();
      apply.setNonce(nonce);
      applyService.insertApply(apply);
      String subjectDN = applyService.getCertificateSubject(
          template.getRa().getServiceName(), apply);

      logger.debug("[APIController-register] create subject dn="+subjectDN);

      respMap.put("ret", 0);
      respMap.put("applyId", apply.getId());
      respMap.put("status", apply.getStatus());
      respMap.put("algorithm", apply.getAlgorithm());
      respMap.put("subject", subjectDN);
      respMap.put("msg", "ok");

      // The identity code, masked or not, is sent under that OID key inside a JSON string rather
      // than a nested object. It is null for business types other than 1 and 2.
      Map<String, String> extensions = new HashMap<String, String>();
      extensions.put("1.2.156.10260.4.1.1", identityCode);
      respMap.put("extensions", gson.toJson(extensions));

    } catch (Exception e) {
      // Any exception, including bad client parameters from getRequiredParameter, is reported as
      // ret 11000 with the exception's message.
      logger.error("[APIController-register] exception:" + e.getMessage(), e);
      respMap.put("ret", ERROR_CODE_BUSINESS_EXCEPTION);
      respMap.put("msg", e.getMessage());
    }
    return respMap;
  }

  /*
   * 根据字段属性名 获取对应字段属性值
   */
  private String getRequiredParameter(String shortName,
      List<RegProperty> applyRegProperties, String applyId,
      Map<String, RegProperty> regPropertyMap)
      throws ClientBadParameterException {
    // Only the first property whose shortName matches is used. The match is tagged with the
    // applyId and flag 1 and put in the map before the blank check, so a present but blank
    // property still lands in the map even though the call then throws. For example, PNO with a
    // value of only spaces throws "PNO must not be null or blank."
    String value = null;
    for (RegProperty regProperty : applyRegProperties) {
      if (shortName.equals(regProperty.getShortName())) {//根据字段名 获取字段属性
        value = regProperty.getValue();
        regProperty.setApplyId(applyId);
        regProperty.setFlag(1);
        regPropertyMap.put(regProperty.getShortName(), regProperty);
        break;
      }
    }
    if (StringUtils.isBlank(value)) {
      throw new ClientBadParameterException(shortName
          + " must not be null or blank.");
    }
    return value;
  }

  //在各个证书模板中，单位证书和个人证书可能具有相同字段set ,所以需要适配
  private List<RegProperty> adaptUnica(String applyId,
      List<RegProperty> templateRegProperties,
      Map<String, RegProperty> requiredRegPropertyMap) {
    // Each template property is tagged with the applyId and then filled in priority order. First,
    // a required property with the same shortName supplies its value. Otherwise s_name and
    // cert_alias copy CN. Otherwise a blank template value becomes UNITID, while a preset value is
    // kept. For example, template fields CN, s_name and a blank L give CN from the request, s_name
    // equal to that CN, and L set to UNITID.
    String DEFAULT_VALUE = "UNITID";
    for (RegProperty property : templateRegProperties) {
      property.setApplyId(applyId);

      // 依据shortname从 自然人证书中获取对应字段值
      RegProperty tmpProperty = requiredRegPropertyMap.get(property
          .getShortName());
      if (tmpProperty != null) {
        property.setValue(tmpProperty.getValue());
        continue;
      }
      // 名称类字段取CN的值
      if ("s_name".equals(property.getShortName())
          || "cert_alias".equals(property.getShortName())) {//shortName 变量名称
        tmpProperty = requiredRegPropertyMap.get("CN");
        property.setValue(tmpProperty.getValue());
      } else {
        if (StringUtils.isBlank(property.getValue())) {
          property.setValue(DEFAULT_VALUE);
        }
      }
    }
    return templateRegProperties;
  }

  /**
   * 实现证书中心证书颁发接口
   *
   * @param issueForm 证书颁发申请表单
   * @return
   */
  @RequestMapping("/issue")
  @ResponseBody
  public Object issue(IssueForm issueForm) {
    Map<String, Object> respMap = new HashMap<String, Object>();
    try {
      logger.debug("request parameters: " + issueForm.toString());
      // Form-level checks come first, and their failure returns the exception's own error code
      // rather than one of the constants above.
      issueForm.validateParameter();
    } catch (ClientBadParameterException e) {
      logger.error("bad parameter, " + e);
      respMap.put("msg", e.getMessage());
      respMap.put("ret", e.getErrorCode());
      return respMap;
    }

    String applyId = issueForm.getApplyId();
    //获取申请信息
    Apply apply = applyService.selectApplyById(applyId);
    if (apply == null) {
      respMap.put("msg", "apply id is invalid.");
      respMap.put("ret", ERROR_CODE_APPLY_ID_INVALID);
      return respMap;
    }

    // Status 1 means the certificates are already stored. A repeated call therefore returns the
    // saved signing certificate, encryption certificate and key without reissuing, and ignores any
    // new PKCS#10.
    if (apply.getStatus() == 1) {
      // already applied
      respMap.put("signCert", apply.getCertificate());
      respMap.put("msg", "成功获取证书");
      respMap.put("encCert", apply.getEncCertificate());
      respMap.put("encKey", apply.getEncKey());
      respMap.put("ret", 0);
      return respMap;
    } else if (ApplyService.APPLY_PAY.equals(apply.getStatus())) {
      logger.debug("[APIController-issue] serial number:" + applyId + "  等待付款");
      respMap.put("msg", "wait for  pay");
      respMap.put("ret", ERROR_CODE_WAIT_FOR_PAY);
      return respMap;
    } else if (ApplyService.APPLY.equals(apply.getStatus())) {
      logger.debug("[APIController-issue] serial number:" + applyId
          + " wait for  audit");
      respMap.put("msg", applyId + " wait for  audit");
      respMap.put("ret", ERROR_CODE_WAIT_FOR_AUDIT);
      return respMap;
    }

    String p10 = issueForm.getPkcs10();
    try {
      Map<String, String> map = new HashMap<String, String>();
      // The PKCS#10 is passed both in the map and on the application before the service issues. An
      // ex entry in the returned map marks failure and carries its message. On success, encCert
      // and encKey are returned only when an encryption certificate exists.
      map.put("p10", p10);
      apply.setP10(p10);//签名请求
      Map<String, String> certMap = applyService.issueApply(map, apply);
      if (certMap.get("ex") == null) {
        String signCert = certMap.get("signCert");
        String encCert = certMap.get("encCert");
        String encKey = certMap.get("encKey");
        logger.debug("[APIController-issue] sign certificate =" + signCert + ".");
        logger.debug("[APIController-issue] encrypt certificate =" + encCert + ".");
        respMap.put("signCert", signCert);
        if (encCert != null) {
          respMap.put("encCert", encCert);
          respMap.put("encKey", encKey);
        }
        respMap.put("msg", "成功获取证书");
        respMap.put("ret", 0);
      } else {
        respMap.put("msg", certMap.get("ex"));
        respMap.put("ret", ERROR_CODE_BUSINESS_EXCEPTION);
      }

    } catch (Exception e) {
      logger.error("[APIController-issue] " + e.getMessage(), e);
      respMap.put("ret", ERROR_CODE_BUSINESS_EXCEPTION);
      respMap.put("msg", e.getMessage());
    }
    return respMap;
  }


  /**
   * 实现证书中心注销接口
   *
   * @param clientcert 证书
   * @param request
   * @param response
   * @return
   */
  @RequestMapping("/revoke")
  @ResponseBody
  public Map<String, Object> revoke(
      @RequestParam(value = "clientcert", required = true) String clientcert,
      HttpServletRequest request, HttpServletResponse response) {
    Map<String, Object> respMap = new HashMap<String, Object>();
    try {
      // The client certificate may be PEM, so it is reduced to Base64 and parsed. Its serial
      // number in decimal form is the key for finding the application in the signed state.
      String b64Certificate = CertUtil.pemToBase64String(clientcert);//去除pem证书前、后缀。获取其base64编码
      X509Certificate certificate = cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter
          .fromBase64(b64Certificate);//转证书对象
      String serialNumber = certificate.getSerialNumber().toString();//证书序列号

      Map<String, Object> queryMap = new HashMap<String, Object>();
      queryMap.put("serialNumber", serialNumber);
      queryMap.put("status", ApplyService.APPLY_SIGNATRUE);
      Apply apply = applyService.selectApply(queryMap);//根据证书序列号，查询证书申请信息
      // When no signed application has that serial, the result is ret -1. Success returns ret 0
      // with no msg. An unparsable certificate maps to 11000 with a parse message, and a service
      // BusinessException maps to 11000 with a revoke message. Other exceptions are not caught
      // here.
      if (apply == null) {
        logger.error("apply==null");
        respMap.put("ret", -1);
        respMap.put("msg", "未查询到证书");
        return respMap;
      }
      //申请注销
      applyService.revokeApply(apply);
      respMap.put("ret", 0);

    } catch (CertificateException e) {
      respMap.put("ret", ERROR_CODE_BUSINESS_EXCEPTION);
      respMap.put("msg", "解析证书失败");
    } catch (BusinessException e) {
      respMap.put("ret", ERROR_CODE_BUSINESS_EXCEPTION);
      respMap.put("msg", "注销证书失败");
    }
    return respMap;
  }

  /**
   * api接口 证书延期接口
   *
   * @param clientcert 签名证书
   * @param validity   证书有效期(默认传一年1)
   * @param pkcs10     签名Pkcs10便于请求加签、
   * @return
   */
  @RequestMapping("/renew")
  @ResponseBody
  public Object renew(
      @RequestParam("clientcert") String clientcert,// 签名证书
      @RequestParam(value = "validity", required = false) String validity, // 证书有效期
      @RequestParam(value = "pkcs10", required = false) String pkcs10) {//签名pkcs10
    Map<String, Object> respMap = new HashMap<String, Object>();
    try {
      logger.debug("[ApiController-/renew] clientcert-->>" + clientcert);
      logger.debug("[ApiController-/renew] pkcs10-->>" + pkcs10);
      if (StringUtils.isBlank(clientcert)) {
        respMap.put("ret", -1);
        respMap.put("msg", "签名证书不能为空，且必须是Base64编码");
        return respMap;
      }
      // The certificate is normalised to Base64, and it is that form, not the client's original
      // text, that is later stored as the application's certificate.
      clientcert = CertUtil.pemToBase64String(clientcert);
      X509Certificate certificate = cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter.fromBase64(clientcert);
      String serialNumber = certificate.getSerialNumber().toString();
      // When a delay deadline is configured, renewal is allowed only until that many days after
      // the certificate's notAfter. For example, a notAfter on the 1st with a deadline of 30 is
      // rejected once the 31st has passed. Without a configured deadline there is no time limit
      // here.
      if (GlobalConfig.getInstance().getDelayDeadline() != null) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(certificate.getNotAfter());
        calendar.add(Calendar.DATE, GlobalConfig.getInstance().getDelayDeadline().getDeadline());
        if(calendar.getTime().before(new Date())) {
          respMap.put("ret", -1);
          respMap.put("msg", "证书已经超出延期期限");
          return respMap;
        }
      }
      // Two queries run on the serial number: applyList holds applications in any state other than
      // signed, and certList holds those in the signed state.
      Map<String, Object> queryMap = new HashMap<String, Object>();
      queryMap.put("serialNumber", serialNumber);
      queryMap.put("notstatus", ApplyService.APPLY_SIGNATRUE);
      List<Apply> applyList = applyService.selectApplys(queryMap);
      queryMap = new HashMap<String, Object>();
      queryMap.put("serialNumber", serialNumber);
      queryMap.put("status", ApplyService.APPLY_SIGNATRUE);
      List<Apply> certList = applyService.selectApplys(queryMap);
      Apply apply = null;
      // With no open application and exactly one signed one, a renewal starts: that record is
      // switched to the delay state with a new creation time, a one-year term and price 0, then
      // passed to delayApply. With exactly one open and one signed application, the open one is
      // resumed. Any other pair of counts leaves apply null, which is reported with the
      // past-deadline message.
      if(applyList.size()==0 && certList.size()==1) {
        apply  = certList.get(0);
        apply.setStatus(ApplyService.APPLY_DELAY);
        apply.setCreateDate(new Timestamp(System.currentTimeMillis()));
        apply.setYearLimit(Integer.parseInt("1"));
        apply.setPrice(Double.parseDouble("0"));
        applyService.delayApply(apply);
      }else if(applyList.size()==1 && certList.size()==1){
        apply = applyList.get(0);
      }
      if (apply == null) {
        logger.error("[ApiController-renew] apply==null");
        respMap.put("ret", -1);
        respMap.put("msg", "证书已经超出延期期限");
        return respMap;
      }
      // Only the delay-sign status goes on to renewApply, with the certificate and the optional
      // PKCS#10. The delay status means the renewal still awaits audit, and any other status is
      // echoed back in msg. A record just switched above reaches renewApply here only if
      // delayApply moved its status to delay-sign.
      if (ApplyService.APPLY_DELAY_SIGN.equals(apply.getStatus())) {
        apply.setCertificate(clientcert);//签名证书
        apply.setP10(pkcs10);
        Map<String, String> certMap = applyService.renewApply(apply);
        if (certMap.get("ex") == null) {
          String signCert = certMap.get("signCert");
          String encCert = certMap.get("encCert");
          String encKey = certMap.get("encKey");
          respMap.put("signCert", signCert);
          if (encCert != null) {
            respMap.put("encCert", encCert);
            respMap.put("encKey", encKey);
          }
          logger.debug("signCert>>>" + signCert);
          logger.debug("encCert>>>" + encCert);
          respMap.put("msg", "成功获取证书");
          respMap.put("ret", 0);
        } else {
          logger.error("ex>>>" + certMap.get("ex"));
          respMap.put("msg", certMap.get("ex"));
          respMap.put("ret", -1);
        }
      } else if (ApplyService.APPLY_DELAY.equals(apply.getStatus())) {
        logger.error("证书延期 ex>>>等待审核");
        respMap.put("msg", "等待审核");
        respMap.put("ret", -1);
      }else {
        logger.error("apply status="+apply.getStatus());
        respMap.put("ret", -1);
        respMap.put("msg", "apply status=" + apply.getStatus());
      }
    } catch (Exception e) {
      // Every failure in renew, including certificate parse errors and exceptions from the
      // services, gives ret -1 with the exception message.
      logger.error(e.getMessage(), e);
      respMap.put("ret", -1);
      respMap.put("msg", e.getMessage());
    }

    return respMap;
  }
}
