/*
 * Handles the portal's login paths and password registration: certificate-signature login for
 * managers, OAuth login through the Spark service, and account creation. Both login paths end by
 * rendering SpelView over the SPARK_LOGIN template, a page that auto-posts the resolved account id
 * to ${base}/j_spring_security_check. The signature path needs /mgr/login to put a challenge in
 * the session before /mgr/check reads it. The OAuth path sends the browser from /login to the
 * provider's authorize URL and finishes in /callback.do, which maps the returned openid to a
 * stored or newly created user.
 */
package cn.com.ixvolio.online.controller;

import cn.com.ixvolio.jcee.common.sdk.SparkSignature;
import cn.com.ixvolio.jcee.common.sdk.identifier.SparkAlgorithmIdentifier;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.jcee.utils.CertificateUtil;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.SparkConfig;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.exception.VerifySignatureException;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.helper.DNStringUtil;
import cn.com.ixvolio.online.helper.RandomValueNumGenerator;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.service.UserService;
import cn.com.ixvolio.spark.app.sdk.connect.api.OpenID;
import cn.com.ixvolio.spark.app.sdk.connect.api.auth.UserInfo;
import cn.com.ixvolio.spark.app.sdk.connect.javabeans.AccessToken;
import cn.com.ixvolio.spark.app.sdk.connect.oauth.Oauth;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;

@Controller
public class LoginController extends AbstractAccount {
	private Logger logger = Logger.getLogger(LoginController.class);
	/**
	 * Used both as the error view name and as the model key holding the error message.
	 */
	public String error = "error";
	
	@Autowired
	private UserService userService ;

	@RequestMapping("/mgr/login")
	public ModelAndView self(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) {
		initData(modelMap, request);
		// The challenge goes into the model for the login page and into the session for selfLogin
		// to verify against.
		RandomValueNumGenerator challengeGenerator = new RandomValueNumGenerator();
		String challengeCode = challengeGenerator.generate();
		modelMap.put("challengeCode", challengeCode );
		request.getSession().setAttribute("challengeCode", challengeCode);

		return new ModelAndView("login", modelMap);
	}
	@RequestMapping("/mgr/check")
	public ModelAndView selfLogin(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) {
		initData(modelMap, request);

		String signature = request.getParameter("signature");
		String certValue = request.getParameter("certValue");
		Object issuedChallenge = request.getSession().getAttribute("challengeCode");
		// Removing the challenge before any check makes each one good for a single attempt,
		// successful or not; a retry needs a fresh /mgr/login.
		request.getSession().removeAttribute("challengeCode");
		try {
			// Every VerifySignatureException thrown in this block lands in the catch below, so a
			// missing challenge, a wrong certificate and a bad signature all show the same failure
			// prompt.
			if (issuedChallenge == null) {
				throw  new VerifySignatureException("verify signature false!", "cert");
			}
			String challengeCode = issuedChallenge.toString();
			Map<String , Object> map = new HashMap<String , Object>();

			X509Certificate x509 = CertificateConverter.fromBase64(certValue);
			// Accounts are found by certificate serial number in decimal; only the first match is
			// examined.
			map.put("sn" , x509.getSerialNumber().toString(10));
			System.out.println("sn>>>"+x509.getSerialNumber().toString(10));
			List<User> uList = userService.selectUsers(map);
			if (uList.size()==0){
				modelMap.put("redirectionUrl", request.getContextPath() + "/login");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "您使用的账号不存在，请输入有效账号！");
				return new ModelAndView("prompt", modelMap);
			}
			// Status 800 gets the disabled-account prompt before any signature work is done.
			if (uList.get(0).getStatus() == 800) {
				modelMap.put("redirectionUrl", request.getContextPath() + "/login");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "您的账号已经禁用！");
				return new ModelAndView("prompt", modelMap);
			}
			// 须是账号登记的那张证书，仅序列号相同不算
			if (!x509.equals(CertificateConverter.fromPEMString(uList.get(0).getCertificate()))) {
				throw  new VerifySignatureException("verify signature false!", "cert");
			}

			// Same algorithm choice as InitializeController: SHA1withRSA, unless the certificate
			// carries the one OID mapped through SparkAlgorithmIdentifier.
			String algorithm = "SHA1withRSA";
			if(x509.getSigAlgOID().equals("1.2.156.10197.1.501")){
				algorithm = SparkAlgorithmIdentifier.getAlgorithmName(x509.getSigAlgOID());
			}
			logger.debug("algorithm>>>"+algorithm);
			SparkSignature sparkSignature = SparkSignature.getInstance(algorithm);
			sparkSignature.initVerify(x509.getPublicKey());
			sparkSignature.update(challengeCode.getBytes());
			boolean result = sparkSignature.verify(Base64.decodeBase64(signature.getBytes()));
			if(!result){
				throw  new VerifySignatureException("verify signature false!", "cert");
			}
			modelMap.put("accountId", uList.get(0).getId());
			modelMap.put(BASE, request.getContextPath());
			// On success the browser receives the auto-submitting form carrying this account's id.
			return new ModelAndView(new SpelView(SPARK_LOGIN), modelMap);

		} catch (Exception e) {
			logger.error(e.getMessage());
			modelMap.put("redirectionUrl", request.getContextPath() + "/login");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "签名验签失败!");
			return new ModelAndView(   "prompt", modelMap);

		}

	}
	/**
	 *  oauth2.0
	 */
	@RequestMapping("/login")
	public String login(HttpServletRequest request, HttpServletResponse response){
		response.setContentType("text/html;charset=utf-8");
		try {
			String authUrl = new Oauth().getAuthorizeURL(request);
			System.out.print("authUrl>>>"+authUrl);
			SparkConfig config = GlobalConfig.getInstance().getSparkConfig();
			// When the built URL begins with the text "null", those four characters are swapped
			// for the configured oauth2 base, e.g. "null/authorize?x=1" becomes that base followed
			// by "/authorize?x=1".
			if(authUrl.startsWith("null")){
				authUrl = config.getOauth2()+authUrl.substring(4);
			}
			logger.debug("authUrl>>>" + authUrl);
			response.sendRedirect(authUrl);
		} catch (Exception e) {
			// A failure is only logged; no redirect is sent, and the null return leaves an empty
			// response.
			logger.error(e.getMessage());
		}

		return null;

	}


	@RequestMapping("/callback.do")
	public ModelAndView callback(ModelMap modelMap,  HttpServletRequest request, HttpServletResponse response){
		try {
			initData(modelMap, request);
			AccessToken accessTokenObj = (new Oauth()).getAccessTokenByRequest(request);
			String accessToken = null, openID = null;
			long tokenExpireIn = 0L;

			// An empty token string shows the error view; a null token throws instead and reaches
			// the catch, which shows the exception message.
			if (accessTokenObj.getAccessToken().equals("")) {
				System.out.print("没有获取到响应参数");
				modelMap.put(error,"获取Token失败，没有获取到响应参数");
				logger.error("没有获取到响应参数");
				return new ModelAndView( error, modelMap);
			} else {
				accessToken = accessTokenObj.getAccessToken();
				tokenExpireIn = accessTokenObj.getExpireIn();

				System.out.print("demo_access_token obtained");

				System.out.print("demo_token_expirein" + String.valueOf(tokenExpireIn));


				logger.debug("demo_access_token obtained");
				logger.debug("demo_token_expirein" + String.valueOf(tokenExpireIn));
				// 利用获取到的accessToken 去获取当前用的openid
				OpenID openIDObj =  new OpenID(accessToken);
				openID =   openIDObj.getUserOpenID();

				if(openID ==null) {
					logger.error("获取 Open ID 失败");
					modelMap.put(error,"获取 Open ID 失败");
					return new ModelAndView(  error, modelMap);

				}
				
				// The access token is stored in the session with the openid itself as the key.
				request.getSession().setAttribute(openID, accessToken);
				System.out.println(">>>>>>>>> "+openID);

				// Unknown openids are registered on their first login; known ones go straight to
				// the status check.
				User user = userService.selectUserByOpenid(openID);
				if (user == null) {

					UserInfo ui = new UserInfo(accessToken, openID);
					String  cert = ui.getUserInfo().getCertvalue();//获取证书，要保证收集了用户信息（access_token）
					User u = new User();
					// A certificate counts as present only when it is non-null, non-empty and not
					// the literal text "null"; without one, the account gets no certificate and
					// takes its login account name as username.
					if(cert !=null && !"".equals(cert) && !"null".equals(cert)){
						if(GlobalConfig.getInstance().getAdminList().size()>0){
							// Only the first entry in the admin list is compared; matching serials
							// bind this openid to that administrator's existing record instead of
							// creating a new user.
							User admin = GlobalConfig.getInstance().getAdminList().get(0);
							X509Certificate adminCert = CertificateConverter.fromPEMString( admin.getCertificate() );
							X509Certificate userCert = CertificateConverter.fromBase64(CertUtil.pemToBase64String(cert));
							System.out.println(adminCert.getSerialNumber().toString()+"----------------->>>>"+ userCert.getSerialNumber().toString());
							if (adminCert.getSerialNumber().equals(userCert.getSerialNumber())){
								admin.setOpenid(openID);
								userService.updateByPrimaryKey(admin);
								u = admin;
								// Reloaded so the cached admin list carries the newly bound
								// openid.
								GlobalConfig.getInstance().loadAdminList();
							} else {
								// New users get role 0, a fresh UUID, the certificate in PEM form
								// and the subject CN as username; a DN without CN throws and ends
								// on the error view.
								X509Certificate x509 = CertificateConverter.fromBase64(CertUtil.pemToBase64String(cert));
								u.setRole(0);
								u.setId(UUIDTools.generatorUUID());
								u.setOpenid(openID);
								u.setCertificate(CertificateConverter.toPEMString( cert ) );
								String dn = CertificateUtil.getSubject(x509);
								Map dnMap = DNStringUtil.getMapFromDN(dn);
								u.setUsername( dnMap.get("CN").toString() );
								userService.insertUser(u);
							}
						} else {
							// Same registration as the branch above, used when the admin list is
							// empty.
							X509Certificate x509 = CertificateConverter.fromBase64(CertUtil.pemToBase64String(cert));
							u.setRole(0);
							u.setId(UUIDTools.generatorUUID());
							u.setOpenid(openID);
							u.setCertificate(CertificateConverter.toPEMString( cert ) );
							String dn = CertificateUtil.getSubject(x509);
							Map dnMap = DNStringUtil.getMapFromDN(dn);
							u.setUsername( dnMap.get("CN").toString() );
							userService.insertUser(u);
						}

					} else {
						u.setRole(0);
						u.setId(UUIDTools.generatorUUID());
						u.setOpenid(openID);
						u.setUsername(ui.getUserInfo().getLoginAccount());

						userService.insertUser(u);
					}
					// New users get the context path as base, while existing users get the portal
					// base path, so the auto-posted form targets different roots.
					modelMap.put("accountId", u.getId());
					modelMap.put(BASE, request.getContextPath());
				} else {
					if (user.getStatus() == 800) {
						// Disabled existing users are sent back to the portal's login page instead
						// of being logged in.
						modelMap.put("redirectionUrl", GlobalConfig.getPortalBasePath() + "login");
						modelMap.put("prompt", "e");
						modelMap.put("msg", "您的账号已经禁用！");
						return new ModelAndView("prompt", modelMap);
					}

					modelMap.put("accountId", user.getId());
					modelMap.put(BASE, GlobalConfig.getPortalBasePath());

				}
				return new ModelAndView(new SpelView(SPARK_LOGIN), modelMap);


			}

		} catch (Exception e) {
			// Any failure, including a service or certificate error, shows its message on the
			// error view.
			logger.error(e.getMessage(),e);
			modelMap.put(error, e.getMessage());
			return new ModelAndView(error, modelMap);

		}
	}




	@RequestMapping("/account/register/save")
	public ModelAndView registerSave(ModelMap modelMap  , HttpServletRequest request, HttpServletResponse response){
		initData(modelMap, request);
		String accountName = request.getParameter("username");
		String password = request.getParameter("password");
		String password2 = request.getParameter("password2");
		// Checks run in order: a taken username first, then a missing or mismatched password; the
		// user is stored only when both pass.
		User user = userService.selectUserByUsername(accountName);
		if ( user != null){
			modelMap.put("msg" , "账号已存在！请重新输入账号");
			return new ModelAndView("register", modelMap);
		} else if (password == null || !password.equals(password2)) {
			modelMap.put("msg" , "两次输入的密码不一致");
			return new ModelAndView("register", modelMap);
		} else {
			User u = new User();
			u.setId(UUIDTools.generatorUUID());
			u.setUsername(accountName);
			BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
			// Only the BCrypt hash of the password is stored, and every account registered here
			// gets role 0.
			u.setPassword(passwordEncoder.encode(password));
			u.setRole(0);
			userService.insertUser(u);

		}


		return new ModelAndView("index", modelMap);
	}


	/**
	 * Renders a fixed HTML template by replacing each ${...} placeholder with the result of a SpEL
	 * expression evaluated against the model, e.g. ${accountId} evaluates accountId as a map key
	 * and inserts its value.
	 */
	private static class SpelView implements View{

		private final String template;
		private final SpelExpressionParser parser = new SpelExpressionParser();
		private final StandardEvaluationContext context = new StandardEvaluationContext();
		private PropertyPlaceholderHelper helper;
		private PropertyPlaceholderHelper.PlaceholderResolver resolver;

		public SpelView(String template) {
			this.template = template;
			// The default property accessor assumes you want to resolve bean properties, so create one for a Map
			this.context.addPropertyAccessor(new MapAccessor());
			// A PropertyPlaceholderHelper built with only a prefix and suffix ignores unresolvable
			// placeholders, so a placeholder whose expression yields null stays in the output as
			// literal ${...} text.
			this.helper = new PropertyPlaceholderHelper("${", "}");
			this.resolver = new PropertyPlaceholderHelper.PlaceholderResolver() {
				@Override
				public String resolvePlaceholder(String name) {
					// Each placeholder is evaluated as a SpEL expression against the model map
					Expression expression = parser.parseExpression(name);
					Object value = expression.getValue(context);
					return value==null ? null : value.toString();
				}
			};
		}

		@Override
		public String getContentType() {
			return "text/html";
		}

		@Override
		public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
			// The model is copied into a mutable map and set as the root object, so SpEL names
			// resolve to model keys; this class builds a fresh SpelView for each response, so the
			// context holds only one request's model.
			Map<String, Object> map = new HashMap<String, Object>(model);
			context.setRootObject(map);
			String result = helper.replacePlaceholders(template, resolver);
			response.getWriter().append(result);
		}
		
	}

	/**
	 * Posts accountId to base plus /j_spring_security_check as soon as the page loads, with no
	 * user action; base must be in the model for the action URL to resolve.
	 */
	private static String SPARK_LOGIN = "<html>"
			+ "<body>"
			+ "<form id='sparkLoginForm' name='sparkLoginForm' action='${base}/j_spring_security_check' method='post'>"
			+ "<input name='accountId'  type='hidden' value='${accountId}'/>"
			+ "</form>"
			+ "<script type='text/javascript'>sparkLoginForm.submit();</script>"
			+ "</body>" + "</html>";

}
