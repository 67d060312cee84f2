/*
 * Admin pages for registering client applications, listing them, and editing their name,
 * description and status. saveApp creates each app with a generated id, a separately generated
 * appKey and a random appSecret. updateApp reloads the stored app by appId, overwrites only those
 * three fields and writes the app back. Results are reported through the prompt view, which
 * redirects to the list page.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.App;
import cn.com.ixvolio.online.helper.RandomValueStringGenerator;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.service.AppService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/admin/app")
public class AppController  extends AbstractAccount{
	private Logger logger = Logger.getRootLogger();

	@Autowired
	private AppService appService;
	
	@RequestMapping("/add")
	public ModelAndView addApp(ModelMap modelMap,
			HttpServletRequest request){
		initData(modelMap,request);
		return new ModelAndView("/admin/app/add");
	}
	
	@RequestMapping("/save")
	public ModelAndView saveApp(ModelMap modelMap,
			HttpServletRequest request){
		initData(modelMap, request);
		String name=request.getParameter("name");
		String description=request.getParameter("description");
		App app=new App();
		app.setId(UUIDTools.generatorUUID());
		app.setName(name);
		app.setDescription(description);
		// appKey is a second, independent UUID, so it differs from the app id; appSecret comes
		// from RandomValueStringGenerator.generate.
		app.setAppKey(UUIDTools.generatorUUID());
		RandomValueStringGenerator random=new RandomValueStringGenerator();
		app.setAppSecret(random.generate());
		appService.insertApp(app);
		modelMap.put("prompt", "s");
		modelMap.put("msg", "新增成功");
		modelMap.put("redirectionUrl", request.getContextPath()+"/admin/app/list");
		return new ModelAndView("prompt");
	}
	
	@RequestMapping("/list")
	public ModelAndView appList(ModelMap modelMap,
			@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize,HttpServletRequest request){
		initData(modelMap,request);
		Pager pager = new Pager();
		// Missing paging values fall back to defaultPageSize and page 1; page 2 with size 20 gives
		// offset 20 and limit 20.
		int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
		int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		// groupTemplate is passed with its own name as its value.
		param.put("groupTemplate", "groupTemplate");
		pager.setTotalCount(appService.countApp(param));
		pager.setList(appService.selectAppList(param));
		modelMap.put("pager", pager);
		return new ModelAndView("/admin/app/list");
	}
	
	@RequestMapping("/{appId}/edit")
	public ModelAndView editApp(ModelMap modelMap,@PathVariable(value="appId")String appId,
			HttpServletRequest request){
		initData(modelMap,request);
		App app=appService.selectApp(appId);
		modelMap.put("app", app);
		return new ModelAndView("/admin/app/edit");
	}
	
	@RequestMapping("/update")
	public ModelAndView updateApp(ModelMap modelMap,
			HttpServletRequest request){
		initData(modelMap, request);
		String appId=request.getParameter("appId");
		String name=request.getParameter("name");
		String description=request.getParameter("description");
		String status=request.getParameter("status");
		// Loading and then modifying the app keeps every other field, such as appKey and
		// appSecret, as stored when the app is written back.
		App app=appService.selectApp(appId);
		app.setName(name);
		app.setDescription(description);
		// status must be an integer string; a missing or non-numeric value throws before anything
		// is saved.
		app.setStatus(Integer.parseInt(status));
		appService.updateApp(app);
		modelMap.put("prompt", "s");
		modelMap.put("msg", "更新成功");
		modelMap.put("redirectionUrl", request.getContextPath()+"/admin/app/list");
		return new ModelAndView("prompt");
	}
}
