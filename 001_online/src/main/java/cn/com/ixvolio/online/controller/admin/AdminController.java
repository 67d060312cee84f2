/*
 * Serves the admin pages for browsing registered users and their applications, and for granting,
 * revoking and toggling the admin role. Every handler calls the inherited initData, and the list
 * handlers turn pageNumber and pageSize into offset and limit entries of a parameter map that is
 * passed to UserService or ApplyService. Granting the role in initialize and adminNew needs a
 * signature, made with the submitted certificate, over the value held in the session attribute
 * adminsign10086, so that value must be in the session before either is called. Outcomes of
 * changes are reported through the prompt view with redirectionUrl, prompt ("s" or "e") and msg.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.jcee.common.sdk.SparkSignature;
import cn.com.ixvolio.jcee.common.sdk.identifier.SparkAlgorithmIdentifier;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateStandardizedUtil;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.NetonexUtil;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.UserService;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/admin")
public class AdminController extends AbstractAccount {
	/**
	 * Uses the root logger, so these messages follow whatever the root appender is configured to
	 * do.
	 */
	private Logger logger = Logger.getRootLogger();

	@Autowired
	private UserService userService;
	
	@Autowired
	private ApplyService applyService;
	/**
	 * 注册用户列表
	 */
	@RequestMapping("/user/list")
	public ModelAndView userList(ModelMap modelMap,
			@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize, HttpServletRequest request) {
		initData(modelMap,request);
		Pager pager = new Pager();
		// A missing pageSize falls back to the inherited defaultPageSize, and a missing pageNumber
		// falls back to 1; non-numeric text makes Integer.parseInt throw NumberFormatException.
		int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
		int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Page numbers are 1-based: page 3 with size 10 gives offset 20 and limit 10, which is
		// rows 21 to 30.
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		// This list is limited to role 0, the role that cancel resets a user to.
		param.put("role", 0);
		String username=request.getParameter("name");
		// An empty name counts as no filter. The raw text goes back to the model so the search box
		// keeps it, while the query gets it wrapped in % wildcards for a contains-match.
		if(username!=null &&!"".equals(username)){
			param.put("username", "%"+username+"%");
			modelMap.put("name", username);
		}
		param.put("groupUserId", "groupUserId");
		// The count and the page are both taken from the same param map, so the total reflects the
		// same filters as the listed rows.
		pager.setTotalCount(userService.countUsers(param));
		pager.setList(userService.selectUsers(param));
		modelMap.put("pager", pager);
		return new ModelAndView("/admin/user/list");
	}
	
	/**
	 * Lists one user's applications with optional keyword, date-range and status filters;
	 * submitUrl echoes the request URI so the filter form can post back to the same address.
	 */
	@RequestMapping("/user/{userId}/list")
	public ModelAndView applyList(ModelMap modelMap,@PathVariable(value="userId")String userId,
			@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize,
			HttpServletRequest request){
		initData(modelMap,request);
		modelMap.put("submitUrl", request.getRequestURI());
		Pager pager = new Pager();
		int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
		int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		modelMap.put("userId", userId);
		param.put("userId", userId);
		String paramValue=request.getParameter("paramValue");
		if(paramValue!=null && !"".equals(paramValue)){
			param.put("paramValue", paramValue);
		}
		String beginTime=request.getParameter("beginTime");
		if(beginTime!=null && !"".equals(beginTime)){
			modelMap.put("beginTime", beginTime);
			// Date-only inputs are widened to whole days: a day X used as both begin and end
			// becomes X 00:00:00 to X 23:59:59. The model keeps the raw date for redisplay.
			beginTime=beginTime+" 00:00:00";
			param.put("beginTime",beginTime);
		}
		String endTime=request.getParameter("endTime");
		if(endTime!=null && !"".equals(endTime)){
			modelMap.put("endTime", endTime);
			endTime=endTime+" 23:59:59";
			param.put("endTime", endTime);
		}
		String status=request.getParameter("status");
		if(status != null && !"".equals(status)){
			// status is parsed to an integer for both the model and the query; non-numeric text
			// throws.
			modelMap.put("status", Integer.parseInt(status));
			param.put("status",Integer.parseInt(status));
		}
		// This is put even when it is null, so the view always finds the key.
		modelMap.put("paramValue", paramValue);
		pager.setTotalCount(applyService.countApplys(param));
		pager.setList(applyService.selectApplys(param));
		modelMap.put("pager", pager);
		return new ModelAndView("/admin/user/apply_list");
	}
	
	
	/**
	 * Lists role-3 users, which is the role that initialize and adminNew assign; userId lets the
	 * view recognise the current user's own row.
	 */
	@RequestMapping("/admin/list")
	public String adminList(ModelMap modelMap,
			@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize, HttpServletRequest request) {
		initData(modelMap,request);
		NetonexUtil.setNetonexObject(modelMap);
		Pager pager = new Pager();
		int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
		int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		param.put("role", 3);
		modelMap.put("userId", UserManager.getCurrentUser().getId());
		pager.setTotalCount(userService.countUsers(param));
		pager.setList(userService.selectUsers(param));
		modelMap.put("pager", pager);
		return "admin/admin/list";
	}
	
	/**
	 * Revokes admin rights by resetting the target's status and role to 0. A request whose target
	 * is the current user's own id is refused before any lookup.
	 */
	@RequestMapping("/admin/{userId}/cancel")
	public String cancel(ModelMap modelMap,@PathVariable("userId")String userId,
			HttpServletRequest request,HttpServletResponse response){
		initData(modelMap,request);
		if(UserManager.getCurrentUser().getId().equals(userId)){
			modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "不能取消当前证书管理员权限！");
			return "prompt";
		}
		User user=userService.selectUserByAccountId(userId);
		user.setStatus(0);
		user.setRole(0);
		// trackid is set to the acting user's id.
		user.setTrackid(UserManager.getCurrentUser().getId());
		// The whole record is written back by primary key, so fields not touched here keep the
		// values that were just loaded.
		userService.updateByPrimaryKey(user);
		modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/list");
		modelMap.put("prompt", "s");
		modelMap.put("msg", "已经成功取消授权！");
		return "prompt";
	}
	
	/**
	 * Sets the target's status to the submitted value and refuses the current user's own id. The
	 * message reports "disabled" when status is 800 and "enabled" for any other value.
	 */
	@RequestMapping("/admin/{userId}/enabled")
	public String enabled(ModelMap modelMap,@PathVariable("userId")String userId,@RequestParam("status")Integer status,
			HttpServletRequest request,HttpServletResponse response){
		initData(modelMap,request);
		if(UserManager.getCurrentUser().getId().equals(userId)){
			modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "不能停用当前管理员证书！");
			return "prompt";
		}
		User user=userService.selectUserByAccountId(userId);
		user.setStatus(status);
		user.setTrackid(UserManager.getCurrentUser().getId());
		userService.updateByPrimaryKey(user);
		modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/list");
		modelMap.put("prompt", "s");
		modelMap.put("msg", status==800? "管理员证书已经禁用！":"管理员证书已经启用！");
		return "prompt";
	}
	
	/**
	 * Registers a new role-3 user from a certificate after checking a signature made with it. The
	 * reply is the plain text written to the response, 1 on success and -1 on failure, and null is
	 * returned so no view is rendered.
	 */
	@RequestMapping("/initialize")
	public String initialize(ModelMap modelMap,@RequestParam(value="signature",required=true)String signature,
			@RequestParam(value="certValue",required=true) String certValue,
			HttpServletRequest request,HttpServletResponse response) throws IOException{
		logger.info("Enter /initialize...signature:"+signature);
		logger.info("Enter /initialize...certValue:"+certValue);
		initData(modelMap,request);
		try {
			CertificateStandardizedUtil.getSubject(certValue);
			X509Certificate x509=CertificateConverter.fromBase64(certValue);
			// checkValidity throws if the certificate is expired or not yet valid, and that
			// exception lands in the catch, which answers -1.
			x509.checkValidity();
			// SHA1withRSA is the default; only the one OID tested here switches to the name that
			// SparkAlgorithmIdentifier returns for it.
			String algorithm="SHA1withRSA";
			if(x509.getSigAlgOID().equals("1.2.156.10197.1.501")){
				algorithm = SparkAlgorithmIdentifier.getAlgorithmName(x509.getSigAlgOID());
			}
			SparkSignature sparkSignature = SparkSignature.getInstance(algorithm);
			sparkSignature.initVerify(x509.getPublicKey());
			// The signed original is this session value, so the client must sign exactly what is
			// stored there. Its toString bytes, in the platform default charset, are what gets
			// verified.
			Object num=request.getSession().getAttribute("adminsign10086");
			logger.info(" initialize num:"+num);
			// When the value is absent, nothing is written to the response, unlike the other
			// failures, which print -1.
			if(num == null){
				return null;
			}
			sparkSignature.update(num.toString().getBytes());
			// The signature parameter arrives Base64-encoded and is decoded before verification.
			boolean result = sparkSignature.verify(Base64.decodeBase64(signature.getBytes()));
			logger.info("Enter initialize:"+result);
			if(!result){
				response.getWriter().print("-1");
				return null;
			}
			Map<String,Object> map=new HashMap<String,Object>();
			// The certificate serial in decimal is the lookup key; any existing match means the
			// certificate is already registered, and the answer is -1.
			map.put("sn", x509.getSerialNumber().toString(10));
			List<User> uList=userService.selectUsers(map);
			if(uList.size()==0){
				User user=new User();
				user.setId(UUIDTools.generatorUUID());
				user.setRole(3);
				// The certificate is stored as PEM, the form that adminNew later reads back with
				// fromPEMString.
				user.setCertificate(CertificateConverter.toPEMString(certValue));
				user.setTrackid(UserManager.getCurrentUser().getId());
				userService.insertUser(user);
				response.getWriter().print("1");
				return null;
			}
			response.getWriter().print("-1");
			return null;
		} catch (Exception e) {
			logger.info(e.getMessage());
			response.getWriter().print("-1");
			return null;
		} 
	}
	
	/**
	 * Searches for candidates for the admin role. Without a role filter, notRole 3 leaves out
	 * users who already have role 3.
	 */
	@RequestMapping("/admin/query")
	public ModelAndView adminQuery(ModelMap modelMap,
			@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize,
			@RequestParam(value = "role", required = false) Integer role,
			@RequestParam(value = "accountName" ,required = false) String accountName,
			HttpServletRequest request) {
		initData(modelMap,request);
		Pager pager = new Pager();
		int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
		int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		if(accountName!=null && !"".equals(accountName)){
			param.put("username", "%"+accountName+"%");
			modelMap.put("username", accountName);
		}
		if(role!=null){
			param.put("role", role);
			modelMap.put("role", role);
		}else{
			param.put("notRole", 3);
		}
		pager.setTotalCount(userService.countUsers(param));
		pager.setList(userService.selectUsers(param));
		modelMap.put("pager", pager);
		return new ModelAndView("/admin/admin/new");
	}
	
	/**
	 * Promotes an existing user to role 3 only when the submitted signature verifies over the
	 * session value and the submitted certificate equals the one stored on that user.
	 */
	@RequestMapping("/admin/{userId}/new")
	public String adminNew(ModelMap modelMap,@PathVariable(value="userId")String userId,
			HttpServletRequest request){
		initData(modelMap,request);
		String signature=request.getParameter("signature");
		String certValue=request.getParameter("certValue");
		
		try {
			X509Certificate x509=CertificateConverter.fromBase64(certValue);
			String algorithm="SHA1withRSA";
			if(x509.getSigAlgOID().equals("1.2.156.10197.1.501")){
				algorithm = SparkAlgorithmIdentifier.getAlgorithmName(x509.getSigAlgOID());
			}
			SparkSignature sparkSignature = SparkSignature.getInstance(algorithm);
			sparkSignature.initVerify(x509.getPublicKey());
			Object num=request.getSession().getAttribute("adminsign10086");
			logger.info(" initialize num:"+num);
			if(num == null){
				modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/query");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "未能获取验签原文");
				return "prompt";
			}
			sparkSignature.update(num.toString().getBytes());
			// A missing signature or certValue makes one of these calls throw, and the catch
			// reports that with the same message as a missing session value.
			boolean result = sparkSignature.verify(Base64.decodeBase64(signature.getBytes()));
			logger.info("Enter initialize:"+result);
			if(!result){
				modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/query");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "验签失败");
				return "prompt";
			}
			User u =userService.selectUserByAccountId(userId);
			// A user without a stored certificate cannot be promoted this way.
			if(u.getCertificate()!=null && !"".equals(u.getCertificate())){
				X509Certificate storedCert=CertificateConverter.fromPEMString(u.getCertificate());
				// X509Certificate.equals compares encoded forms, so the submitted certificate must
				// match the stored one byte for byte.
				if(storedCert.equals(x509)){
					u.setRole(3);
					userService.updateByPrimaryKey(u);
					modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/list");
					modelMap.put("prompt", "s");
					modelMap.put("msg", "管理员设置成功");
					return "prompt";
				}
				modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/query");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "登录证书与管理员证书不一致");
				return "prompt";
			}
			modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/query");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "选中用户非证书用户");
			return "prompt";
		} catch (Exception e) {
			modelMap.put("redirectionUrl", request.getContextPath()+"/admin/admin/query");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "未能获取验签原文");
			return "prompt";
		}
	}
}
