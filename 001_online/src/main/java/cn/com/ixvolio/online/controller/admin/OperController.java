/*
 * Lists applications page by page for admins, filtered by an optional keyword, template, date
 * range and status from the request. One handler serves both /admin/oper/list and
 * /admin/template/cert/list and renders the same view. The echoed filter values and the template
 * list go into the model so the form can show them again.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.TemplateService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class OperController extends AbstractAccount {
	private Logger logger = Logger.getRootLogger();
	@Autowired
    private ApplyService applyService;
	@Autowired
    private TemplateService templateService;
   
    @RequestMapping(value={"/admin/oper/list","/admin/template/cert/list"})
	public ModelAndView operList(ModelMap modelMap,
								    @RequestParam(value = "pageNumber", required = false) String pageNumber, 
								    @RequestParam(value = "pageSize", required = false) String pageSize, 
									HttpServletRequest request){
		initData(modelMap,request);
		// submitUrl is the path actually requested, so the form posts back to whichever of the two
		// mappings was used.
		modelMap.put("submitUrl",request.getRequestURI());
		Pager pager=new Pager();
		int size=pageSize==null?defaultPageSize:Integer.parseInt(pageSize);
		int page=pageNumber==null?1:Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String,Object> param=new HashMap<String,Object>();
		param.put("offset",size*(page-1));
		param.put("limit",size);
		String paramValue=request.getParameter("paramValue");
		// Each filter is added only when present and non-empty, so a blank form field means no
		// restriction.
		if(paramValue!=null&&!"".equals(paramValue)){
			param.put("paramValue",paramValue);
			modelMap.put("paramValue",paramValue);
		}
		List<Template> templateList = templateService.selectTemplateList(new HashMap<String,Object>());
		modelMap.put("templateList",templateList);
		String templateId=request.getParameter("templateId");
		if(templateId!=null&&!"".equals(templateId)){
			param.put("templateId",templateId);
			modelMap.put("templateId",templateId);
		}		
		String beginTime=request.getParameter("beginTime");
		if(beginTime!=null&&!"".equals(beginTime)){
			modelMap.put("beginTime",beginTime);
			// The dates widen to whole days: a date D becomes "D 00:00:00" for the start and "D
			// 23:59:59" for the end. The model keeps the bare date for redisplay.
			beginTime=beginTime+" 00:00:00";
			param.put("beginTime",beginTime);
		}	
		String endTime=request.getParameter("endTime");
		if(endTime!=null&&!"".equals(endTime)){
			modelMap.put("endTime",endTime);
			endTime=endTime+" 23:59:59";
			param.put("endTime",endTime);
		}	
		String status=request.getParameter("status");
		if(status!=null&&!"".equals(status)){
			// A non-numeric status throws NumberFormatException.
			modelMap.put("status",Integer.parseInt(status));		
			param.put("status",Integer.parseInt(status));		
		}	
		// This puts paramValue again even when it is null or empty, so the view always finds the
		// key.
		modelMap.put("paramValue",paramValue);
		pager.setTotalCount(applyService.countApplys(param));
		pager.setList(applyService.selectApplys(param));
		modelMap.put("pager",pager);
		return new ModelAndView("/admin/oper/list");
	}
}
