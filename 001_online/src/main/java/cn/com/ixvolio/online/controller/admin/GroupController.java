/*
 * Admin create, read, update and delete for groups. It offers a paged list, plus add and edit
 * forms that show the global menu list as selectable authorities. Save, update and delete report
 * their outcome through the shared prompt view. Save and update store the checked authority values
 * as one JSON string and record the current user's id as trackid. Delete is refused while any
 * user-group mapping still points at the group.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.Group;
import cn.com.ixvolio.online.entity.UserGroupMapping;
import cn.com.ixvolio.online.helper.JsonGenUtil;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.GroupService;

import java.io.IOException;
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
@RequestMapping(value="/admin/group")
public class GroupController extends AbstractAccount {
	private Logger logger = Logger.getRootLogger();
	@Autowired
    private GroupService groupService;
    /**
     * pageNumber defaults to 1 and pageSize to the inherited defaultPageSize; non-numeric values
     * make Integer.parseInt throw NumberFormatException.
     */
    @RequestMapping(value={"/list"})
    public ModelAndView groupList(ModelMap modelMap,
									@RequestParam(value = "pageNumber", required = false) String pageNumber, 
									@RequestParam(value = "pageSize", required = false) String pageSize, 
									HttpServletRequest request){
    	initData(modelMap,request);
		Pager pager=new Pager();
		int size=pageSize==null?defaultPageSize:Integer.parseInt(pageSize);
		int page=pageNumber==null?1:Integer.parseInt(pageNumber);
		pager.setPageNumber(page);
		pager.setPageSize(size);
		HashMap<String,Object> param=new HashMap<String,Object>();
		// offset skips the earlier pages: page 3 with size 10 gives offset 20 and limit 10. The
		// same map, with role fixed to 1, goes to both the count and the list query.
		param.put("offset",size*(page-1));
		param.put("limit",size);
		param.put("role",1);
		pager.setTotalCount(groupService.countGroup(param));
		pager.setList(groupService.selectGroupList(param));
		modelMap.put("pager",pager);
		return new ModelAndView("/admin/group/list");
    }
    
    @RequestMapping(value={"/add"})
    public String add(ModelMap modelMap,HttpServletRequest request){
    	initData(modelMap,request);
		modelMap.put("resouceList",GlobalConfig.getMenuList());
		return "/admin/group/new";
    }    
    
    @RequestMapping(value={"/save"})
    public String save(ModelMap modelMap,HttpServletRequest request) throws IOException{
    	initData(modelMap,request);
    	String name=request.getParameter("name");
    	// getParameterValues returns null when no authority value was submitted.
    	String[] authoritys=request.getParameterValues("authority");
    	String descr=request.getParameter("descr");
		Group group=new Group();
		group.setId(UUIDTools.generatorUUID());
		group.setName(name);
		group.setDescr(descr);
		group.setAuthority(JsonGenUtil.genJsonString(authoritys));
		// UserManager.getCurrentUser() must return a user here; if it returns null, getId throws
		// NullPointerException.
		group.setTrackid(UserManager.getCurrentUser().getId());
		groupService.insertGroup(group);
		// The prompt view gets a redirect target, a status code (s after a change, e when delete
		// is refused) and a message.
		modelMap.put("redirectionUrl",request.getContextPath()+"/admin/group/list");
		modelMap.put("prompt","s");
		modelMap.put("msg","新增成功");
		return "prompt";
    }  
       
    @RequestMapping(value={"/{id}/edit"})
    public String edit(ModelMap modelMap,@PathVariable("id") String id,HttpServletRequest request) throws IOException{
    	initData(modelMap,request);
    	Group group=groupService.selectGroup(id);
    	modelMap.put("group",group);
		modelMap.put("resouceList",GlobalConfig.getMenuList());
    	return "/admin/group/edit";
    }
    
    @RequestMapping(value={"/{id}/update"})
    public String update(ModelMap modelMap,@PathVariable("id") String id,HttpServletRequest request) throws IOException{
    	initData(modelMap,request);
    	// The stored group is loaded first, so the object passed to updateGroup keeps every field
    	// not reset below, including its id.
    	Group group=groupService.selectGroup(id);
    	String name=request.getParameter("name");
    	String[] authoritys=request.getParameterValues("authority");
    	String descr=request.getParameter("descr");
		group.setName(name);
		group.setDescr(descr);
		group.setAuthority(JsonGenUtil.genJsonString(authoritys));
		group.setTrackid(UserManager.getCurrentUser().getId());
		groupService.updateGroup(group);
		modelMap.put("redirectionUrl",request.getContextPath()+"/admin/group/list");
    	modelMap.put("prompt","s");
    	modelMap.put("msg","修改成功");
    	return "prompt";
    }  
        
    @RequestMapping(value={"/{id}/delete"})
    public String delete(ModelMap modelMap,@PathVariable("id") String id,HttpServletRequest request) throws IOException{
    	initData(modelMap,request);
    	UserGroupMapping ugm=new UserGroupMapping();
    	ugm.setGroupId(id);
    	// A mapping filtered only by groupId counts the users still assigned. Any count above zero
    	// keeps the group and shows an error prompt instead.
    	if(groupService.countUserGroupMapping(ugm)>0){
    		modelMap.put("redirectionUrl",request.getContextPath()+"/admin/group/list");
	    	modelMap.put("prompt","e");
	    	modelMap.put("msg","已经使用无法删除！");
    	}else{
	    	groupService.deleteGroup(id);
			modelMap.put("redirectionUrl",request.getContextPath()+"/admin/group/list");
	    	modelMap.put("prompt","s");
	    	modelMap.put("msg","删除成功");
    	}
    	return "prompt";
    }  
}
