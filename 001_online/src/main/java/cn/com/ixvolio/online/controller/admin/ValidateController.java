/*
 * Serves the admin pages for stored validation entries, each a name plus a regular expression: a
 * paged list, an add form, an edit form, and the save and update actions behind those forms. Every
 * handler first calls initData from the shared account base class to fill the model, then works
 * through ValidateService. The add and edit views post to save and update. Both answer with the
 * common prompt view, carrying a success message and a link back to the list.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.Validate;
import cn.com.ixvolio.online.service.ValidateService;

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

/**
 * 
 * @Description: 校验信息管理
 */
@Controller
@RequestMapping("/admin/validate")
public class ValidateController extends AbstractAccount {

  private Logger logger = Logger.getRootLogger();
  
  @Autowired
  private ValidateService validateService;
  
  @RequestMapping("/list")
  public ModelAndView validateList(ModelMap modelMap,
      @RequestParam(value = "pageNumber", required = false) String pageNumber,
      @RequestParam(value = "pageSize", required = false) String pageSize,
      HttpServletRequest request) {
    initData(modelMap, request);
    Pager pager = new Pager();
    // Both paging parameters are optional strings. A missing pageSize falls back to
    // defaultPageSize from the base class, and a missing pageNumber falls back to 1. A non-numeric
    // value makes Integer.parseInt throw.
    int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
    int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
    pager.setPageNumber(page);
    pager.setPageSize(size);
    HashMap<String, Object> param = new HashMap<>();
    // Offset is the number of rows to skip before the requested page; for example, pageNumber 3
    // with pageSize 10 gives offset 20 and limit 10. The same map feeds both the count and the row
    // query, so the total covers all entries while the list holds one page.
    param.put("offset", (size) * (page - 1));
    param.put("limit", size);
    pager.setTotalCount(validateService.countValidate(param));
    pager.setList(validateService.selectValidateList(param));
    modelMap.put("pager", pager);
    return new ModelAndView("/admin/validate/list");
  }
  
  /**
   * 
   * @Description: 编辑校验正则表达式
   * @param modelMap
   * @param request
   * @return
   */
  @RequestMapping("/{id}/edit")
  public String edit(ModelMap modelMap, @PathVariable("id") Integer id,
      HttpServletRequest request) {
    initData(modelMap, request);
    // The id comes from the URL path, and the entry found is put in the model under validate so
    // the edit view can prefill its fields.
    modelMap.put("validate",validateService.selectValidate(id));
    return "/admin/validate/edit";
  }
  
  /**
   * 
   * @Description: 校验信息添加页面
   * @param modelMap
   * @param request
   * @return
   */
  @RequestMapping("/add")
  public String add(ModelMap modelMap, HttpServletRequest request) {
    initData(modelMap, request);
    return "/admin/validate/add";
  }
  
  /**
   * 
   * @Description: 校验信息添加
   * @param modelMap
   * @param validateName
   * @param regexp
   * @param request
   * @return
   */
  @RequestMapping("/save")
  public String save(ModelMap modelMap
      , @RequestParam(value = "validateName", required = true) String validateName
      , @RequestParam(value = "regexp", required = true) String regexp
      , HttpServletRequest request) {
    initData(modelMap, request);
    // The new entry is built only from the two required request fields and handed to the service
    // for insertion.
    Validate validate = new Validate();
    validate.setName(validateName);
    validate.setRegexp(regexp);
    validateService.insertValidate(validate);
    // These three model keys are what the shared prompt view receives. The list URL is prefixed
    // with the context path so the link back still resolves when the application is not deployed
    // at the root.
    modelMap.put("redirectionUrl", request.getContextPath() + "/admin/validate/list");
    modelMap.put("prompt", "s");
    modelMap.put("msg", "保存成功");
    return "prompt";
  }
  
  /**
   * 
   * @Description: 更新校验正则表达式
   * @param modelMap
   * @param validateName
   * @param regexp
   * @param request
   * @return
   */
  @RequestMapping("/{id}/update")
  public String update(ModelMap modelMap, @PathVariable("id") Integer id
      , @RequestParam(value = "validateName", required = true) String validateName
      , @RequestParam(value = "regexp", required = true) String regexp
      , HttpServletRequest request) {
    initData(modelMap, request);
    // The stored entry is loaded first and only its name and regular expression are overwritten,
    // so any other stored fields are written back unchanged.
    Validate validate = validateService.selectValidate(id);
    validate.setName(validateName);
    validate.setRegexp(regexp);
    validateService.updateValidate(validate);
    modelMap.put("redirectionUrl", request.getContextPath() + "/admin/validate/list");
    modelMap.put("prompt", "s");
    modelMap.put("msg", "保存成功");
    return "prompt";
  }
}
