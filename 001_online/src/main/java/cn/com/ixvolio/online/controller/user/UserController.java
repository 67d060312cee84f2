/*
 * Serves the certificate-application web pages, both for signed-in users under /user and for
 * anonymous callers under /anonymous, telling the two apart by whether the request URI contains
 * "anonymous". Registration reads a template, builds an Apply from parallel request-parameter
 * arrays (certificate subject fields plus extra fields, where uploaded images are read back from
 * the upload folder, scaled and Base64-encoded), runs real-name verification when the template
 * asks for it, and inserts the Apply. After saving, the flow either redirects or prompts, or
 * renders an Alipay payment form built by doMyPay through SpelView. Listing, viewing, editing,
 * saving, refunding and renewing work on existing applications, fetched through selectOwnApply so
 * that only the current user's records are returned. templatePrice sets every price from the
 * template's price levels. A separate JSON endpoint registers anonymous applications without a
 * form.
 */
package cn.com.ixvolio.online.controller.user;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.controller.admin.TemplateController;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.PriceLevel;
import cn.com.ixvolio.online.entity.RaEntity;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.helper.FileDeleteUtil;
import cn.com.ixvolio.online.helper.ImageUtil;
import cn.com.ixvolio.online.helper.RandomValueStringGenerator;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.RealnameService;
import cn.com.ixvolio.online.service.TemplateService;
import cn.com.ixvolio.online.service.UserService;
import cn.com.ixvolio.online.service.impl.CertServiceProxy;

import com.alipay.config.AlipayConfig;
import com.alipay.util.AlipaySubmit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URLEncoder;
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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.spongycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.ConstructorResolver;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.Expression;
import org.springframework.expression.MethodResolver;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.TypeLocator;
import org.springframework.expression.spel.SpelEvaluationException;
import org.springframework.expression.spel.SpelMessage;
import org.springframework.expression.spel.support.ReflectivePropertyAccessor;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;

/**
 * 用户控制器
 * 
 */
@Controller
public class UserController extends AbstractAccount
{

	private Logger logger = Logger.getRootLogger();
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private ApplyService applyService;
	
	@Autowired
	private TemplateService templateService;
	
	@Autowired
	private RealnameService realnameService;
	
	/**
	 * Makes 16-character nonces for registerSave; that method later replaces the value it sets
	 * with one from a new generator before the Apply is inserted.
	 */
	private RandomValueStringGenerator generator = new RandomValueStringGenerator(16);
	
	@RequestMapping({"/user/template/list","/anonymous/template/list"})
	public ModelAndView templateList(ModelMap modelMap,@RequestParam(value = "pageNumber", required = false) String pageNumber,
							  @RequestParam(value = "pageSize", required = false) String pageSize, HttpServletRequest request)
	{
		initData(modelMap,request);
		Pager pager = new Pager();
		// Missing paging parameters default to page 1 and defaultPageSize; a non-numeric value
		// throws NumberFormatException from the handler.
		int size = (pageSize == null) ? defaultPageSize : Integer.parseInt(pageSize);
		int page = (pageNumber == null) ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Row offset of the requested page, e.g. page 3 with size 10 gives offset 20 and limit 10;
		// status 1 limits the list to templates with that status.
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		param.put("status", 1);
		pager.setTotalCount(templateService.countTemplate(param));
		pager.setList(templateService.selectTemplateList(param));
		
		modelMap.put("pager", pager);
		// Any URI containing "anonymous" selects the anonymous namespace, which the view uses to
		// build its links.
		if(request.getRequestURI().indexOf("anonymous")>-1){
			modelMap.put("namespace", "anonymous");
		}else{
			modelMap.put("namespace", "user");
		}
		return new ModelAndView("/user/template_list");
	}
	
	/**
	 * 注册信息
	 * 
	 * @param modelMap
	 * @param templateId
	 * @return
	 */
	@RequestMapping({"/user/{templateId}/register","/anonymous/{templateId}/register"})
	public String registerInfo(ModelMap modelMap, @PathVariable("templateId") String templateId,HttpServletRequest request)
	{
		this.initData(modelMap,request);
		// The template lookup runs outside the try, so only a BusinessException from
		// CertServiceProxy leads to the error prompt that points back to the context root.
		Template template = templateService.selectTemplate(templateId);
		try
		{
			//获取用户需要填写的信息
			CertServiceProxy certServiceProxy = new CertServiceProxy(template.getId());
			modelMap.put("contentList", certServiceProxy.getTemplateContent(template.getId()));
			modelMap.put("template", template);
			
			if(request.getRequestURI().indexOf("anonymous")>-1){
				modelMap.put("namespace", "anonymous");
			}else{
				modelMap.put("namespace", "user");
			}
			return "/user/register";
		} catch (BusinessException e)
		{
			logger.error("注册失败:"+e.getMessage());
			modelMap.put("redirectionUrl", request.getContextPath());
			modelMap.put("prompt", "e");
			modelMap.put("msg", "注册失败");
			return "prompt";
		}
	}

	/**
	 * 保存 申请
	 * 
	 * @param modelMap
	 * @param templateId
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping({"/user/{templateId}/register/save","/anonymous/{templateId}/register/save"})
	public ModelAndView registerSave(ModelMap modelMap, @PathVariable("templateId") String templateId, HttpServletRequest request, HttpServletResponse response)
	{
		//初始化模块
		initData(modelMap,request);
		
		Template template = templateService.selectTemplate(templateId);
		File parent = null ;
		String yearLimit = request.getParameter("yearLimit");

		String price = request.getParameter("price");

		// A missing or empty term or price becomes "0", so parseInt and templatePrice always get a
		// numeric string.
		if (yearLimit == null || "".equals(yearLimit))
		{
			yearLimit = "0";
		}

		if (price == null || "".equals(price))
		{
			price = "0";
		}
		
		//保存申请
		Apply apply = new Apply();
		
		apply.setId(UUIDTools.generatorUUID());
		apply.setNonce(generator.generate());
		apply.setStatus(ApplyService.APPLY_PAY);
		apply.setCreateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		apply.setTemplateId(templateId);
		
		apply.setYearLimit(Integer.parseInt(yearLimit));
		// The stored price comes from the template's price levels for the chosen term; the posted
		// price counts only when the template has no levels, and an unknown term throws, which
		// escapes this handler before the try block.
		apply.setPrice(Double.parseDouble(templatePrice(template, yearLimit, price)));

		// Anonymous applications carry an empty User as applicant and no user id, so
		// selectOwnApply never returns them to a signed-in user.
		if(request.getRequestURI().indexOf("anonymous")>-1){
			apply.setApplicant(new User());
		}else{
			
			apply.setUserId(UserManager.getCurrentUser().getId());
		}

		// These arrays are parallel: index i of each describes one certificate subject attribute.
		// The loop runs over oidMask, so oidMask must be present and every other array needs at
		// least as many entries.
		String[] oidTypes = request.getParameterValues("oidType");
		String[] aoids = request.getParameterValues("aoid");
		String[] oidMasks = request.getParameterValues("oidMask");
		String[] oidNames = request.getParameterValues("oidName");
		String[] oidValues = request.getParameterValues("oidValue");

		List<RegProperty> certRegPropertyList = new ArrayList<RegProperty>();
		for (int i = 0; i < oidMasks.length; i++)
		{
			RegProperty regp = new RegProperty();
			regp.setApplyId(apply.getId());
			// Flag 1 marks certificate subject properties; the extra form fields below get flag 0.
			regp.setFlag(1);
			regp.setType(oidTypes[i]);
			regp.setName(aoids[i]);
			regp.setShortName(oidMasks[i]);
			regp.setLabel(oidNames[i]);
			regp.setValue(oidValues[i]);
			certRegPropertyList.add(regp);
		}
		apply.setCertPropertyList(certRegPropertyList);
		//模板要求实名认证时，以名称、证件号、电话校验
		if (template.getRealname() == 1)
		{
			Map<String, String> dn = new HashMap<String, String>();
			for (RegProperty regp : certRegPropertyList)
			{
				dn.put(regp.getShortName(), regp.getValue());
			}
			Map<String, Object> verified = realnameService.verify(dn.get("CN"), dn.get("PNO"), dn.get("TelephoneNumber"));
			if (!Integer.valueOf(0).equals(verified.get("ret")))
			{
				modelMap.put("redirectionUrl", request.getRequestURI().replace("/save", ""));
				modelMap.put("prompt", "e");
				modelMap.put("msg", "实名认证失败:"+verified.get("msg"));
				return new ModelAndView("prompt", modelMap);
			}
		}
		
		// Filesystem root of the web application, against which uploaded image paths are resolved.
		String path = request.getSession().getServletContext().getRealPath("/");

		String[] types = request.getParameterValues("type");
		String[] names = request.getParameterValues("name");
		String[] labels = request.getParameterValues("label");
		String[] values = request.getParameterValues("value");
		String[] regexps = request.getParameterValues("regexp");

		List<RegProperty> regPropertyList = new ArrayList<RegProperty>();
		// Without any "name" parameters no user property list is set on the Apply.
		if (names != null)
		{
			for (int i = 0; i < names.length; i++)
			{
				RegProperty regp = new RegProperty();
				regp.setApplyId(apply.getId());
				regp.setType(types[i]);
				regp.setName(names[i]);
				regp.setLabel(labels[i]);
				regp.setFlag(0);
				// Image values are the URLs returned by imageUpload, e.g.
				// "/upload/abc/photo.png?time=123" becomes "/upload/abc/photo.png". The test is >
				// 0, so a '?' in the first position is kept.
				if ("img".equals(types[i]))
				{
					if(values[i].indexOf("?")>0){
						values[i]=values[i].substring(0,values[i].indexOf("?"));
					}
					if(!"".equals(values[i])){
					try
					{
						// 只读上传目录 upload/<id>/ 下的文件
						File imgFile = TemplateController.resolveUploadFile(path, values[i]);
						FileInputStream in = new FileInputStream(imgFile);

						// The buffer is sized from available() and filled by a single read. The
						// image is scaled to fit 600 by 600 and stored as a Base64 string. Any
						// exception in this block is ignored, which leaves the property without a
						// value.
						byte[] data = new byte[in.available()];
						in.read(data);
						in.close();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						
						ImageUtil.scalepic(data, 600, 600, true, out);
						byte[] img = out.toByteArray();
						in.close();
						out.close();
						regp.setValue(new String(Base64.encode(img)));
						// Only the folder of the last image read is remembered; it is deleted once
						// the Apply has been inserted.
						parent = imgFile.getParentFile();
					} catch (Exception e)
					{
					}}
				} else
				{
					regp.setValue(values[i]);
				}
				// regexp is another parallel array and needs an entry for every name.
				regp.setRegexp(regexps[i]);
				regPropertyList.add(regp);
			}
			apply.setUserPropertyList(regPropertyList);
		}
		apply.setTemplate(template);

		try
		{
			// The key algorithm comes from the public key of the RA's CA root certificate when one
			// is configured; otherwise the template's own algorithm setting is used.
			if (template.getRa().getCaRoot() != null)
			{
				X509Certificate x509Certificate = CertificateConverter.fromBase64(template.getRa().getCaRoot());
				apply.setAlgorithm(x509Certificate.getPublicKey().getAlgorithm());
			} else
			{
				apply.setAlgorithm(template.getAlgorithm());
			}
			String descr = request.getParameter("descr");
			apply.setDescr(descr);
			apply.setNonce(new RandomValueStringGenerator(16).generate());
			applyService.insertApply(apply);
			
			try
			{
				// parent stays null when no image was read. A failed delete is only logged and
				// does not undo the saved application.
				FileDeleteUtil.deleteFile(parent);
			} catch (Exception e)
			{
				logger.error("fail  delete folder:"+template.getId());
			}
			// "payed=Y" skips payment; otherwise payment happens only when AlipayConfig.enable is
			// 1, and the Alipay form HTML is rendered through SpelView.
			String payed = request.getParameter("payed");
			if("Y".equals(payed)){
				return registerDispatchView(modelMap, request, response, apply);
			}
			if(AlipayConfig.enable.intValue() == 1){
				String sHtmlText = doMyPay(apply,request);
				System.out.println("alipay:>>"+sHtmlText);
				return new ModelAndView(new SpelView(sHtmlText),modelMap);
			}else{
				return registerDispatchView(modelMap, request, response, apply);
			}
			
		} catch (Exception e)
		{
			// Any failure from the algorithm lookup onward, including the insert, ends in the
			// error prompt that links to the user's list.
			logger.error("注册失败:"+e.getMessage());
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "注册失败");
			return new ModelAndView("prompt", modelMap);
		}
	}
	
	private ModelAndView registerDispatchView(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response,Apply apply)throws IOException{
		// Anonymous callers get a redirect carrying the issue id, nonce, algorithm, status code
		// and URL-encoded subject. Returning null tells Spring MVC that the response has already
		// been handled by sendRedirect.
		if(request.getRequestURI().indexOf("anonymous")>-1){
			String subjectString = URLEncoder.encode(apply.getSubject(), "UTF-8");
			StringBuffer sb = new StringBuffer();
			
			sb.append(request.getContextPath()+"/anonymous/reg/ok").append("?");
			sb.append("your_issueId=").append(apply.getId());
			sb.append("&your_nonce=").append(apply.getNonce());
			sb.append("&algorithm=").append(apply.getAlgorithm());
			sb.append("&ret_code=").append(apply.getStatus());
			sb.append("&subject=").append(subjectString);
	
			response.sendRedirect(sb.toString());
			return null;
		}else{
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "s");
			modelMap.put("msg", "注册成功");
			return new ModelAndView("prompt", modelMap);
		}

	}
	
	@RequestMapping("/anonymous/reg/ok")
	public ModelAndView anonymous(ModelMap modelMap, HttpServletRequest request)
	{
		// Shows the success prompt for the redirect above, putting the subject from the query
		// string in front of the message.
		initData(modelMap,request);
		modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
		modelMap.put("prompt", "s");
		String subject = request.getParameter("subject");
		modelMap.put("msg", subject+"注册成功");
		return new ModelAndView("prompt", modelMap);
	}
	
	/**
	 * Renders a fixed HTML string after replacing each ${...} placeholder with the result of
	 * evaluating the text inside it as a SpEL expression against a copy of the model. The
	 * evaluation context reads map keys first and then bean properties through reflection, refuses
	 * property writes, has no method or constructor resolvers, and throws whenever a type lookup
	 * is requested.
	 */
	private static class SpelView implements View {

	    private final String template;

	    private final SpelExpressionParser parser = new SpelExpressionParser();

	    private final StandardEvaluationContext context = new StandardEvaluationContext();

	    private PropertyPlaceholderHelper helper;

	    private PropertyPlaceholderHelper.PlaceholderResolver resolver;

	    public SpelView(String template) {
	            this.template = template;
	            List<PropertyAccessor> accessors = new ArrayList<PropertyAccessor>();
	            accessors.add(new MapAccessor());
	            // canWrite returns false for every property, so assignment expressions cannot
	            // change the model objects through this accessor.
	            accessors.add(new ReflectivePropertyAccessor() {
	                @Override
	                public boolean canWrite(EvaluationContext context, Object target, String name) {
	                    return false;
	                }
	            });
	            this.context.setPropertyAccessors(accessors);
	            this.context.setMethodResolvers(new ArrayList<MethodResolver>());
	            this.context.setConstructorResolvers(new ArrayList<ConstructorResolver>());
	            this.context.setTypeLocator(new TypeLocator() {
	                public Class<?> findType(String typeName) throws EvaluationException {
	                    throw new SpelEvaluationException(SpelMessage.TYPE_NOT_FOUND, typeName);
	                }
	            });
	            // With this two-argument constructor unresolvable placeholders are ignored, so
	            // when the resolver returns null the ${...} text stays in the output as written.
	            this.helper = new PropertyPlaceholderHelper("${", "}");
	            this.resolver = new PropertyPlaceholderHelper.PlaceholderResolver() {
	                public String resolvePlaceholder(String name) {
	                    Expression expression = parser.parseExpression(name);
	                    Object value = expression.getValue(context);
	                    return value == null ? null : value.toString();
	                }
	            };
	    }

	    @Override
	    public String getContentType() {
	            return "text/html";
	    }

	    @SuppressWarnings("unchecked")
	    @Override
	    public void render(Map<String, ?> model, HttpServletRequest request,
	                    HttpServletResponse response) throws Exception {
	            // The model is copied into a HashMap that becomes the root object, so a
	            // placeholder such as ${name} reads the model entry "name". The shared context
	            // gets a new root on each render.
	            @SuppressWarnings("rawtypes")
				Map map = new HashMap(model);
	            context.setRootObject(map);
	            String result = helper.replacePlaceholders(this.template, resolver);
	            // The replaced text is written straight to the response writer; getContentType
	            // reports text/html for it.
	            response.getWriter().append(result);
	    }

	}
	
	@RequestMapping({"/user/image/upload","/anonymous/image/upload"})
	@ResponseBody
	public String imageUpload(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response)
	{
		System.out.println("request=="+request.getRequestURI());
    	// The cast assumes a multipart request; the "name" parameter picks the uploaded part and
    	// also becomes the stored file's base name.
    	MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
    	
    	Map<String, MultipartFile> fileMap = multipartRequest.getFileMap();
    	
    	String userId = "";
    	// Anonymous uploads each get a fresh random folder; signed-in users always write into a
    	// folder named by their user id.
    	if(request.getRequestURI().indexOf("anonymous")>-1){
    		userId = UUIDTools.generatorUUID();
    	}else{
    		userId = UserManager.getCurrentUser().getId();
    	}
    	String name = request.getParameter("name");
    	MultipartFile file = fileMap.get(name);
    	//文件保存到应用根目录下的 upload/<userId> 目录
    	String path = request.getSession().getServletContext().getRealPath("/");
    	try
    	{
    		path = path+"/upload/"+userId;
    		File folderFile = new File(path);
			if (!folderFile.exists())
			{
				folderFile.mkdirs();
			}

			String fileName = file.getOriginalFilename();
			// Everything from the first dot of the original name on is kept as the extension, e.g.
			// name "photo" with original "me.final.jpg" gives "photo.final.jpg". A name without a
			// dot is stored unchanged.
			if(file.getOriginalFilename().indexOf(".")>-1){
				fileName = name+file.getOriginalFilename().substring(file
						.getOriginalFilename().indexOf("."));
			}
			
			File targetFile = new File(path+"/"+fileName);
			// 只存图片，且只存在本目录下
			if (!folderFile.getCanonicalFile().equals(targetFile.getCanonicalFile().getParentFile()) || !ImageUtil.isImageName(fileName)) {
				throw new IOException("Invalid upload file: " + fileName);
			}

			// Any earlier file with the same name is removed first, so uploading again replaces
			// it.
			targetFile.delete();

			FileOutputStream out = new FileOutputStream(targetFile);

			out.write(file.getBytes());

			out.flush();

			out.close();
			PrintWriter writer = response.getWriter();
					
			// The returned path gets a millisecond "time" parameter so the browser reloads the new
			// image; registerSave and save strip it again.
			String content = "/upload/"+userId+"/" + fileName+"?time="+new Date().getTime();
			writer.write(content);			
			
			writer.flush();
		} catch (Exception e)
		{
			// Errors are only logged, so the client receives an empty body; the handler returns
			// null because the body has already been written directly.
			logger.error(e.getMessage());
		}
    	return null;
	}
	
	/**
	 * 列表
	 * 
	 * @param modelMap
	 * @param pageNumber
	 * @param pageSize
	 * @param request
	 * @return
	 */
	@RequestMapping("/user/list")
	public String list(ModelMap modelMap, @RequestParam(value = "pageNumber", required = false) String pageNumber,
					   @RequestParam(value = "pageSize", required = false) String pageSize, HttpServletRequest request)
	{
		initData(modelMap,request);
		
		//初始化分页
		Pager pager = new Pager();
		// Paging works as in templateList: missing values default to page 1 and defaultPageSize.
		int size = (pageSize == null) ? defaultPageSize : Integer.parseInt(pageSize);
		int page = (pageNumber == null) ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", size * (page - 1));
		param.put("limit", size);

		String paramValue = request.getParameter("paramValue");
		if (paramValue != null && !"".equals(paramValue))
		{
			param.put("paramValue", paramValue);
			modelMap.put("paramValue", paramValue);
		}

		String beginTime = request.getParameter("beginTime");
		if (beginTime != null && !"".equals(beginTime))
		{
			modelMap.put("beginTime", beginTime);
			// A day value from the form gets a start-of-day time here and an end-of-day time for
			// endTime, so the filter covers both whole days. The model keeps the raw values to
			// refill the form.
			beginTime = beginTime + " 00:00:00";
			param.put("beginTime", beginTime);
		}

		String endTime = request.getParameter("endTime");
		if (endTime != null && !"".equals(endTime))
		{
			modelMap.put("endTime", endTime);
			endTime = endTime + " 23:59:59";
			param.put("endTime", endTime);
		}

		String status = request.getParameter("status");
		if (status != null && !"".equals(status))
		{
			modelMap.put("status", Integer.parseInt(status));
			param.put("status", Integer.parseInt(status));
		}

		// The list is always limited to the current user's applications, whatever other filters
		// are posted.
		param.put("userId", UserManager.getCurrentUser().getId());

		pager.setTotalCount(applyService.countApplys(param));
		pager.setList(applyService.selectApplys(param));

		modelMap.put("pager", pager);
		// The view receives the Alipay switch so it can decide whether to offer a payment action.
		modelMap.put("alipayConfigEnable", AlipayConfig.enable);
		return "/user/list";
	}
	
	/**
	 * 查看
	 * 
	 * @param modelMap
	 * @param id
	 * @return
	 */
	@RequestMapping("/user/{id}/view")
	public String view(ModelMap modelMap, @PathVariable("id") String id,HttpServletRequest request)
	{
		initData(modelMap,request);
		// The applicant's account is looked up by the user id stored on the application.
		Apply apply = selectOwnApply(id);
		modelMap.put("user", userService.selectUserByAccountId(apply.getUserId()));
		modelMap.put("apply", apply);
		return "/user/view";
	}

	/**
	 * 编辑
	 * 
	 * @param modelMap
	 * @param id
	 * @return
	 */
	@RequestMapping("/user/{id}/edit")
	public ModelAndView edit(ModelMap modelMap, @PathVariable("id") String id,HttpServletRequest request)
	{
		initData(modelMap,request);
		Apply apply = selectOwnApply(id);
		// An unpaid application shows the payment form instead of the edit form, but only while
		// Alipay is enabled.
		if (ApplyService.APPLY_PAY == apply.getStatus() && AlipayConfig.enable.intValue() == 1)
		{
			String sHtmlText = doMyPay(apply,request);
			return new ModelAndView(new SpelView(sHtmlText),modelMap);
		} else
		{
			Template template = templateService.selectTemplate(apply.getTemplateId());
			modelMap.put("template", template);
			modelMap.put("apply", apply);
			return new ModelAndView("/user/edit", modelMap);
		}
	}

	/**
	 * 保存
	 * 
	 * 申请已提交，正等待审核
	 *
	 * @param modelMap
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/user/{id}/save")
	public ModelAndView save(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response)
	{
		
		initData(modelMap,request);
		
		try
		{
			File parent = null ;
			String yearLimit = request.getParameter("yearLimit");
			String price = request.getParameter("price");
			Apply apply = selectOwnApply(id);
			
			// Saving resubmits the application for review and resets its creation time. yearLimit
			// has no default here, so a missing value throws and leads to the failure prompt.
			apply.setStatus(ApplyService.APPLY);
			apply.setCreateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			apply.setYearLimit(Integer.parseInt(yearLimit));
			// The price is looked up from the template attached to the stored application, using
			// the same term rules as registration.
			apply.setPrice(Double.parseDouble(templatePrice(apply.getTemplate(), yearLimit, price)));
			
			String[] oidIds = request.getParameterValues("oidId");
			String[] oidTypes = request.getParameterValues("oidType");
			String[] aoids = request.getParameterValues("aoid");
			String[] oidMasks = request.getParameterValues("oidMask");
			String[] oidNames = request.getParameterValues("oidName");
			String[] oidValues = request.getParameterValues("oidValue");
			
			List<RegProperty> certRegPropertyList = new ArrayList<RegProperty>();
			for (int i = 0; i < oidMasks.length; i++)
			{
				RegProperty regp = new RegProperty();
				// Each subject property carries its existing row id from "oidId", so the update
				// targets the stored rows; oidId must line up index by index with the other
				// arrays.
				regp.setId(Integer.parseInt(oidIds[i]));
				regp.setApplyId(apply.getId());
				regp.setFlag(1);

				regp.setType(oidTypes[i]);
				regp.setName(aoids[i]);
				regp.setShortName(oidMasks[i]);
				regp.setLabel(oidNames[i]);
				regp.setValue(oidValues[i]);
				certRegPropertyList.add(regp);
			}
			apply.setCertPropertyList(certRegPropertyList);
			
			String path = request.getSession().getServletContext().getRealPath("/");

			String[] ids = request.getParameterValues("id");
			
			String[] types = request.getParameterValues("type");
			String[] names = request.getParameterValues("name");
			String[] labels = request.getParameterValues("label");
			String[] values = request.getParameterValues("value");
			String[] regexps = request.getParameterValues("regexp");

			List<RegProperty> regPropertyList = new ArrayList<RegProperty>();
			if (names != null)
			{
				for (int i = 0; i < names.length; i++)
				{
					RegProperty regp = new RegProperty();
					// The "id" values identify existing user-property rows and must line up with
					// "name".
					regp.setId(Integer.parseInt(ids[i]));
					regp.setApplyId(apply.getId());
					regp.setType(types[i]);
					regp.setName(names[i]);
					regp.setLabel(labels[i]);

					regp.setFlag(0);
					if ("img".equals(types[i]))
					{
						if(values[i].indexOf("?")>0){
							values[i]=values[i].substring(0,values[i].indexOf("?"));
						}
						if(!"".equals(values[i])){
						try
						{
							// 只读上传目录 upload/<id>/ 下的文件
							File imgFile = TemplateController.resolveUploadFile(path, values[i]);
							FileInputStream in = new FileInputStream(imgFile);

							byte[] data = new byte[in.available()];
							in.read(data);
							in.close();
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							// Images saved here are scaled to fit 2000 by 1200, not the 600 by 600
							// used at registration.
							ImageUtil.scalepic(data, 2000, 1200, true, out);
							byte[] img = out.toByteArray();
							in.close();
							out.close();
							regp.setValue(new String(Base64.encode(img)));
							parent = imgFile.getParentFile();
						} catch (Exception e)
						{
						}}
					} else
					{
						regp.setValue(values[i]);
					}
					regp.setRegexp(regexps[i]);
					// Unlike registration, properties with an empty or missing value are dropped
					// from the list sent to updateApply.
					if(regp.getValue() != null && !"".equals(regp.getValue()))
					{
						regPropertyList.add(regp);
					}
				}
				apply.setUserPropertyList(regPropertyList);
			}
			
			applyService.updateApply(apply);
			try
			{
				FileDeleteUtil.deleteFile(parent);
			} catch (Exception e)
			{
				logger.error("fail  delete folder:"+apply.getUserId());
			}
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "s");
			modelMap.put("msg", "已申请成功 ，请等待审核");

			return new ModelAndView("prompt",modelMap);
		
		} catch (Exception e)
		{
			// Any exception, including a null result from selectOwnApply for someone else's
			// application, ends in this failure prompt.
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "证书申请失败！！");
			return new ModelAndView("prompt",modelMap);
		}
	}
	
	@RequestMapping({"/user/{id}/alipay"})
	public ModelAndView alipay(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request)
	{
		initData(modelMap,request);
		try
		{
			// Builds a new payment form for one of the user's own applications; anything that
			// fails shows the payment-failure prompt.
			Apply apply = selectOwnApply(id);

			String sHtmlText = doMyPay(apply, request);
			return new ModelAndView(new SpelView(sHtmlText),modelMap);
		} catch (Exception e)
		{
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "支付失败！！");
			return new ModelAndView("prompt",modelMap);
		}
	}
	
	private String doMyPay(Apply apply, HttpServletRequest request){
		// The application id is the trade number, and the fee is the double price as text, e.g.
		// 0.01 gives "0.01" and 100.0 gives "100.0". The subject is used as both subject and body.
		String out_trade_no = apply.getId();
		String subject = apply.getSubject();
		String total_fee = apply.getPrice() + "";
		String body = apply.getSubject();

		Map<String, String> sParaTemp = new HashMap<String, String>();
		
		// A user agent containing iPhone, iPod or Android selects the WAP payment service; any
		// other agent uses the desktop direct-pay service.
		String userAgent = request.getHeader("user-agent");
		
		// 移动端使用 WAP 支付接口
		if(userAgent.indexOf("iPhone")>-1||userAgent.indexOf("iPod")>-1||userAgent.indexOf("Android")>-1){
			sParaTemp.put("service", "alipay.wap.create.direct.pay.by.user");
		}else
		{
			sParaTemp.put("service", "create_direct_pay_by_user");
		}
		
		sParaTemp.put("notify_url", AlipayConfig.notify_url);
		sParaTemp.put("return_url", AlipayConfig.return_url);
		sParaTemp.put("partner", AlipayConfig.partner);
		sParaTemp.put("seller_id", AlipayConfig.seller_id);
		sParaTemp.put("_input_charset", AlipayConfig.input_charset);
		sParaTemp.put("payment_type", AlipayConfig.payment_type);// 支付类型
		sParaTemp.put("anti_phishing_key", AlipayConfig.anti_phishing_key);// 防钓鱼时间戳
		sParaTemp.put("exter_invoke_ip", AlipayConfig.exter_invoke_ip);
		
		sParaTemp.put("out_trade_no", out_trade_no);
		sParaTemp.put("subject", subject);
		sParaTemp.put("total_fee", total_fee);
		sParaTemp.put("body", body);
		
		// 建立请求
		return AlipaySubmit.buildRequest(sParaTemp, "post", "OK");
	}

	/** The apply if it is the current user's, else null. */
	private Apply selectOwnApply(String id)
	{
		// The comparison runs from the current user's id, so an application whose stored user id
		// is null never matches.
		Apply apply = applyService.selectApplyById(id);
		return apply != null && UserManager.getCurrentUser().getId().equals(apply.getUserId()) ? apply : null;
	}

	/** The template's price for the term; the posted price only where the template lists no prices. */
	private String templatePrice(Template template, String yearLimit, String price)
	{
		// Price levels are matched on the text of their term, e.g. levels {1: 100.0, 3: 250.0}
		// with yearLimit "3" return "250.0", while "2" or "03" throw IllegalArgumentException.
		if (template.getPriceLevelList() == null || template.getPriceLevelList().isEmpty())
		{
			return price;
		}
		for (PriceLevel level : template.getPriceLevelList())
		{
			if (String.valueOf(level.getYearLimit()).equals(yearLimit))
			{
				return String.valueOf(level.getPrice());
			}
		}
		throw new IllegalArgumentException("no price for term " + yearLimit);
	}
	
	@RequestMapping("/user/{id}/delay")
	public String renew(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request)
	{
		initData(modelMap,request);
		Apply apply = selectOwnApply(id);
		if(apply==null){
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "你要延期的证书不在系统中！！");
			return "prompt";
		}
		try
		{
			// The stored certificate is parsed from PEM to read its expiry date; a parse failure
			// shows the unknown-error prompt.
			X509Certificate certificate = CertificateConverter.fromPEMString(apply.getCertificate());
			System.out.println("certificate.getNotAfter()"+certificate.getNotAfter());
			if(GlobalConfig.getInstance().getDelayDeadline() != null)
			{
				// The grace period is the certificate's notAfter date plus the configured number
				// of days. For example, a deadline of 30 rejects a certificate that expired 31
				// days ago, and when no deadline is configured renewal is never refused here.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(certificate.getNotAfter());
				calendar.add(Calendar.DATE, GlobalConfig.getInstance().getDelayDeadline().getDeadline());
				
				System.out.println(calendar.getTime());
				
				System.out.println(new Date());
				
				if(calendar.getTime().before(new Date()))
				{
					modelMap.put("redirectionUrl", request.getContextPath() + "/user/list");
					modelMap.put("prompt", "e");
					modelMap.put("msg", " 证书已经超出延期期限！！");
					return "prompt";
				}
			}
			
			// The renewal form needs the template so it can offer the available terms and prices.
			Template template = templateService.selectTemplate(apply.getTemplateId());
			modelMap.put("template", template);
			modelMap.put("apply", apply);
			
			return "user/delay";
			
		} catch (Exception e)
		{
			modelMap.put("redirectionUrl", request.getContextPath() + "/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", " 未知异常请联系管理员！！");
			return "prompt";
		}
		
	}
	
	/**
	 * 延长证书
	 * 申请已提交，正等待审核
	 *
	 * @param modelMap
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping({"/user/{id}/update","/anonymous/{id}/update"})
	public ModelAndView update(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response)
	{
		
		initData(modelMap,request);
		
		try
		{
			String yearLimit = request.getParameter("yearLimit");
			String price = request.getParameter("price");
			
			// 匿名延期凭证书序列号进来，登录用户只能延期自己的证书
			Apply apply = request.getRequestURI().indexOf("anonymous")>-1 ? applyService.selectApplyById(id) : selectOwnApply(id);
			
			// The status is set to pending renewal before delayApply saves the new term and the
			// price computed by templatePrice.
			apply.setStatus(ApplyService.APPLY_DELAY);
			apply.setCreateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			apply.setYearLimit(Integer.parseInt(yearLimit));
			apply.setPrice(Double.parseDouble(templatePrice(apply.getTemplate(), yearLimit, price)));
			
			applyService.delayApply(apply);
			
			// Payment is skipped when "payed=Y" is posted or Alipay is disabled; otherwise the
			// Alipay form is rendered.
			String payed = request.getParameter("payed");
			if("Y".equals(payed)){
				return delayDispatchView(modelMap, request, response, apply);
			}else{
				if(AlipayConfig.enable.intValue() == 1){
					String sHtmlText = doMyPay(apply,request);
					return new ModelAndView(new SpelView(sHtmlText),modelMap);
				}else{
					return delayDispatchView(modelMap, request, response, apply);
				}
			}
			
		} catch (Exception e)
		{
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "延期申请失败！！");
			return new ModelAndView("prompt",modelMap);
		}
	}
	
	private ModelAndView delayDispatchView(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response, Apply apply) throws IOException	{
		// Anonymous callers are redirected with the id, encoded subject and status code, and null
		// is returned because the redirect has already been sent. Signed-in users get a prompt
		// saying the renewal awaits review.
		if(request.getRequestURI().indexOf("anonymous")>-1){
			String subjectString = URLEncoder.encode(apply.getSubject(), "UTF-8");
			StringBuffer sb = new StringBuffer();
			
			sb.append(request.getContextPath()+"/anonymous/delay/ok").append("?");
			sb.append("your_issueId=").append(apply.getId());
			sb.append("&subject=").append(subjectString);
			sb.append("&ret_code=").append(apply.getStatus());
			response.sendRedirect(sb.toString());
			return null;
		}else{
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "s");
			modelMap.put("msg", "延期申请成功 ，请等待审核");
			return new ModelAndView("prompt",modelMap);
		}
	}
	
	@RequestMapping({"/user/delay/{sn}/{hex}","/anonymous/delay/{sn}/{hex}"})
	public String delayForMb(ModelMap modelMap, @PathVariable("sn") String sn,@PathVariable("hex") Integer radix, HttpServletRequest request, HttpServletResponse response){
		
		initData(modelMap,request);
		
		Map<String, Object> queryMap=new HashMap<String, Object>();
		// The "hex" path segment is the radix. With 16 the serial is converted to decimal for the
		// query, e.g. "1F" becomes "31"; any other value searches with the serial as given.
		if(radix == 16){
			BigInteger bigInteger =new BigInteger(sn, radix);
			queryMap.put("serialNumber", bigInteger.toString(10));
		}else{
			queryMap.put("serialNumber", sn);
		} 	
		List<Apply> applyList=applyService.selectApplys(queryMap);
		
		if(applyList.size() == 0){
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "你要延期的证书不在系统中！！");
			return "prompt";
		}
		try
		{
			Apply delayApply = null;
			Apply curApply = null;
			for(Apply apply:applyList){
				
				// With a deadline configured, one matching application past its grace period ends
				// the whole request with the deadline prompt, even if other matches are still
				// valid.
				if(GlobalConfig.getInstance().getDelayDeadline() != null)
				{
					X509Certificate certificate = CertificateConverter.fromPEMString(apply.getCertificate());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(certificate.getNotAfter());
					calendar.add(Calendar.DATE, GlobalConfig.getInstance().getDelayDeadline().getDeadline());
					
					if(calendar.getTime().before(new Date()))
					{
						modelMap.put("redirectionUrl", request.getContextPath() + "/user/list");
						modelMap.put("prompt", "e");
						modelMap.put("msg", " 证书已经超出延期期限！！");
						return "prompt";
					}
				}
				// Statuses at or above APPLY_DELAY mark a renewal already in progress. When
				// several match, the last one in the list wins, and it takes precedence over a
				// signed application.
				if(apply.getStatus() >= ApplyService.APPLY_DELAY){
					delayApply = apply;
				}
				if(apply.getStatus() == ApplyService.APPLY_SIGNATRUE){
					curApply = apply;
				}
			}
			if(delayApply != null){
				// An anonymous caller with a renewal already pending is redirected as in
				// delayDispatchView; otherwise the pending or signed application fills the renewal
				// form.
				if(request.getRequestURI().indexOf("anonymous")>-1){
					String subjectString = URLEncoder.encode(delayApply.getSubject(), "UTF-8");
					StringBuffer sb = new StringBuffer();
					
					sb.append(request.getContextPath()+"/anonymous/delay/ok").append("?");
					sb.append("your_issueId=").append(delayApply.getId());
					sb.append("&subject=").append(subjectString);
					sb.append("&ret_code=").append(delayApply.getStatus());
					response.sendRedirect(sb.toString());
					return null;
				}else{
					Template template = templateService.selectTemplate(delayApply.getTemplateId());
					modelMap.put("template", template);
					modelMap.put("apply", delayApply);
				}
			}else if(curApply != null){
				Template template = templateService.selectTemplate(curApply.getTemplateId());
				modelMap.put("template", template);
				modelMap.put("apply", curApply);
			}else{
				modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "你要延期的证书不在系统中！！");
				return "prompt";
			}
		} catch (Exception e)
		{
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "未知异常联系管理员");
			return "prompt";
		}
		// The namespace is set only on paths that reach the renewal form.
		if(request.getRequestURI().indexOf("anonymous")>-1){
			modelMap.put("namespace", "anonymous");
		}else{
			modelMap.put("namespace", "user");
		}
		return "user/delay";
	}

	@RequestMapping("/user/{id}/refund")
	public ModelAndView refund(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request)
	{
		initData(modelMap,request);
		try
		{
			Apply apply = selectOwnApply(id);
			// A refund only marks the user's own application with the refund status; a null result
			// from selectOwnApply fails here and shows the refund-failure prompt.
			apply.setStatus(ApplyService.APPLY_REFUND);
			applyService.updateApply(apply);

			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "s");
			modelMap.put("msg", "申请成功，请耐心等待退款！！");
			return new ModelAndView("prompt",modelMap);
		} catch (Exception e)
		{
			modelMap.put("redirectionUrl", request.getContextPath()+"/user/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "退款失败！！");
			return new ModelAndView("prompt",modelMap);
		}
	}
	
	@RequestMapping({"/anonymous/register"})
	@ResponseBody
	public Object register(ModelMap modelMap,@RequestParam(value = "jsonString", required = false) String jsonString,HttpServletRequest request,HttpServletResponse response)
	{
		
		// Expects jsonString as a JSON object with "templateId" and an "itemList" array of {name,
		// value} objects. Every outcome is returned as a map with ret 0 or -1, which the response
		// body converter serializes.
		Map<String, Object> param = new HashMap<String, Object>();
		
		try
		{
			if(jsonString != null && !"".equals(jsonString))
			{
				JSONObject jsonObject = JSONObject.fromObject(jsonString);
				if(jsonObject.get("templateId") == null)
				{
					param.put("ret", -1);
					param.put("msg", "templateId 不能为空");
					return param;
				}
				String templateId = jsonObject.getString("templateId");
				Template template = templateService.selectTemplate(templateId);
				
				if(template == null)
				{
					param.put("ret", -1);
					param.put("msg", "templateId 在系统中不存在！");
					return param;
				}
				// JSON registrations always use a one-year term and a price of 0.01, whatever the
				// template's price levels say.
				String yearLimit = "1";
				String price = "0.01";
				
				//保存申请
				Apply apply = new Apply();
				
				apply.setId(UUIDTools.generatorUUID());
				apply.setStatus(ApplyService.APPLY_PAY);
				apply.setCreateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				apply.setTemplateId(templateId);
				
				apply.setYearLimit(Integer.parseInt(yearLimit));
				apply.setPrice(Double.parseDouble(price));

				apply.setApplicant(new User());
				
				JSONArray certInfoArray = jsonObject.getJSONArray("itemList");
				Map<String, String> itemMap = new HashMap<String, String>();
				if(certInfoArray != null)
				{
					for(int i=0;i<certInfoArray.size();i++)
					{
						JSONObject obj = certInfoArray.getJSONObject(i);
						// A name repeated in itemList keeps its last value.
						itemMap.put(obj.getString("name"), obj.getString("value"));
					}
				}
				List<RegProperty> certRegPropertyList = new ArrayList<RegProperty>();
				List<RaEntity> raEntityList = template.getRa().getEntityList();
				for(RaEntity raEn:raEntityList){
					// Each RA entity becomes one subject property. A missing required entity stops
					// the request with its label in the message, while a missing optional one is
					// stored with a null value.
					if(itemMap.get(raEn.getName()) == null && !raEn.isOptional())
					{
						param.put("ret", -1);
						param.put("msg", raEn.getLabel()+" 不能为空！");
						return param;
					}
					RegProperty regp = new RegProperty();
					regp.setApplyId(apply.getId());
					regp.setFlag(1);
		
					regp.setType(raEn.getType());
					regp.setName(raEn.getName());
					regp.setShortName(raEn.getShortname());
					regp.setLabel(raEn.getLabel());
					regp.setValue(itemMap.get(raEn.getName()));
					certRegPropertyList.add(regp);
				}
				// An alias property is always added, taking its value from the "cert_alias" item,
				// which may be absent.
				RegProperty aliasProperty = new RegProperty();
				aliasProperty.setFlag(1);
				aliasProperty.setType("text");
				aliasProperty.setShortName("cert_alias");
				aliasProperty.setName("cert_alias");
				aliasProperty.setLabel("别名");
				aliasProperty.setApplyId(apply.getId());
				aliasProperty.setValue(itemMap.get(aliasProperty.getName()));
				certRegPropertyList.add(aliasProperty);
				apply.setCertPropertyList(certRegPropertyList);
				List<RegProperty> regPropertyList = template.getRegPropertyList();
				
				// The template's own property objects are filled in place with this application's
				// id and the submitted values, then attached as the user properties.
				for(RegProperty regProperty : regPropertyList)
				{
					regProperty.setApplyId(apply.getId());
					regProperty.setFlag(0);
					regProperty.setValue(itemMap.get(regProperty.getName()));
				}
					
				apply.setUserPropertyList(regPropertyList);
				apply.setTemplate(template);
	
				// The algorithm is read from the RA's CA root certificate with no fallback, so a
				// template without one ends in the catch block with ret -1.
				X509Certificate x509Certificate = CertificateConverter.fromBase64(template.getRa().getCaRoot());
				apply.setAlgorithm(x509Certificate.getPublicKey().getAlgorithm());
				
				String descr = request.getParameter("descr");
				apply.setDescr(descr);
				apply.setNonce(new RandomValueStringGenerator(16).generate());
				applyService.insertApply(apply);
				// On success the caller gets the issue id, nonce, algorithm, status code and
				// subject, the same fields the anonymous redirect carries.
				param.put("ret", 0);
				param.put("your_issueId", apply.getId());
				param.put("your_nonce", apply.getNonce());
				param.put("algorithm", apply.getAlgorithm());
				param.put("ret_code", apply.getStatus());
				param.put("subject", apply.getSubject());
			}else{
				param.put("ret", -1);
				param.put("msg", "jsonString 不能为空！");
			}
		} catch (Exception e)
		{
			param.put("ret", -1);
			// The exception message is returned to the caller as msg and also logged.
			param.put("msg", e.getMessage());
			logger.error("注册失败:"+e.getMessage());
		}
		return param;
	}
  
}
