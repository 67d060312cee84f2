/*
 * Identity checks and SMS codes through remote HTTP services. verify sends name, ID number and
 * optional phone, with a nonce, timestamp and SHA-256 signature, to the configured real-name
 * service. It reports the result as a map with "ret" 0 or -1 and a "msg". sendMsg and verifyVCode
 * call the Spark openapi /sms/send and /sms/verify endpoints and return true only when the reply's
 * "ret" is 0. All three read their settings from GlobalConfig or SparkConnectConfig on every call.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.jcee.common.sdk.SparkMessageDigest;
import cn.com.ixvolio.online.helper.StringConverter;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.RealnameConfig;
import cn.com.ixvolio.online.helper.SparkHttpClientDelegate;
import cn.com.ixvolio.online.service.RealnameService;
import cn.com.ixvolio.spark.app.sdk.connect.utils.SparkConnectConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 实名认证接口
 * 
 */
@Service
public class RealnameServcieImpl implements RealnameService {

	/**
	 * HTTP status that every call here requires before reading a response body.
	 */
	final int SUCCESS = 200;

	private Logger logger = Logger.getLogger(RealnameServcieImpl.class);

	@Override
	public Map<String, Object> verify(String realname, String idno,String telephone) {
		Map<String, Object> respMap = new HashMap<String, Object>();
		
		RealnameConfig realnameConfig = GlobalConfig.getInstance().getRealnameConfig();
			
		if(realnameConfig==null){
			logger.error("realname service  not  config");
			respMap.put("ret", -1);
			respMap.put("msg", "realname service  not  config");
			return respMap;
		}
		// An enable value of 0 turns the service off; any other value lets verification proceed.
		if(realnameConfig.getEnable().intValue()==0){
			logger.error("realname service  is disabled");
			respMap.put("ret", -1);
			respMap.put("msg", "realname service  is disabled");
			return respMap;
		}
		
		String app_key = realnameConfig.getAppKey();
		String app_secret = realnameConfig.getAppSecret();
		String verifyUrl = realnameConfig.getServiceUrl();
		Map<String, String> realnameverify = new HashMap<String, String>();
		 
		logger.debug("姓名:" + realname + Charset.defaultCharset());

		realnameverify.put("realname", realname);
		realnameverify.put("idcard", idno);
		// The phone joins the parameters, and so the signature, only when it is given.
		if(telephone!=null){
			realnameverify.put("phone", telephone);
		}
		realnameverify.put("nonce", genNonce());
		realnameverify.put("timestamp", String.valueOf(System.currentTimeMillis()));
		// The signature is computed before "signature" and "app_key" are added, so neither is part
		// of the signed string, but both are sent.
		realnameverify.put("signature", sign(app_secret, realnameverify));
		realnameverify.put("app_key", app_key);

		try {

			HttpResponse verifyResponse = SparkHttpClientDelegate.post(verifyUrl, realnameverify);
			if (verifyResponse.getStatusLine().getStatusCode() != SUCCESS) {
				logger.error("realnameverify :" + verifyResponse.getStatusLine().getStatusCode());
				respMap.put("ret", -1);
				// Here "msg" holds the integer HTTP status, not text.
				respMap.put("msg", verifyResponse.getStatusLine().getStatusCode());
				return respMap;
			}
			String result = EntityUtils.toString(verifyResponse.getEntity());
			JSONObject verifyReturnObject = JSONObject.fromObject(result);
			if (!"2001".equals(verifyReturnObject.getString("status"))) {
				logger.error("realnameverify :" + verifyReturnObject.getString("status"));
				respMap.put("ret", -1);
				respMap.put("msg", verifyReturnObject.getString("status"));
				return respMap;
			}
			JSONObject dataObject = verifyReturnObject.getJSONObject("data");
			String dataCode = dataObject.getString("code");
			if (!"1000".equals(dataCode)) {
				logger.error("realnameverify :" + dataCode);
				respMap.put("ret", -1);
				respMap.put("msg", dataCode);
				return respMap;
			}
		} catch (IOException e) {
			logger.error("realnameverify :" + e.getMessage());
			respMap.put("ret", -1);
			respMap.put("msg", e.getMessage());
			return respMap;
		}

		respMap.put("ret", 0);
		respMap.put("msg", "ok");

		return respMap;

	}

	@Override
	public boolean sendMsg(String telephone) {

		try {

			// Spark config must be present before the openapi base URL and platform id are read.
			if(GlobalConfig.getInstance().getSparkConfig()==null){
				logger.error("[send msg] Spark config  error: spark not configured.");
				return false;
			}
			// read after GlobalConfig has pushed the Spark settings
			String openapiUrl = SparkConnectConfig.getValue("openapi_base_URL") + "/sms/send";
			
			String platformId = GlobalConfig.getInstance().getSparkConfig().getPid();

			if(platformId==null){
				logger.error("[send msg] Spark config  error:  platform id not config");
				return false;
			}
			
			// The verification digest covers the platform id followed directly by the phone
			// number, in UTF-8, and is sent as hex under "vcode".
			String data = platformId + telephone;
			SparkMessageDigest messageDigest = SparkMessageDigest.getInstance("1.3.14.3.2.26");
			messageDigest.update(data.getBytes("utf-8"));
			byte[] dataDigest = messageDigest.digest();
			String digest = StringConverter.toHexadecimal(dataDigest);

			Map<String, String> sendParams = new HashMap<String, String>(5);
			sendParams.put("phoneNumber", telephone);
			sendParams.put("format", "json");
			sendParams.put("vcode", digest);
			HttpResponse sparkResponse = SparkHttpClientDelegate.post(openapiUrl, sendParams);

			if (SUCCESS != sparkResponse.getStatusLine().getStatusCode()) {
				return false;
			}

			String result = EntityUtils.toString(sparkResponse.getEntity());
			JSONObject verifyReturnObject = JSONObject.fromObject(result);
			// A body without an integer "ret" throws, and the catch below returns false.
			if (verifyReturnObject.getInt("ret") == 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			logger.error("[send msg] " + e.getMessage() + e.getStackTrace()[0], e);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean verifyVCode(String telephone, String code) {

		String openapiUrl = SparkConnectConfig.getValue("openapi_base_URL");
		
		openapiUrl += "/sms/verify";

		Map verifyMap = new HashMap();
		verifyMap.put("phoneNumber", telephone);
		verifyMap.put("format", "json");
		verifyMap.put("code", code);

		try {
			HttpResponse sparkResponse = SparkHttpClientDelegate.post(openapiUrl, verifyMap);

			if (sparkResponse.getStatusLine().getStatusCode() != SUCCESS) {
				return false;
			}

			String result = EntityUtils.toString(sparkResponse.getEntity());
			JSONObject verifyReturnObject = JSONObject.fromObject(result);

			if (verifyReturnObject.getInt("ret") == 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			logger.error("verify vcode" + e.getMessage() + e.getStackTrace()[0]);
			return false;
		}

	}

	/**
	 * Same scheme as the CA request signing: sorted keys, key+value concatenation, secret prefix,
	 * SHA-256 hex. For {timestamp=5, nonce=7} the hashed text is secret+"nonce7timestamp5".
	 */
	private String sign(String appSecret, Map<String, String> paraMap) {
		String[] keyArray = paraMap.keySet().toArray(new String[paraMap.size()]);
		Arrays.sort(keyArray);

		StringBuilder stringBuilder = new StringBuilder();

		for (String key : keyArray) {
			stringBuilder.append(key).append(paraMap.get(key));
		}

		String codes = stringBuilder.toString();

		return DigestUtils.sha256Hex(appSecret + codes);
	}

	/**
	 * One generator shared by all calls through genNonce.
	 */
	private static SecureRandom random = new SecureRandom();

	/**
	 * setSeed on SecureRandom adds to its existing seed rather than replacing it. substring(1)
	 * drops the first character, which is the minus sign for negatives (-4821 gives "4821") but a
	 * digit for positives (4821 gives "821"), so the length varies.
	 */
	public String genNonce() {
		random.setSeed(System.currentTimeMillis());
		long r = random.nextLong();
		return String.valueOf(r).substring(1);
	}

	
}
