/*
 * Keeps portal-wide settings in a lazily built singleton. On the first getInstance call, the
 * constructor loads the admin users and several JSON parameters through beans taken from
 * SpringContextHolder, decodes each one with Jackson, and copies the payment and Spark values into
 * the static AlipayConfig and SparkConnectConfig. Each loader reads one named parameter, skips it
 * when it is absent or empty, and logs decode errors without throwing. The loaders are public, so
 * calling one again refreshes its setting. Static helpers build the portal base URL from the
 * current request and serve a fixed auditor menu.
 */
package cn.com.ixvolio.online.config;

import cn.com.ixvolio.online.entity.AutoAudit;
import cn.com.ixvolio.online.entity.DelayDeadline;
import cn.com.ixvolio.online.entity.Param;
import cn.com.ixvolio.online.entity.Pay;
import cn.com.ixvolio.online.entity.Paytype;
import cn.com.ixvolio.online.entity.PaytypeList;
import cn.com.ixvolio.online.entity.PortalSetup;
import cn.com.ixvolio.online.entity.RealnameConfig;
import cn.com.ixvolio.online.entity.Resource;
import cn.com.ixvolio.online.entity.SparkConfig;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.SpringContextHolder;
import cn.com.ixvolio.online.service.ParamService;
import cn.com.ixvolio.online.service.UserService;
import cn.com.ixvolio.spark.app.sdk.connect.utils.SparkConnectConfig;

import com.alipay.config.AlipayConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class GlobalConfig {
	
	private Logger debugLogger = Logger.getLogger("spark-debug-log");
	/**
	 * Gets the message of each failed decode; the loaders swallow the exception after logging it,
	 * so a bad parameter leaves its field null or unchanged.
	 */
	private Logger errorLogger = Logger.getLogger("spark-error-log");
	/**
	 * volatile so a thread that reads it outside the lock in getInstance sees a fully constructed
	 * object.
	 */
	private static volatile GlobalConfig instance = null;
	private List<User> adminList;
	private PortalSetup portalSetup;
	private DelayDeadline delayDeadline;
	private List<Paytype> paytypeList;
	private AutoAudit autoAuditConfig;
	private ShecaConfig shecaConfig;
	private RealnameConfig realnameConfig;
	private SparkConfig sparkConfig;
	
	public SparkConfig getSparkConfig() {
		return sparkConfig;
	}
	public RealnameConfig getRealnameConfig() {
		return realnameConfig;
	}
	
	/**
	 * Unlike the other loaders, this one tolerates JSON keys that RealnameConfig lacks, because
	 * FAIL_ON_UNKNOWN_PROPERTIES is off, and it logs any Exception, not only IOException.
	 */
	public void loadRealnameConfig() {
		ParamService paramService = (ParamService)SpringContextHolder.getBean("paramServiceImpl");
		Param parameter = paramService.selectParam("realname_service_config");
		// A missing parameter, a null value or an empty string skips decoding, so realnameConfig
		// keeps its previous value, which is null on the first load.
		if(parameter!=null && parameter.getValue()!=null && !"".equals(parameter.getValue())) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				realnameConfig = objectMapper.readValue(parameter.getValue(), RealnameConfig.class);
			}catch(Exception e) {
				errorLogger.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Runs each loader once, in this order; the Spring context must already hold paramServiceImpl
	 * and userServiceImpl, and a runtime exception here leaves instance null, so the next
	 * getInstance call tries again.
	 */
	private GlobalConfig() {
		loadAdminList();
		loadPortalSetup();
		setAlipayConfig();
		setSparkConfig();
		loadDelayConfig();
		loadPayType();
		loadAutoAuditConfig();
		loadRealnameConfig();
	}
	
	/**
	 * To obtain the basic address of the current web site, only request parameters can be obtained, because there may be a gateway
	 * Need to recalculate when needed
	 * @return
	 */
	public static String getPortalBasePath() {

		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String basePath = request.getScheme() + "://" + request.getServerName()  + ":" + request.getServerPort() + request.getContextPath() ;
		// With the gateway header the scheme becomes https, while the host name still comes from
		// the request, not from the header.
		if(request.getHeader("x-gateway-id")!=null) {		
			String gateway = request.getHeader("x-gateway-id").toLowerCase();
			String[] gatewayParts = gateway.split("/");
			if(gatewayParts.length==3) {
				String[] hostAndPort = gatewayParts[2].split(":");
				// gateway address without an explicit numeric port keeps the server port
				String port = hostAndPort.length == 2 && hostAndPort[1].matches("\\d{1,5}") ? hostAndPort[1] : String.valueOf(request.getServerPort());
				basePath = "https://"+request.getServerName()+":"+port+request.getContextPath();	
			}else {
				basePath = "https://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath();
			}
		}
		
		return basePath;
	}
	
	/**
	 * Catches any Exception, so a malformed value is logged and the previous autoAuditConfig
	 * stays.
	 */
	public void loadAutoAuditConfig() {
		ParamService paramService = (ParamService)SpringContextHolder.getBean("paramServiceImpl");
		Param parameter = paramService.selectParam(AutoAudit.SYS_NAME);
		if(parameter!=null && parameter.getValue()!=null && !"".equals(parameter.getValue())) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				autoAuditConfig = objectMapper.readValue(parameter.getValue(), AutoAudit.class);
			}catch(Exception e) {
				errorLogger.error(e.getMessage());
			}
		}
	}
	
	
	/**
	 * The parameter holds a PaytypeList wrapper; only its inner list is kept, and it replaces
	 * paytypeList on success.
	 */
	public void loadPayType() {
		ParamService paramService = (ParamService)SpringContextHolder.getBean("paramServiceImpl");
		Param parameter = paramService.selectParam(PaytypeList.SYS_NAME);
		if(parameter!=null && parameter.getValue()!=null && !"".equals(parameter.getValue())) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				PaytypeList payTypes = objectMapper.readValue(parameter.getValue(), PaytypeList.class);
				paytypeList = payTypes.getPaytypeList();
			}catch(Exception e) {
				errorLogger.error(e.getMessage());
			}
		}
	}
	
	
	/**
	 * Catches only IOException, which covers Jackson parse and mapping errors; on failure
	 * delayDeadline keeps its previous value.
	 */
	public void loadDelayConfig() {
		ParamService paramService = (ParamService)SpringContextHolder.getBean("paramServiceImpl");
		Param parameter = paramService.selectParam(DelayDeadline.SYS_NAME);
		if(parameter!=null && parameter.getValue()!=null && !"".equals(parameter.getValue())) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				delayDeadline = objectMapper.readValue(parameter.getValue(), DelayDeadline.class);
			}catch(IOException e) {
				errorLogger.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Keeps sparkConfig and also copies five of its values into SparkConnectConfig's static
	 * properties, so a re-run updates those too.
	 */
	public void setSparkConfig() {
		ParamService paramService = (ParamService)SpringContextHolder.getBean("paramServiceImpl");
		Param parameter = paramService.selectParam("sparkconfig");
		if(parameter!=null && parameter.getValue()!=null && !"".equals(parameter.getValue())) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				sparkConfig = objectMapper.readValue(parameter.getValue(), SparkConfig.class);
				// Holding the class lock groups the five updates for any other code that also
				// locks SparkConnectConfig.class.
				synchronized(SparkConnectConfig.class) {
					SparkConnectConfig.updateProperties("app_ID", sparkConfig.getAppId());
					SparkConnectConfig.updateProperties("app_KEY", sparkConfig.getAppkey());
					SparkConnectConfig.updateProperties("oauth_base_URL", sparkConfig.getOauth2());
					SparkConnectConfig.updateProperties("openapi_base_URL", sparkConfig.getOpenapi());
					SparkConnectConfig.updateProperties("redirect_URI", sparkConfig.getCallback());
				}
			}catch(IOException e) {
				errorLogger.error(e.getMessage());
			}
		}
	}
	
	public void setAlipayConfig() {
		ParamService paramService = (ParamService)SpringContextHolder.getBean("paramServiceImpl");
		Param parameter = paramService.selectParam(Pay.SYS_NAME);
		if(parameter!=null && parameter.getValue()!=null && !"".equals(parameter.getValue())) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				Pay alipay = objectMapper.readValue(parameter.getValue(), Pay.class);
				synchronized(AlipayConfig.class) {
					AlipayConfig.enable = alipay.getEnable();
					AlipayConfig.partner = alipay.getPartner();
					AlipayConfig.seller_id = alipay.getPartner();
					AlipayConfig.private_key = alipay.getRsaPrivate();
					AlipayConfig.notify_url = alipay.getCallbackBasepath() + "/notify_url.do";
					AlipayConfig.return_url = alipay.getCallbackBasepath() + "/return_url.do";
					AlipayConfig.refund_notify_url = alipay.getCallbackBasepath() + "/refund/notify_url.do";
				}
			}catch(IOException e) {
				errorLogger.error(e.getMessage());
			}
		}
	}
	
	
	public void loadPortalSetup() {
		ParamService paramService = (ParamService)SpringContextHolder.getBean("paramServiceImpl");
		Param parameter = paramService.selectParam(PortalSetup.SYS_NAME);
		if(parameter!=null && parameter.getValue()!=null && !"".equals(parameter.getValue())) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				portalSetup = objectMapper.readValue(parameter.getValue(), PortalSetup.class);
			}catch(IOException e) {
				errorLogger.error(e.getMessage());
			}
		}
		// Built-in page texts apply only while portalSetup is still null, so after a failed reload
		// an earlier decoded setup is kept, not reset.
		if(portalSetup==null) {
			portalSetup = new PortalSetup();
			portalSetup.setCopyright("Copyright © Example Technology Co., Ltd. All Rights Reserved. ");
			portalSetup.setLogoText("UNIRA在线服务");
			portalSetup.setPageHead("UNIRA在线服务");
			portalSetup.setPageSubheading("UNIRA Online");
			portalSetup.setPageTitle("UNIRA在线服务");
		}
	}
	
	/**
	 * Replaces adminList with what selectUsers returns for these two filters on every call, so it
	 * also serves as a refresh.
	 */
	public void loadAdminList() {
		UserService userService = (UserService)SpringContextHolder.getBean("userServiceImpl");
		Map<String, Object> param = new HashMap<>();
		param.put("role", 3);
		param.put("openIdIsNull", "NULL");
		adminList = userService.selectUsers(param);
	}
	
	
	public AutoAudit getAutoAuditConfig() {
		return autoAuditConfig;
	}
	public List<Paytype> getPaytypeList() {
		return paytypeList;
	}
	public DelayDeadline getDelayDeadline() {
		return delayDeadline;
	}
	public PortalSetup getPortalSetup() {
		if(portalSetup==null) {
			loadPortalSetup();
		}
		return portalSetup;
	}
	public List<User> getAdminList() {
		return adminList;
	}
	/**
	 * The first check skips the lock once the instance exists; the second, inside the lock, keeps
	 * two threads that both saw null from each building an instance.
	 */
	public static GlobalConfig getInstance() {
		if(instance==null) {
			synchronized(GlobalConfig.class) {
				if(instance==null) {
					instance = new GlobalConfig();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Shared by all callers; getMenuList returns this list itself, not a copy.
	 */
	private static List<Resource> menuList = new ArrayList<Resource>();
	private static Map<Integer, Resource> menuMap = new HashMap<>();
	
	static {
		menuList.add(new Resource(1, "资料审核", "/auditor/data/list", "/auditor/data/**",""));
		menuList.add(new Resource(2, "财务审核", "/auditor/financial/list", "/auditor/financial/**",""));
		
		// Indexes the same Resource objects by id for getResource.
		for(Resource resource : menuList) {
			menuMap.put(resource.getId(), resource);
		}
		
	}
	
	public static List<Resource> getMenuList() {
		return menuList;
	}
	
	/**
	 * Returns null for an id outside the menu, e.g. getResource(3), and also for null.
	 */
	public static Resource getResource(Integer id) {
		return menuMap.get(id);
	}
	
	
}
