/*
 * Admin pages for managing auditors: listing role-1 users, searching for candidates, and granting
 * or revoking audit rights by linking a user to a group through a UserGroupMapping. auditorNew
 * loads the user and all groups for the selection form. setAuth inserts a mapping with the chosen
 * groupId unless a matching one already exists, and auditorCancel deletes the user's mappings.
 * Outcomes go to the prompt view, which redirects back to the auditor list.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.Group;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.entity.UserGroupMapping;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.GroupService;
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
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/admin/auditor")
public class AuditorController extends AbstractAccount{

	private Logger logger = Logger.getRootLogger();
	@Autowired
	private UserService userService;
	@Autowired
	private GroupService groupService;
	
	@RequestMapping("/list")
	public ModelAndView autditorlist(ModelMap modelMap,
			@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize,HttpServletRequest request){
		initData(modelMap, request);
		Pager pager = new Pager();
		int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
		int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", size * (page - 1));
		param.put("limit", size);
		// This list filters on role 1, while the grant and cancel handlers below change only group
		// mappings and leave the user's role as it is.
		param.put("role", 1);
		pager.setTotalCount(userService.countUsers(param));
		pager.setList(userService.selectUsers(param));
		modelMap.put("pager", pager);
		return new ModelAndView("/admin/auditor/list");
	}

	
	@RequestMapping("/query")
	public ModelAndView auditorQuery(ModelMap modelMap,
			@RequestParam(value = "pageNumber", required = false) String pageNumber,
			@RequestParam(value = "pageSize", required = false) String pageSize,
			@RequestParam(value = "role", required = false) Integer role,
			@RequestParam(value = "accountName" ,required = false) String accountName,
			HttpServletRequest request) {
		initData(modelMap,request);
		Pager pager = new Pager();
		// The same paging rule as the list applies: a missing page is 1, and page 4 with size 10
		// gives offset 30.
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
			// Without a role filter, notRole 3 keeps role-3 users out of the candidates.
			param.put("notRole", 3);
		}
		pager.setTotalCount(userService.countUsers(param));
		pager.setList(userService.selectUsers(param));
		modelMap.put("pager", pager);
		return new ModelAndView("/admin/auditor/new");
	}
	
	@RequestMapping("/{userId}/new")
	public String auditorNew(ModelMap modelMap,@PathVariable(value="userId")String userId,HttpServletRequest request){
		initData(modelMap,request);
		User u=userService.selectUserByAccountId(userId);
		// An empty map passes no filters, so the selection list gets the groups without narrowing.
		List<Group> groupList=groupService.selectGroupList(new HashMap<String,Object>());
		modelMap.put("groupList", groupList);
		modelMap.put("user", u);
		return "/admin/auditor/set";
	}
	
	@RequestMapping("/{userId}/setAuth")
	public String setAuth(ModelMap modelMap,@PathVariable(value="userId")String userId,HttpServletRequest request){
		initData(modelMap,request);
		String groupId=request.getParameter("groupId");
		UserGroupMapping ugm=new UserGroupMapping();
		ugm.setUserId(userId);
		ugm.setTrackid(UserManager.getCurrentUser().getId());
		// The duplicate check runs before groupId is set, so the probe carries only userId and
		// trackid; any positive count refuses the grant.
		if(groupService.countUserGroupMapping(ugm)>0){
			modelMap.put("redirectionUrl", request.getContextPath()+"/admin/auditor/list");
			modelMap.put("prompt", "e");
			modelMap.put("msg", "用户已经设置");
		}else{
			// groupId is set only on the insert path.
			ugm.setGroupId(groupId);
			groupService.insertUserGroupMapping(ugm);
			modelMap.put("redirectionUrl", request.getContextPath()+"/admin/auditor/list");
			modelMap.put("prompt", "s");
			modelMap.put("msg", "审核授权成功");
		}
		return "prompt";
	}
	
	@RequestMapping("/{userId}/cancel")
	public String auditorCancel(ModelMap modelMap,@PathVariable(value="userId")String userId,HttpServletRequest request){
		initData(modelMap,request);
		UserGroupMapping ugm=new UserGroupMapping();
		ugm.setUserId(userId);
		// The probe holds only the userId, so the delete is keyed by that user's id alone,
		// whatever group the mappings point to.
		groupService.deleteUserGroupMapping(ugm);
		modelMap.put("redirectionUrl", request.getContextPath()+"/admin/auditor/list");
		modelMap.put("prompt", "s");
		modelMap.put("msg", "取消审核授权成功");
		return "prompt";
	}
}
