/*
 * Serves JSON endpoints through which a client, identified by an openid, obtains, revokes and
 * renews certificates. Every reply is a map with "ret" set to 0 on success or -1 on failure, plus
 * "msg". gencsr lists the user's applications that are not in APPLY_SIGNATRUE, each with the
 * subject DN, nonce, alias and algorithm it needs to build a PKCS#10 request. gencsr also returns
 * a reqtime. issue then takes that request together with the nonce and the reqtime and returns the
 * signing certificate, plus the encryption certificate and key when there are any. revoke and
 * renew both take the client certificate. They match its serial number against issued
 * applications, and revoke first checks it against the user's stored certificate.
 */
package cn.com.ixvolio.online.controller;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.helper.RandomValueStringGenerator;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.UserService;
import cn.com.ixvolio.online.service.impl.CertServiceProxy;

import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UniServiceController {
    private static Logger logger = Logger.getLogger(UniServiceController.class);
    @Autowired
    private ApplyService applyService;
    
    @Autowired
    private UserService userService;
    
    /**
     * Produces the 16-character nonce handed to applyService.gencsr on each gencsr call.
     */
    private RandomValueStringGenerator generator = new RandomValueStringGenerator(16);

    @RequestMapping("/gencsr")
    @ResponseBody
    public Object gencsr(ModelMap modelMap,
        @RequestParam(value = "openid", required = true) String openid, HttpServletRequest request) {
        Map<String, Object> respMap = new HashMap<>();
        try {
        	Map<String, Object> query = new HashMap<>();
        	User user = userService.selectUserByOpenid(openid);
        	if (user == null){
        		respMap.put("ret", -1);
                respMap.put("msg", "该用户未开通Raonline应用");
                return respMap;
        	}
            query.put("userId", user.getId());
            query.put("notstatus", ApplyService.APPLY_SIGNATRUE);
            // issue later rejects any request whose nonce differs from the nonce stored on the
            // Apply, so a request must use the nonce from the gencsr response.
            query.put("nonce", generator.generate());
            List<Apply> applyList = applyService.gencsr(query);
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            for (Apply apply : applyList) {
                Map<String, Object> subData = new HashMap<>();
                subData.put("serialNumber", apply.getId());
                subData.put("subject", createSubjectDn(apply));
                subData.put("nonce", apply.getNonce());
                subData.put("alias", getAlisa(apply));
                subData.put("status", apply.getStatus());
                subData.put("algorithm", apply.getAlgorithm());
                data.add(subData);
            }
            respMap.put("data", data);
            // Milliseconds since the epoch. issue accepts a reqtime no more than five minutes
            // older than the time it runs.
            respMap.put("reqtime", Calendar.getInstance().getTimeInMillis());
            respMap.put("msg", "成功获取列表");
            respMap.put("ret", 0);
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            respMap.put("ret", -1);
            respMap.put("msg", e.getMessage());
        }
        return respMap;
    }
    
    /**
     * Returns the value of the first certificate property whose short name is "cert_alias", or
     * null when there is none.
     */
    private String getAlisa(Apply apply){
        List<RegProperty> regPropertyList = apply.getCertPropertyList();
        for (RegProperty reg : regPropertyList) {
            if("cert_alias".equals(reg.getShortName())){
            	return reg.getValue();
            }
        }
        return null;
    }
    

    /**
     * The DN comes from a CertServiceProxy built for the application's template. If it throws
     * BusinessException, the stack trace is printed and an empty string is returned.
     */
    private String createSubjectDn(Apply apply) {
        String dn = "";
        try {
			CertServiceProxy commonCertService = new CertServiceProxy(apply.getTemplate().getId());
			dn = commonCertService.genSubjectDn(apply);
		} catch (BusinessException e) {
			e.printStackTrace();
		}
        return dn;
    }

    @RequestMapping("/issue")
    @ResponseBody
    public Object issue(ModelMap modelMap,
        @RequestParam(value = "openid", required = true) String openid,
        @RequestParam(value = "serialNumber", required = true) String applyId,
        @RequestParam(value = "p10", required = true) String p10,
        @RequestParam(value = "nonce", required = true) String nonce,
        @RequestParam(value = "reqtime", required = true) String reqtime, HttpServletRequest request,
        HttpServletResponse response) {
        Map<String, Object> respMap = new HashMap<>();
        if(nonce==null||"".equals(nonce)){
        	logger.error(" 请求随机数为空");
        	respMap.put("msg", "请输入请求随机数为空");
            respMap.put("ret", -1);
            return respMap;
        }
        if(reqtime==null||"".equals(reqtime)){
        	logger.error(" 请求时间为空"); 
        	respMap.put("msg", "请求时间为空");
            respMap.put("ret", -1);
            return respMap;
        }
        long now=Calendar.getInstance().getTimeInMillis();
        // Example: with now = 1,000,000 and reqtime = 700,000, age is 300,000, which equals
        // 1000*60*5 and so is accepted. An age of 300,001 is rejected as expired.
        long age=now-Long.parseLong(reqtime);
        if(age>1000*60*5){
        	logger.error(" 请求过期请重新申请");
        	respMap.put("msg", "请求过期请重新申请");
            respMap.put("ret", -1);
            return respMap;
        }
        Apply apply =applyService.selectApplyById(applyId);
        // An unknown serial number and a wrong nonce give the same "invalid nonce" reply.
        if(apply == null || !nonce.equals(apply.getNonce())){
        	logger.error(" 无效的随机数");
        	respMap.put("msg", "无效的随机数");
            respMap.put("ret", -1);
            return respMap;
        }
        // An application with status 1 gets its stored certificate, encryption certificate and key
        // back without a new issuance.
        if(apply.getStatus()==1){
        	
        	respMap.put("data", apply.getCertificate());
        	respMap.put("msg", "成功获取证书");
        	respMap.put("encCert", apply.getEncCertificate());
        	respMap.put("encKey", apply.getEncKey());
        	respMap.put("ret", 0);
        	return respMap;
        }else
       
        	if(apply.getStatus()==ApplyService.APPLY_PAY){
            logger.error(applyId+"  等待付款");
        	respMap.put("msg", "等待付款");
            respMap.put("ret", -1);
            return respMap;
        }else if(apply.getStatus()==ApplyService.APPLY){
        	respMap.put("msg",applyId+ "等待数据审核");
            respMap.put("ret", -1);
            return respMap;
    	}else{
    		 try {
    	        	logger.debug("openid===>"+openid);
    	        	logger.debug("serialNumber===>"+applyId);
    	        	logger.debug("p10===>"+p10);
    	            Map<String, String> map = new HashMap<String, String>();
    	            map.put("p10", p10);
    	            apply.setP10(p10);
    	            Map<String,String> certMap=applyService.issueApply(map, apply);
    	            // The service reports a failure through an "ex" entry in the returned map
    	            // rather than by throwing. When "ex" is present, its text becomes the reply
    	            // message.
    	            if(certMap.get("ex")==null){
    	            	String signCert = certMap.get("signCert");
    	            	String encCert = certMap.get("encCert");
    	            	String encKey = certMap.get("encKey");
    	            	logger.debug("signCert>>>"+signCert);
    		            logger.debug("encKey>>>"+encKey);
    		            logger.debug("encCert>>>"+encCert);
    	    			respMap.put("data", signCert);
    	    			// The encryption certificate and key are added only when the service
    	    			// returned an encryption certificate.
    	    			if (encCert != null) {
    	    				respMap.put("encCert", encCert);
    	    				respMap.put("encKey", encKey);
    	    			} 
    	    			respMap.put("msg", "成功获取证书");
    	    			respMap.put("ret", 0);
    	            }else{
    	    			respMap.put("msg", certMap.get("ex"));
    	    			respMap.put("ret", -1);
    	            }
    			}catch (Exception e) {
    	            logger.error(e.getMessage(), e);
    	            respMap.put("ret", -1);
    	            respMap.put("msg", e.getMessage());
    	        }
    		return respMap;
    	}
    }
    
    @RequestMapping("/revoke")
    @ResponseBody
    public Map<String, Object> revoke(@RequestParam(value = "openid")String openid, @RequestParam(value="clientcert")String clientCertificate) {
    	logger.debug("[revoke] openid="+openid);
    	logger.debug("[revoke] clientcert="+clientCertificate);
    	Map<String, Object> respMap = new HashMap<>();
    	if (StringUtils.isBlank(clientCertificate)){
    		respMap.put("ret", -1);
            respMap.put("msg", "没有证书数据");
    		return respMap;
    	}
		if (StringUtils.isBlank(openid)){
			respMap.put("ret", -1);
            respMap.put("msg", "非法的OpenID");
    		return respMap;
    	}
		User user = userService.selectUserByOpenid(openid);
		if (user == null || StringUtils.isBlank(user.getCertificate())){
			respMap.put("ret", -1);
            respMap.put("msg", "该用户身份非法，或未申请证书");
    		return respMap;
		}
		X509Certificate userCertificate;
		try {
			// The user's stored certificate is PEM and is reduced to base64 before parsing. The
			// client certificate is parsed as base64 directly.
			userCertificate = CertificateConverter.fromBase64(CertUtil.pemToBase64String(user.getCertificate()));
			String userSerialNumber = userCertificate.getSerialNumber().toString(10);
			X509Certificate certificate = CertificateConverter.fromBase64(clientCertificate);
			String serialNumber = certificate.getSerialNumber().toString(10);
	      	// Serial numbers are compared as decimal strings, so a client can revoke only the
	      	// certificate stored for its own openid.
	      	if(!userSerialNumber.equals(serialNumber)){
	      		respMap.put("ret", -1);
				respMap.put("msg", "非法的证书注销请求！");
	    		return respMap;
	      	}
	      	Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("serialNumber", serialNumber);
			// Only an issued application, one in APPLY_SIGNATRUE, with this serial number can be
			// revoked.
			queryMap.put("status", ApplyService.APPLY_SIGNATRUE);
			Apply apply = applyService.selectApply(queryMap);
			if(apply==null){
				logger.error("apply not found with serial:"+serialNumber);
				respMap.put("ret", -1);
				respMap.put("msg", "未查询到符合条件的证书");
	    		return respMap;
			}
			applyService.revokeApply(apply);
			respMap.put("ret", 0);
			respMap.put("msg", "注销证书成功");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			respMap.put("ret", -1);
			respMap.put("msg", "注销证书失败："+e.getMessage());
			return respMap;
		}
		return respMap;
	}

    @RequestMapping("/renew")
    @ResponseBody
    public Object renew(
    		@RequestParam(value = "openid", required = false) String openid,
    		@RequestParam(value = "clientcert", required = true) String clientcert,
    		@RequestParam(value = "p10", required = false) String p10,
    		@RequestParam(value = "validity", required = false) String validity) {
    	Map<String, Object> respMap = new HashMap<>();
    	logger.debug("[UniServiceController-/renew] clientCert="+clientcert);
    	logger.debug("[UniServiceController-/renew] pkcs10="+p10);
    	logger.debug("[UniServiceController-/renew] openId="+openid);
    	try {
    		if("".equals(clientcert)){
        		respMap.put("ret", -1);
        		respMap.put("msg", "没有证书数据");
        		return respMap;
        	}
    		// The base64 form replaces clientcert here, and that form is what gets stored on the
    		// Apply before renewApply runs.
    		clientcert = CertUtil.pemToBase64String(clientcert);
			X509Certificate certificate = CertificateConverter.fromBase64(clientcert);
			String serialNumber = certificate.getSerialNumber().toString(10);
			// 若过期，则判断延期期限是否已经超限，若已经超过期限，则返回错误
			if (GlobalConfig.getInstance().getDelayDeadline() != null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(certificate.getNotAfter());
				calendar.add(Calendar.DATE, GlobalConfig.getInstance().getDelayDeadline().getDeadline());
				if (calendar.getTime().before(new Date())){
	    	    	logger.error("[UniServiceController-/renew] 证书已经超出延期期限:"+GlobalConfig.getInstance().getDelayDeadline());
	    			respMap.put("ret", -1);
	        		respMap.put("msg", "证书已经超出延期期限");
	        		return respMap;
				}
			}
			// 获得未签发的订单和已签发的证书订单
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("serialNumber", serialNumber);
			queryMap.put("notstatus", ApplyService.APPLY_SIGNATRUE);
			// applyList holds the pending renewals for this serial number and certList holds the
			// issued certificates. The pair of sizes decides which Apply gets used.
			List<Apply> applyList = applyService.selectApplys(queryMap); 
			queryMap = new HashMap<String, Object>();
			queryMap.put("serialNumber", serialNumber);
			queryMap.put("status", ApplyService.APPLY_SIGNATRUE);
			List<Apply> certList = applyService.selectApplys(queryMap); 
			// 与注销相同：只为 openid 对应的证书申请人更新证书
			User user = userService.selectUserByOpenid(openid);
			// When exactly one certificate is issued, it must belong to the user found by openid.
			// An unknown openid is rejected.
			if (certList.size() == 1 && (user == null || !user.getId().equals(certList.get(0).getUserId()))) {
				respMap.put("ret", -1);
				respMap.put("msg", "非法的证书更新请求！");
				return respMap;
			}
			Apply apply = null;
			// With no pending renewal, the issued application is turned into a renewal order for
			// one year at price 0 and handed to delayApply. Its status is now APPLY_DELAY, so this
			// call replies "waiting for review".
			if((applyList.size()==0)&&(certList.size()==1)){
				apply = certList.get(0);
				apply.setStatus(ApplyService.APPLY_DELAY);
				apply.setCreateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				apply.setYearLimit(Integer.parseInt("1"));
				apply.setPrice(Double.parseDouble("0"));
				applyService.delayApply(apply); // 添加一个新的续期订单
			}else if((applyList.size()==1)&&(certList.size()==1)){
				apply=applyList.get(0);
			}
			// Any other pair of sizes, such as no issued certificate or several pending orders,
			// ends here with the deadline message.
			if(apply==null){
				logger.error("apply==null");
				respMap.put("ret", -1);
				respMap.put("msg", "证书已经超出延期期限");
        		return respMap;
			}
			// Only an order in APPLY_DELAY_SIGN is signed. renewApply reports its errors through
			// "ex", the same way issueApply does.
			if(apply.getStatus()==ApplyService.APPLY_DELAY_SIGN){
				apply.setCertificate(clientcert);
				apply.setP10(p10);
				Map<String,String> certMap=applyService.renewApply(apply);// 完成对证书的更新
				if(certMap.get("ex")==null){
					String signCert = certMap.get("signCert");
					String encCert = certMap.get("encCert");
					String encKey = certMap.get("encKey");
					respMap.put("data", signCert);
					if (encCert != null) {
						respMap.put("encCert", encCert);
						respMap.put("encKey", encKey);
					}
					logger.debug("[UniServiceController-/renew]signCert>>>"+signCert);
					logger.debug("[UniServiceController-/renew]encKey>>>"+encKey);
					logger.debug("[UniServiceController-/renew]encCert>>>"+encCert);
					respMap.put("msg", "成功获取证书");
					respMap.put("ret", 0);
				}else{
					logger.error("[UniServiceController-/renew] ex>>>"+certMap.get("ex"));
					respMap.put("msg", certMap.get("ex"));
					respMap.put("ret", -1);
				}
			}else if(apply.getStatus()==ApplyService.APPLY_DELAY){
				logger.error("证书延期 ex>>>"+"等待审核");
				respMap.put("msg", "等待审核");
				respMap.put("ret", -1);
			}
			return respMap;
		} catch (Exception e) {
			logger.error("[UniServiceController-/renew] exception:"+e.getMessage(), e);
            respMap.put("ret", -1);
            respMap.put("msg", e.getMessage());
		}
		return respMap;
	}
    
}
