/*
 * Serves the auditor pages for applications: a filtered, paged list, two read-only detail pages,
 * and actions that approve or reject one application. Each handler first fills the model through
 * the inherited initData, then loads data through ApplyService, UserService and TemplateService.
 * The approve and reject actions change the loaded Apply in memory and pass it to
 * ApplyService.auditApply. They then render the shared "prompt" view with a redirection URL back
 * to the list, an "s" or "e" flag and a message.
 */
package cn.com.ixvolio.online.controller.auditor;

import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.TemplateService;
import cn.com.ixvolio.online.service.UserService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/auditor/data")
public class CertAuditController extends AbstractAccount{
	/**
	 * Only failed audit calls are logged here, through the root logger.
	 */
	private Logger logger = Logger.getRootLogger();
	@Autowired
	private UserService userService;
	@Autowired
	private ApplyService applyService;
	@Autowired
	private TemplateService templateService;
	/**
	 * Builds one page of applications from optional query parameters. Only non-empty filters are
	 * added to the query map, so a blank form field leaves that filter out instead of matching an
	 * empty value.
	 */
	@RequestMapping("/list")
	public String list(ModelMap modelMap, @RequestParam(value="pageNumber", required=false) String pageNumber, 
			@RequestParam(value="pageSize", required=false) String pageSize, HttpServletRequest request){
		initData(modelMap, request);
		Pager pager = new Pager();
		// Missing values fall back to the inherited default page size and to the first page.
		int size = pageSize==null?defaultPageSize:Integer.parseInt(pageSize);
		int page = pageNumber==null?1:Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Rows to skip before the page starts: with pageNumber 3 and pageSize 10 the query gets
		// offset 20 and limit 10.
		param.put("offset", size*(page-1));
		param.put("limit", size);
		
		String paramValue = request.getParameter("paramValue");
		if (paramValue!=null && !"".equals(paramValue)) {
			param.put("paramValue", paramValue);
		} 
		// This is put in the model even when it is null or empty, so the view can echo the search
		// box as submitted.
		modelMap.put("paramValue", paramValue);
		
		// An empty map is passed, so the template list for the filter choices is loaded without
		// criteria.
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
			// The model keeps the day-only value to show back in the form, while the query gets
			// the start of that day so the whole day is included.
			beginTime = beginTime + " 00:00:00";
			param.put("beginTime", beginTime);
		}
		String endTime = request.getParameter("endTime");
		if(endTime!=null && !"".equals(endTime)){
			modelMap.put("endTime", endTime);
			// The end date is widened the same way, to the last second of that day.
			endTime = endTime + " 23:59:59";
			param.put("endTime", endTime);
		}
		String status = request.getParameter("status");
		if(status!=null && !"".equals(status)){
			// The status is stored as an Integer in both maps, so both the view and the query see
			// a number rather than text.
			modelMap.put("status", Integer.parseInt(status));
			param.put("status", Integer.parseInt(status));
		}
		// The total count and the page rows are built from the same filter map, which keeps the
		// pager's total in line with the listed rows.
		pager.setTotalCount(applyService.countApplys(param));
		pager.setList(applyService.selectApplys(param));
		modelMap.put("pager", pager);
		
		return "/auditor/list-data";
	}
	/**
	 * Shows one application together with its owner, who is looked up by the application's user
	 * id; view below differs only in the template it returns.
	 */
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
	 * Approves an application: the status moves to APPLY_AUDITED only when it is APPLY. Any other
	 * status is kept, but the current user is still recorded as auditor and the record is saved.
	 */
	@RequestMapping("/{id}/audit")
	public String audit(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request){
		initData(modelMap, request);
		Apply apply = applyService.selectApplyById(id);
		if (apply.getStatus()==ApplyService.APPLY) {
			apply.setStatus(ApplyService.APPLY_AUDITED);
		}
		apply.setAuditor(UserManager.getCurrentUser().getId());
		// Only a UniraClientException from the save becomes an error prompt; both outcomes
		// redirect back to the list.
		try {
			applyService.auditApply(apply);
			modelMap.put("redirectionUrl", request.getContextPath()+"/auditor/data/list");
			modelMap.put("prompt", "s");
			modelMap.put("msg", "审核成功");
		} catch (UniraClientException e) {
			logger.error(e.getMessage());
			modelMap.put("redirectionUrl", request.getContextPath()+"/auditor/data/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "审核失败");
		}
		return "prompt";
	}
	/**
	 * Rejects whatever the current status is, storing the "reason" request parameter, which is
	 * null when it is absent.
	 */
	@RequestMapping("/{id}/reject")
	public String reject(ModelMap modelMap, @PathVariable("id") String id, HttpServletRequest request){
		initData(modelMap, request);
		Apply apply = applyService.selectApplyById(id);
		apply.setStatus(ApplyService.APPLY_REJECT);
		String reason = request.getParameter("reason");
		apply.setReason(reason);
		try {
			applyService.auditApply(apply);
		} catch (UniraClientException e) {
			logger.error(e.getMessage());
			modelMap.put("redirectionUrl", request.getContextPath()+"/auditor/data/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "审核拒绝失败");
			return "prompt";
		}
		// Reached only when auditApply returned without an exception.
		modelMap.put("redirectionUrl", request.getContextPath()+"/auditor/data/list");
		modelMap.put("prompt", "s");
		modelMap.put("msg", "审核拒绝");
		return "prompt";
	}
}
