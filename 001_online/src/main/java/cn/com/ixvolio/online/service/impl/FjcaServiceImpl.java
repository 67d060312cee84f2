/*
 * Issues certificates through a remote CA over HTTP from an application's properties and PKCS#10
 * request. issue reads CN and PNO from the properties and builds a PersonalApplyVo, wrapped in an
 * InputVo. It signs six of its fields with sign, Base64-encodes the JSON and hands the result to
 * doExecuteRequest. doExecuteRequest posts the request and turns the Base64 JSON reply into a map
 * holding "signCert" or "ex". The CA settings for issue come from the application's RA config
 * JSON, not from the config field that setConfig fills. genSubjectDn and getTemplateContent supply
 * the subject DN and the form fields that feed these properties.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.jcee.common.base.http.XHttpClient;
import cn.com.ixvolio.jcee.common.base.http.XHttpResponse;
import cn.com.ixvolio.online.config.CCAConfig;
import cn.com.ixvolio.online.config.FJCAConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.service.CommonCertService;
import cn.com.ixvolio.online.service.impl.fjca.InputVo;
import cn.com.ixvolio.online.service.impl.fjca.PersonalApplyVo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.util.encoders.Base64;
import org.springframework.stereotype.Service;

@Service
public class FjcaServiceImpl implements CommonCertService {

	private Logger logger = Logger.getLogger(FjcaServiceImpl.class);
	private final String issueOperation = "1";
	private final String postponeOperation = "2";
	private final String revokeOperation = "3";
	
	/**
	 * Filled only by setConfig; issue and renew parse their own settings from the application's RA
	 * config instead of reading this field.
	 */
	private FJCAConfig config;
	
	@Override
	public boolean isInit() {
		return false;
	}

	@Override
	public void setConfig(String configString) {
		Gson gson = new GsonBuilder().create();
		config = gson.fromJson(configString, FJCAConfig.class);
	}

	@Override
	public String genSubjectDn(Apply apply) {
		List<RegProperty> regPropertyList = apply.getCertPropertyList();
		X500NameBuilder x500NameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
		for(RegProperty reg:regPropertyList) {
			String value = reg.getValue();
			if("CN".equals(reg.getShortName())) {
				x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID(reg.getShortName()), value);
			}
		}
		x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID("C"), "CN");
		X500Name subject = x500NameBuilder.build();
		return subject.toString();
	}

	@Override
	public List<RegProperty> getTemplateContent(String templateId) throws BusinessException {
		List<RegProperty> regPropertyList = new ArrayList<RegProperty>();
		RegProperty regProperty = null;
		for (int i = 0; i < 4; i++) {
			regProperty = new RegProperty();
			regProperty.setName(RegTemplate[i][0]);
			regProperty.setType(RegTemplate[i][1]);
			regProperty.setLabel(RegTemplate[i][2]);
			regProperty.setShortName(RegTemplate[i][3]);
			regProperty.setFlag(1);
			regPropertyList.add(regProperty);
		}
		RegProperty aliasProperty = new RegProperty();
		aliasProperty.setType("text");
		aliasProperty.setShortName("cert_alias");
		aliasProperty.setName("cert_alias");

		aliasProperty.setLabel("别名");
		aliasProperty.setFlag(1);
		// Inserting at index 0 puts the alias first and shifts the four template rows to positions
		// 1 to 4, so callers get five entries.
		regPropertyList.add(0, aliasProperty);

		return regPropertyList;
	}

	@Override
	public Map<String, String> apply(Apply apply) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, String> issue(Apply apply) throws BusinessException {
		Map<String, String> resultMap = new HashMap<String, String>();
		
		Gson gson = new GsonBuilder().create();
		// The CA settings (algorithm, cert type, validity months, app id, app key, service URL)
		// come from the RA attached to this application's template.
		FJCAConfig config = gson.fromJson(apply.getTemplate().getRa().getConfig(), FJCAConfig.class);
		
		List<RegProperty> regProperties = apply.getCertPropertyList();
		String userName = "";
		String idNo = "";
		// If a short name repeats, the last value wins; if one is missing, the field stays as the
		// empty string.
		for (RegProperty reg:regProperties) {
			if("CN".equals(reg.getShortName())) {
				userName = reg.getValue();
			}
			if("PNO".equals(reg.getShortName())) {
				idNo = reg.getValue();
			}
		}
		
		PersonalApplyVo applyVo = new PersonalApplyVo();
		applyVo.setAlgorithm(config.getAlgorithm());
		applyVo.setCertType(config.getCertType());
		applyVo.setMonth(config.getValidMonth());
		applyVo.setUserName(userName);
		applyVo.setCountry("CN");
		applyVo.setPublicKey(apply.getP10());
		// The card fields are sent only when PNO has non-whitespace text; otherwise the request
		// carries no ID number.
		if(StringUtils.isNotBlank(idNo)) {
			applyVo.setCardType("1");  //证件类型
			applyVo.setCardNo(idNo);
		}
		
		InputVo vo = new InputVo();
		vo.setApp_id(config.getAppID());
		// Nonce and time come from separate clock reads, so they can differ by a millisecond. Both
		// go into the signed map, so the values sent must be these same strings.
		vo.setNonce(System.currentTimeMillis() + "");
		vo.setData_type("0");
		vo.setTime(System.currentTimeMillis() + "");
		vo.setData(applyVo);
		
		// Only these six values are covered by the signature; month, country and card fields
		// travel unsigned.
		Map<String, String> tobeSignedMap = new HashMap<String, String>();
		tobeSignedMap.put("algorithm", applyVo.getAlgorithm());
		tobeSignedMap.put("certType", applyVo.getCertType());
		tobeSignedMap.put("publicKey", applyVo.getPublicKey());
		tobeSignedMap.put("userName", applyVo.getUserName());
		tobeSignedMap.put("time", vo.getTime());
		tobeSignedMap.put("nonce", vo.getNonce());
		
		String signature = sign(config.getAppKey(), tobeSignedMap);
		vo.setSignature(signature);
		
		String requestParameterString = gson.toJson(vo);
		byte[] b64RequestParameters = null;
		try {
			// If encoding throws, the byte array stays null and null is posted under "data".
			b64RequestParameters = Base64.encode(requestParameterString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is support
			e.printStackTrace();
		}
		
		logger.debug("request parameter string = " + requestParameterString);
		
		tobeSignedMap.clear();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", b64RequestParameters);
		
		return doExecuteRequest(config.getServiceUrl(), map);
		
	}

	/**
	 * Any exception from posting, Base64 decoding, JSON parsing or casting is caught and reported
	 * as "ex", so callers always get a map and never an exception.
	 */
	private Map<String, String> doExecuteRequest(String serviceUrl, Map<String, Object> paraMap) {
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			XHttpClient xHttpClient = new XHttpClient();
			XHttpResponse response = xHttpClient.post(serviceUrl, paraMap, 1);
			String resp = response.getStringResponse();
			logger.debug("response string = " + resp);
			String plainResp = new String(Base64.decode(resp), "UTF-8");
			logger.debug("plain response string = " + plainResp);
			
			Gson gson = new GsonBuilder().create();
			
			Map responseMap = gson.fromJson(plainResp, Map.class);
			
			// Gson reads untyped JSON numbers as Double. If "ret" arrived as a number, this cast
			// would throw and the catch block would report it under "ex".
			String ret = (String) responseMap.get("ret");
			if("0".equals(ret)) {
				Map certMap = (Map) responseMap.get("response");
				// On success the certificate string sits under response.certificate in the reply
				// and is returned under "signCert".
				String certificate = (String) certMap.get("certificate");
				resultMap.put("signCert", certificate);
			} else {
				String message = (String) responseMap.get("message");
				resultMap.put("ex", message);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			resultMap.put("ex", e.getMessage());
		}
		return resultMap;
	}

	@Override
	public Map<String, String> renew(Apply apply) throws BusinessException {
		Map<String, String> resultMap = new HashMap<String, String>();
		// A blank PKCS#10 stops renewal before any config is read, returning only an "ex" message.
		if (StringUtils.isBlank(apply.getP10())) {
			resultMap.put("ex", "证书请求 PKCS10 不能为空");
			return resultMap;
		}
		
		Gson gson = new GsonBuilder().create();
		CCAConfig config = gson.fromJson(apply.getTemplate().getRa().getConfig(), CCAConfig.class);
		String certificate =  apply.getCertificate();
		PersonalApplyVo applyVo = new PersonalApplyVo();
		applyVo.setAlgorithm(config.getAlgorithm());
		applyVo.setCertType(config.getCertType());
		applyVo.setMonth(config.getValidMonth());
		applyVo.setUserName(applyVo.getUserName());
		applyVo.setCountry("CN");
		applyVo.setPublicKey(apply.getP10());
		
		InputVo vo = new InputVo();
		vo.setApp_id(config.getAppID());
		vo.setNonce(System.currentTimeMillis() + "");
		vo.setData_type("0");
		vo.setTime(System.currentTimeMillis() + "");
		vo.setData(applyVo);
		
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("algorithm", applyVo.getAlgorithm());
		paraMap.put("certType", applyVo.getCardType());
		paraMap.put("publicKey", applyVo.getPublicKey());
		paraMap.put("userName", applyVo.getUserName());
		paraMap.put("busType", "1");
		paraMap.put("time", vo.getTime());
		paraMap.put("nonce", vo.getNonce());
		
		
		return null;
	}

	@Override
	public void revoke(Apply apply) throws BusinessException {
		
	}

	/**
	 * Sorts keys in String natural order, joins each key and value with no separators, prefixes
	 * appSecret and returns the SHA-256 as 64 lowercase hex characters. {b=2, a=1} hashes
	 * secret+"a1b2"; a null value is appended as "null".
	 */
	private String sign(String appSecret, Map<String, String> paraMap) {
		String[] keyArray = paraMap.keySet().toArray(new String[paraMap.size()]);
		Arrays.sort(keyArray);
		StringBuilder stringBuilder = new StringBuilder();
		for (String key : keyArray){
			stringBuilder.append(key).append(paraMap.get(key));
		}
		String codes = stringBuilder.toString();
		return DigestUtils.sha256Hex(appSecret + codes);
	}
}
