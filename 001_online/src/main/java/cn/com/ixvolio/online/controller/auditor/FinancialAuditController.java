/*
 * Serves the finance auditor pages: the same filtered, paged application list and detail pages as
 * the data auditor, plus payment confirmation and refunds. Confirming a payment moves an
 * application's status forward, records the payment type, amount, description and current user,
 * and saves through ApplyService.auditApply. A refund builds a parameter map from the
 * application's trade number, price and subject and passes it to AlipaySubmit.buildRequest. The
 * returned HTML is rendered through the nested SpelView, which fills "${...}" placeholders from
 * the model before writing the page. Failures fall back to the shared "prompt" view, which points
 * back to the list.
 */
package cn.com.ixvolio.online.controller.auditor;

import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.TemplateService;
import cn.com.ixvolio.online.service.UserService;

import com.alipay.config.AlipayConfig;
import com.alipay.util.AlipaySubmit;
import com.alipay.util.UtilDate;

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
import org.springframework.expression.spel.support.SimpleEvaluationContext;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;

@Controller
@RequestMapping("/auditor/financial")
public class FinancialAuditController extends AbstractAccount {
	private Logger logger = Logger.getRootLogger();
	@Autowired
	private UserService userService;
	@Autowired
	private ApplyService applyService;
	@Autowired
	private TemplateService templateService;
	/**
	 * Uses the same filter and paging steps as the data auditor list: offset is size*(page-1),
	 * dates are widened to whole days and empty parameters are skipped.
	 */
	@RequestMapping("/list")
	public String list(ModelMap modelMap, @RequestParam(value="pageNumber", required=false) String pageNumber,
			@RequestParam(value="pageSize", required=false) String pageSize, HttpServletRequest request){
		initData(modelMap, request);
		Pager pager = new Pager();
		int size = pageSize==null?defaultPageSize:Integer.parseInt(pageSize);
		int page = pageNumber==null?1:Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", size*(page-1));
		param.put("limit", size);
		
		String paramValue = request.getParameter("paramValue");
		if (paramValue!=null && !"".equals(paramValue)) {
			param.put("paramValue", paramValue);
		} 
		modelMap.put("paramValue", paramValue);
		
		List<Template> templateList = templateService.selectTemplateList(new HashMap<String, Object>());
		modelMap.put("templateList", templateList);
		String templateId = request.getParameter("templateId");
		if (templateId!=null && !"".equals(templateId)) {
			param.put("templateId", templateId);
			modelMap.put("templateId", templateId);
		}
		String beginTime = request.getParameter("beginTime");
		if(beginTime!=null && !"".equals(beginTime)){
			modelMap.put("beginTime", beginTime);
			beginTime = beginTime + " 00:00:00";
			param.put("beginTime", beginTime);
		}
		String endTime = request.getParameter("endTime");
		if(endTime!=null && !"".equals(endTime)){
			modelMap.put("endTime", endTime);
			endTime = endTime + " 23:59:59";
			param.put("endTime", endTime);
		}
		String status = request.getParameter("status");
		if(status!=null && !"".equals(status)){
			modelMap.put("status", Integer.parseInt(status));
			param.put("status", Integer.parseInt(status));
		}
		pager.setTotalCount(applyService.countApplys(param));
		pager.setList(applyService.selectApplys(param));
		modelMap.put("pager", pager);
		
		// Payment types from the global config are added only by this list, for use in its page.
		modelMap.put("paytypeList", GlobalConfig.getInstance().getPaytypeList());
		
		return "/auditor/list";
	}
	@RequestMapping("/{id}/review")
	public String review(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request){
		initData(modelMap, request);
		Apply apply = applyService.selectApplyById(id);
		modelMap.put("user", userService.selectUserByAccountId(apply.getUserId()));
		modelMap.put("apply", apply);
		return "/auditor/review";
	}
	
	@RequestMapping("/{id}/view")
	public String view(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request){
		initData(modelMap, request);
		Apply apply = applyService.selectApplyById(id);
		modelMap.put("user", userService.selectUserByAccountId(apply.getUserId()));
		modelMap.put("apply", apply);
		return "/auditor/view";
	}
	
	/**
	 * Confirms a payment: APPLY_PAY becomes APPLY and APPLY_DELAY becomes APPLY_DELAY_SIGN. Other
	 * statuses stay as they are, yet the payment fields are still written and saved.
	 */
	@RequestMapping("/{id}/payed")
	public String payed(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request){
		initData(modelMap, request);
		String payType = request.getParameter("payType");
		String amount = request.getParameter("amount");
		String payDescr = request.getParameter("payDescr");
		Apply apply = applyService.selectApplyById(id);
		if (apply.getStatus()==ApplyService.APPLY_PAY) {
			apply.setStatus(ApplyService.APPLY);
		} else if(apply.getStatus()==ApplyService.APPLY_DELAY) {
			apply.setStatus(ApplyService.APPLY_DELAY_SIGN);
		}
		try {
			apply.setPayType(payType);
			// The amount arrives as text and is parsed to a double before it is stored.
			apply.setPayAmount(Double.parseDouble(amount));
			apply.setPayDescr(payDescr);
			apply.setPayAuditor(UserManager.getCurrentUser().getId());
			applyService.auditApply(apply);
		} catch (UniraClientException e) {
			logger.error(e.getMessage());
			modelMap.put("redirectionUrl", request.getContextPath()+"/auditor/financial/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "付款确认失败");
			return "prompt";
		}
		modelMap.put("redirectionUrl", request.getContextPath()+"/auditor/financial/list");
		modelMap.put("prompt", "s");
		modelMap.put("msg", "已付款");
		return "prompt";
	}
	/**
	 * Returns a ModelAndView so that success can use a View instance built per request, while
	 * failure still uses the named "prompt" view.
	 */
	@RequestMapping("/{id}/refund")
	public ModelAndView refund(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request){
		initData(modelMap, request);
		try {
			Apply apply = applyService.selectApplyById(id);
			String sHtmlText = doRefund(apply, request);
			System.out.println("doRefund:>>"+sHtmlText);
			// The generated HTML becomes the template, so any "${...}" it contains is resolved
			// against modelMap at render time.
			return new ModelAndView(new SpelView(sHtmlText), modelMap);
		} catch (Exception e) {
			logger.error(e.getMessage());
			modelMap.put("redirectionUrl", request.getContextPath()+"/auditor/financial/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "退款失败！！");
			return new ModelAndView("prompt", modelMap);
		}
	}
	/**
	 * Builds a refund request for a single record; the current date, the batch number and the
	 * partner keys come from the library's UtilDate and AlipayConfig.
	 */
	private String doRefund(Apply apply, HttpServletRequest request){
		////////////////////////////////////请求参数//////////////////////////////////////
		
		//卖家支付宝用户号
		String seller_user_id = AlipayConfig.partner;
		//退款当天日期
		String refund_date = UtilDate.getDateFormatter();
		//批次号
		String batch_no = UtilDate.getDate()+UtilDate.getThree();
		//单笔数据集
		String detail_data = apply.getTradeNo()+"^"+apply.getPrice()+"^"+apply.getSubject();

		//////////////////////////////////////////////////////////////////////////////////
		
		//把请求参数打包成数组
		Map<String, String> sParaTemp = new HashMap<String, String>();
		sParaTemp.put("service", "refund_fastpay_by_platform_pwd");
		sParaTemp.put("partner", AlipayConfig.partner);
		sParaTemp.put("_input_charset", AlipayConfig.input_charset);
        sParaTemp.put("notify_url", AlipayConfig.refund_notify_url);
		sParaTemp.put("seller_user_id", seller_user_id);
        sParaTemp.put("refund_date", refund_date);
        sParaTemp.put("batch_no", batch_no);
        // The batch count of "1" matches the single record in detail_data, whose three fields are
        // trade number, price and subject joined by "^".
        sParaTemp.put("batch_num", "1");
        sParaTemp.put("detail_data", detail_data);
		
		//建立请求
		return AlipaySubmit.buildRequest(sParaTemp,"post","确认");
	}
	/**
	 * View that treats a string as a template and replaces each "${expr}" with the SpEL value of
	 * expr, read from the model.
	 */
	private static class SpelView implements View {

	    private final String template;
	    private final SpelExpressionParser parser = new SpelExpressionParser();
	    // restricted context: placeholders may only read map entries
	    private final SimpleEvaluationContext context = SimpleEvaluationContext.forPropertyAccessors(new MapAccessor()).build();
	    /**
	     * Holds a copy of the model for the current render. The resolver reads it, so it must be
	     * set before replacePlaceholders runs, which render does in that order.
	     */
	    private Map<String, Object> root;
	    private PropertyPlaceholderHelper helper;
	    private PropertyPlaceholderHelper.PlaceholderResolver resolver;

	    public SpelView(String template) {
	        this.template = template;
	        // The two-argument constructor uses no default-value separator and leaves unresolvable
	        // placeholders in the output as they were written.
	        this.helper = new PropertyPlaceholderHelper("${", "}");
	        this.resolver = new PropertyPlaceholderHelper.PlaceholderResolver() {
	            @Override
	            public String resolvePlaceholder(String name) {
	                // The placeholder text is parsed as an expression and evaluated against root;
	                // with MapAccessor a name such as msg reads root.get("msg"). A null result is
	                // returned as null, which the helper treats as unresolved.
	                Expression expression = parser.parseExpression(name);
	                Object value = expression.getValue(context, root);
	                return value == null ? null : value.toString();
	            }
	        };
	    }

	    @Override
	    public String getContentType() {
	        return "text/html";
	    }

	    @Override
	    public void render(Map<String, ?> model, HttpServletRequest request,
	            HttpServletResponse response) throws Exception {
	        // Copies the model into a HashMap so that expressions read a map built for this
	        // render.
	        this.root = new HashMap<>(model);
	        String result = this.helper.replacePlaceholders(template, resolver);
	        // The filled text is appended to the response writer as the whole page body.
	        response.getWriter().append(result);
	    }
	}
}
