/*
 * Admin pages for password-envelope serial numbers: a paged list, an upload form, and a text-file
 * import. Each handler first calls initData to fill the shared model. The list handler builds
 * offset and limit from the paging parameters and asks the service for a total count and the page
 * rows. The import handler reads the uploaded "dataFile" into entities and inserts them only if
 * none already exists. It reports success or failure through the "prompt" view, using a message, a
 * prompt code and a redirect URL.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.ShecaEnvsn;
import cn.com.ixvolio.online.service.ShecaEnvsnService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 *实现 【密码信封序列号】管理
 *
 */
@Controller
public class ShecaSNController extends AbstractAccount {

	private Logger logger = Logger.getRootLogger();
	
	@Autowired
	private ShecaEnvsnService shecaEnvsnService;

	
	  /**
	  * 密码信封列表
	   */
	@RequestMapping(value = "/admin/shecasn/list")
	public ModelAndView shecasnlist(ModelMap modelMap,@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize,
			HttpServletRequest request) {
		
		initData(modelMap, request);
		
		Pager pager = new Pager();
		// When a parameter is absent, the defaults apply: defaultPageSize and page 1. A
		// non-numeric value makes parseInt throw NumberFormatException.
		int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
		int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The offset is zero-based; for example, page 3 with size 10 gives offset 20 and limit 10.
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		pager.setTotalCount(shecaEnvsnService.countShecaEnvsn(param));
		pager.setList(shecaEnvsnService.selectShecaEnvsnList(param));
		// The same map is reused after the total and the page rows are fetched, so this second
		// count receives offset, limit and status together.
		param.put("status", 1);
		modelMap.put("usedCount", shecaEnvsnService.countShecaEnvsn(param));
		modelMap.put("pager", pager);
		return new ModelAndView("/admin/shecasn/list");
	}
	
	  /**
	  * 跳转导入密码信封
	   */
	@RequestMapping(value = "/admin/shecasn/add")
	public ModelAndView add(ModelMap modelMap, HttpServletRequest request) {
		
		initData(modelMap, request);
		
		return new ModelAndView("/admin/shecasn/add");
	}

		  /**
		  * 导入密码信封；行尾带 * 的序列号标记为已使用
		   */
	@RequestMapping(value = "/admin/shecasn/import")
	public ModelAndView importSn(ModelMap modelMap, HttpServletRequest request) throws IOException {
		
		initData(modelMap, request);
		
		 MultipartHttpServletRequest multipartRequest =(MultipartHttpServletRequest)request; 
		 Map<String, MultipartFile> 	 fileMap = multipartRequest.getFileMap(); 
		 MultipartFile file = fileMap.get("dataFile");
		 
		 if(file.isEmpty()){
			 modelMap.put("redirectionUrl", request.getContextPath() + "/admin/shecasn/add");
			 modelMap.put("prompt", "s");
			 modelMap.put("msg", "请选择密码信封序列号文件");
			 return new ModelAndView("prompt");
		 }
		 List<ShecaEnvsn>  snList = new ArrayList<ShecaEnvsn>();
		 InputStreamReader in =  new InputStreamReader(file.getInputStream());
		 BufferedReader br =  new BufferedReader(in);
		 String line = null;
		 while ((line=br.readLine())!=null) {
			 // Blank or whitespace-only lines are skipped, but kept lines are not trimmed, so any
			 // surrounding spaces stay in the stored serial.
			 if (line.trim().isEmpty()) {
				 continue;
			 }
			 ShecaEnvsn shecaEnvsn = new ShecaEnvsn();
			 // The line is marked only when its last character is '*', but every '*' in it is then
			 // removed. For example, "A1*" becomes serial "A1" with status 1, while "A1* " ends in
			 // a space and is stored unchanged.
			 if(line.endsWith("*")){
				 line = line.replaceAll("[*]", "");
				 shecaEnvsn.setStatus(1);
			 }
			 shecaEnvsn.setSn(line);
			snList.add(shecaEnvsn);
		}
		 in.close();
		 br.close();
		 // If any serial in the file already exists, the whole import is refused.
		 ShecaEnvsn shecaEnvsn = null;
		 // The loop stops at the first serial the service finds, so it makes at most one lookup
		 // per line.
		 for (int i = 0; i < snList.size() && shecaEnvsn == null; i++) {
			 shecaEnvsn = shecaEnvsnService.selectShecaEnvsn(snList.get(i).getSn());
		 }
		 if(shecaEnvsn != null){
			 modelMap.put("prompt", "e");
			 modelMap.put("msg", "密码信封序列号已经存在");
			 modelMap.put("redirectionUrl", request.getContextPath() + "/admin/shecasn/add");
			 return new ModelAndView("prompt");
		 }
		 // This is reached only when no serial in the file matched an existing record.
		 shecaEnvsnService.importSnList(snList);
		 modelMap.put("prompt", "s");
		 modelMap.put("msg", "密码信封序列号成功");
		 modelMap.put("redirectionUrl", request.getContextPath() + "/admin/shecasn/list");
		return new ModelAndView("prompt");
	}

}
