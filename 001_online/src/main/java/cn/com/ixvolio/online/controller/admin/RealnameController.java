/*
 * Admin pages for one settings group stored as JSON in the Param row keyed
 * realname_service_config. The setup handler maps the stored JSON onto a RealnameConfig for the
 * view and falls back to a default object when the row, its value or the mapping is missing or
 * fails. The save handler builds a RealnameConfig from the request, then inserts or updates the
 * row. It then calls GlobalConfig.loadRealnameConfig and returns the prompt view.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.entity.Param;
import cn.com.ixvolio.online.entity.RealnameConfig;
import cn.com.ixvolio.online.helper.JsonGenUtil;
import cn.com.ixvolio.online.service.ParamService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class RealnameController extends AbstractAccount {

	private Logger logger = Logger.getRootLogger();

    @Autowired
    private ParamService paramService;

    @RequestMapping(value = "/admin/realname/setup")
    public String realnameSetup(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        // Literal key shared with realnameSave; both must match for the page to show what was
        // saved.
        Param param = paramService.selectParam("realname_service_config");

        RealnameConfig realnameConfig = new RealnameConfig();
        if (param != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                if (param.getValue() == null) {
                    realnameConfig = new RealnameConfig();
                } else {
                    // Mapping errors, including a stored property RealnameConfig lacks under
                    // Jackson 1 defaults, are caught below and leave the default object.
                    realnameConfig = objectMapper.readValue(param.getValue(), RealnameConfig.class);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        modelMap.put("realname", realnameConfig);
        return "admin/param/realname_setup";
    }

    @RequestMapping(value = "/admin/realname/save")
    public String realnameSave(ModelMap modelMap, HttpServletRequest request, @RequestParam(value = "appKey", required = true) String appKey, @RequestParam(value = "appSecret",
            required = true) String appSecret, @RequestParam(value = "serviceUrl", required = true) String serviceUrl) {
        initData(modelMap, request);

        // Only enable is optional; appKey, appSecret and serviceUrl are required, so Spring
        // rejects a request missing any of them before this body runs.
        String enable = request.getParameter("enable");

        RealnameConfig realnameConfig = new RealnameConfig();
        // A sent non-blank value such as "on" stores 1; absent or blank stores 0.
        realnameConfig.setEnable(StringUtils.hasText(enable) ? 1 : 0);
        realnameConfig.setAppKey(appKey);
        realnameConfig.setAppSecret(appSecret);
        realnameConfig.setServiceUrl(serviceUrl);

        try {
            Param param = paramService.selectParam("realname_service_config");

            // The first save inserts the row; later saves replace the whole JSON with the new
            // object.
            if (param == null) {
                param = new Param();
                param.setId("realname_service_config");
                param.setValue(JsonGenUtil.genJsonString(realnameConfig));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(realnameConfig));
                paramService.updateParam(param);
            }
            // Runs only after insert or update returned; an IOException skips it and the success
            // message.
            GlobalConfig.getInstance().loadRealnameConfig();
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/realname/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "实名认证服务设置成功");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        return "prompt";
    }
}
