/*
 * Fills a view model with the shared page data and turns any exception thrown by a subclass
 * handler into the generic prompt page; subclass handlers call initData before choosing a view,
 * and the exception handler calls it too so the error page gets the same layout data.
 */
package cn.com.ixvolio.online.controller;

import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.UserService;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

public abstract class AbstractAccount {
    private Logger errorLogger = Logger.getRootLogger();
    final String BASE = "base";
    @Autowired
    private UserService userService;

    public final  int defaultPageSize = 12;

    /**
     * Spring routes exceptions from handlers in subclasses here; the response is the prompt view
     * with a fixed error message and prompt code "e", while the full trace goes to the root
     * logger.
     */
    @ExceptionHandler(Exception.class)
    public ModelAndView exception(HttpServletRequest request, Exception e){
        ModelMap modelMap = new ModelMap();
        initData(modelMap, request);
        modelMap.addAttribute(BASE, request.getContextPath());
        errorLogger.error(e.getMessage(), e);
        // The top stack frame is logged again on its own line so the throwing location stands out.
        StackTraceElement[] stackElements = e.getStackTrace();
        if (stackElements != null && stackElements.length > 0) {
            errorLogger.error(stackElements[0].toString());
        }
        modelMap.put("msg", "系统发生异常，请联系系统管理员！");
        modelMap.put("prompt", "e");
        return new ModelAndView("prompt", modelMap);
    }

    /**
     * Adds the context path and global portal setup; when someone is logged in it also adds the
     * user and that user's group resource list as "menu", and with no user or no group those keys
     * stay absent.
     */
    public void initData(ModelMap modelMap, HttpServletRequest request) {
        modelMap.addAttribute(BASE, request.getContextPath());
        modelMap.put("portalSetup", GlobalConfig.getInstance().getPortalSetup());

        User u = UserManager.getCurrentUser();
        if (u != null) {
            errorLogger.debug("+++++++++++=u" + u);
            errorLogger.debug("getGroup" + u.getGroup());
            modelMap.put("user", u);
            if (u.getGroup() != null) {
                System.out.println("getGroup"+u.getGroup());
                modelMap.put("menu", u.getGroup().getResourceList());
            }
        }
    }
}
