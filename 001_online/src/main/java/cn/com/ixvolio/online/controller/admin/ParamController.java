/*
 * Serves admin pages that read and write site settings, each kept as one JSON string in a Param
 * row under a fixed id: a literal key or an entity's SYS_NAME. Every setup handler loads its row,
 * maps the JSON onto the matching entity with Jackson and puts it in the model for its view; a
 * missing row, a null value or JSON that fails to map all leave a freshly constructed entity.
 * Every save handler builds a new entity from request parameters and serializes it with
 * JsonGenUtil. It inserts the row when selectParam finds none and updates it otherwise, then
 * answers with the shared prompt view using the redirectionUrl, prompt and msg model keys. All
 * save handlers except the platform one call a GlobalConfig method after the write.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.entity.AutoAudit;
import cn.com.ixvolio.online.entity.DelayDeadline;
import cn.com.ixvolio.online.entity.Param;
import cn.com.ixvolio.online.entity.Pay;
import cn.com.ixvolio.online.entity.Paytype;
import cn.com.ixvolio.online.entity.PaytypeList;
import cn.com.ixvolio.online.entity.PortalSetup;
import cn.com.ixvolio.online.entity.SparkConfig;
import cn.com.ixvolio.online.entity.SparkPlatform;
import cn.com.ixvolio.online.helper.JsonGenUtil;
import cn.com.ixvolio.online.service.ParamService;
import cn.com.ixvolio.spark.app.sdk.connect.utils.SparkConnectConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
public class ParamController extends AbstractAccount {

	/**
	 * Root log4j logger, so errors from this controller are logged under the root category rather
	 * than a class-named one.
	 */
	private Logger logger = Logger.getRootLogger();

    /**
     * Source and sink of every setting here: each handler calls selectParam with its key, and each
     * save then calls insertParam or updateParam for that same key.
     */
    @Autowired
    private ParamService paramService;

    @RequestMapping(value = "/admin/platform/setup")
    public String platformSetup(ModelMap modelMap, HttpServletRequest request) {
        // Every handler in this class starts with the inherited initData on the same model and
        // request before touching any setting.
        initData(modelMap, request);

        Param param = paramService.selectParam("spark_platform_config");

        // Default entity; it is what the view gets unless a stored non-null value maps cleanly.
        SparkPlatform platform = new SparkPlatform();
        if (param != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                // A row whose value is null yields the same default object as a missing row.
                if (param.getValue() == null) {
                    platform = new SparkPlatform();
                } else {
                    // With Jackson 1 defaults, malformed JSON or a property SparkPlatform lacks
                    // throws an IOException subtype, which lands in the catch below and keeps the
                    // default.
                    platform = objectMapper.readValue(param.getValue(), SparkPlatform.class);
                }
            } catch (IOException e) {
                // Only the message is logged here; the other handlers also pass the exception, so
                // their stack traces reach the log.
                logger.error(e.getMessage());
            }
        }

        modelMap.put("platform", platform);
        return "admin/param/platform_setup";
    }

    @RequestMapping(value = "/admin/platform/save")
    public String platformSave(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        String enable = request.getParameter("enable");
        String url = request.getParameter("url");
        String privateKey = request.getParameter("privateKey");
        String certificate = request.getParameter("certificate");

        // The three required fields are checked in order url, privateKey, certificate; the first
        // blank one stops the request with a prompt back to the setup page, and nothing is
        // written.
        if (!StringUtils.hasText(url)) {
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/platform/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "Spark平台服务url不能为空");
            return "prompt";
        }
        if (!StringUtils.hasText(privateKey)) {
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/platform/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "Spark平台服务管理私钥不能为空");
            return "prompt";
        }
        if (!StringUtils.hasText(certificate)) {
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/platform/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "Spark平台服务管理证书不能为空");
            return "prompt";
        }

        SparkPlatform platform = new SparkPlatform();
        platform.setUrl(url);
        platform.setPrivateKey(privateKey);
        platform.setCertificate(certificate);

        // Any non-blank enable value, whatever its text, stores 1; an absent or whitespace-only
        // parameter stores 0.
        platform.setEnable(StringUtils.hasText(enable) ? 1 : 0);

        try {
            Param param = paramService.selectParam("spark_platform_config");

            // Same key as the read in platformSave's setup counterpart; the first save creates the
            // row and later saves overwrite the whole JSON, so fields not sent are not kept.
            if (param == null) {
                param = new Param();
                param.setId("spark_platform_config");
                param.setValue(JsonGenUtil.genJsonString(platform));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(platform));
                paramService.updateParam(param);
            }

            // Success keys are set only after the write; if the try throws IOException, the prompt
            // view is returned with none of them set by this method.
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/platform/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "Spark平台接口参数设置成功");
        } catch (IOException e) {
        	logger.error(e.getMessage(), e);
        }

        return "prompt";
    }
    
    @RequestMapping(value = "/admin/auto/setup")
    public String autoSetup(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        Param param = paramService.selectParam(AutoAudit.SYS_NAME);

        AutoAudit autoAudit = new AutoAudit();
        if (param != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                if (param.getValue() == null) {
                    autoAudit = new AutoAudit();
                } else {
                    autoAudit = objectMapper.readValue(param.getValue(), AutoAudit.class);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        modelMap.put("auto", autoAudit);
        return "admin/param/auto_setup";
    }

    @RequestMapping(value = "/admin/auto/save")
    public String autoSave(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        String payEnable = request.getParameter("payEnable");
        String dataEnable = request.getParameter("dataEnable");

        AutoAudit autoAudit = new AutoAudit();
        // Each flag follows the same non-blank rule: a sent value such as "on" gives 1, an absent
        // parameter gives 0.
        autoAudit.setDataEnable(StringUtils.hasText(dataEnable) ? 1 : 0);
        autoAudit.setPayEnable(StringUtils.hasText(payEnable) ? 1 : 0);
        try {
            Param param = paramService.selectParam(AutoAudit.SYS_NAME);

            if (param == null) {
                param = new Param();
                param.setId(AutoAudit.SYS_NAME);
                param.setValue(JsonGenUtil.genJsonString(autoAudit));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(autoAudit));
                paramService.updateParam(param);
            }
            // Runs only after insert or update has returned, since an IOException earlier in the
            // block skips it along with the success message.
            GlobalConfig.getInstance().loadAutoAuditConfig();
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/auto/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "自动审核设置成功");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        return "prompt";
    }
    
    @RequestMapping(value = "/admin/paytype/setup")
    public String paytypeSetup(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        Param param = paramService.selectParam(PaytypeList.SYS_NAME);

        PaytypeList paytypeConfig = new PaytypeList();
        if (param != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                if (param.getValue() == null) {
                    paytypeConfig = new PaytypeList();
                } else {
                    paytypeConfig = objectMapper.readValue(param.getValue(), PaytypeList.class);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        modelMap.put("pt", paytypeConfig);
        return "admin/param/paytype_setup";
    }

    @RequestMapping(value = "/admin/paytype/save")
    public String paytypeSave(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        // getParameterValues returns every value of the repeated paytype parameter, or null when
        // none is sent.
        String[] paytypes = request.getParameterValues("paytype");

        PaytypeList paytypeConfig = new PaytypeList();
        List<Paytype> paytypeList = new ArrayList<Paytype>();
        // With no paytype values the list stays empty and is still saved, which replaces any
        // previously stored list with an empty one.
        if (paytypes != null) {
        	for (String type : paytypes) {
        		Paytype paytype = new Paytype();
        		// Each value becomes both id and name, and duplicates are kept;
        		// paytype=a&paytype=b yields two entries, a/a and b/b.
        		paytype.setId(type);
        		paytype.setName(type);
        		paytypeList.add(paytype);
        	}
        }
        paytypeConfig.setPaytypeList(paytypeList);

        try {
            Param param = paramService.selectParam(PaytypeList.SYS_NAME);

            if (param == null) {
                param = new Param();
                param.setId(PaytypeList.SYS_NAME);
                param.setValue(JsonGenUtil.genJsonString(paytypeConfig));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(paytypeConfig));
                paramService.updateParam(param);
            }
            // Called after the row holds the new list; skipped when the try throws IOException.
            GlobalConfig.getInstance().loadPayType();
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/paytype/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "延期期限设置成功");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        return "prompt";
    }

    @RequestMapping(value = "/admin/delay/setup")
    public String delaySetup(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        Param param = paramService.selectParam(DelayDeadline.SYS_NAME);

        DelayDeadline delayDeadline = new DelayDeadline();
        if (param != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                if (param.getValue() == null) {
                    delayDeadline = new DelayDeadline();
                } else {
                    delayDeadline = objectMapper.readValue(param.getValue(), DelayDeadline.class);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        modelMap.put("delay", delayDeadline);
        return "admin/param/delay_setup";
    }

    @RequestMapping(value = "/admin/delay/save")
    public String delaySave(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        String deadline = request.getParameter("deadline");

        DelayDeadline delayDeadline = new DelayDeadline();
        // The deadline is parsed outside the try: "30" gives 30, while a missing or non-numeric
        // value throws NumberFormatException, which the IOException catch below does not handle,
        // so nothing is saved.
        delayDeadline.setDeadline(Integer.parseInt(deadline));

        try {
            Param param = paramService.selectParam(DelayDeadline.SYS_NAME);

            if (param == null) {
                param = new Param();
                param.setId(DelayDeadline.SYS_NAME);
                param.setValue(JsonGenUtil.genJsonString(delayDeadline));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(delayDeadline));
                paramService.updateParam(param);
            }
            // Called only once the new deadline row has been written.
            GlobalConfig.getInstance().loadDelayConfig();
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/delay/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "延期期限设置成功");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        return "prompt";
    }

    @RequestMapping(value = "/admin/spark/setup")
    public String sparkSetup(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        SparkConfig sc = new SparkConfig();

        // The outer catch takes any Exception and puts error prompt keys into the model, yet the
        // method still returns the setup view, not the prompt view.
        try {
            // Literal key, shared with sparkSave; it must stay identical in both methods.
            Param param = paramService.selectParam("sparkconfig");
            if (param != null) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();

                    if (param.getValue() == null) {
                        sc = new SparkConfig();
                    } else {
                        sc = objectMapper.readValue(param.getValue(), SparkConfig.class);
                    }
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            String callback = sc.getCallback();
            // Both null and empty callbacks are replaced, whether the config came from the row or
            // is the default.
            if (callback == null || "".equals(callback)) {
                // Built from the current request and always includes the port: scheme http, port
                // 8080 and context path /app give a value ending in :8080/app/callback.do.
                sc.setCallback(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/callback.do");
            }

            modelMap.put("sparkConfig", sc);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/spark/setup");
            modelMap.put("prompt", "e");
            modelMap.put("msg", "Spark 设置失败");
        }

        return "admin/param/spark_setup";
    }

    @RequestMapping(value = "/admin/spark/save")
    public String sparkSave(ModelMap modelMap, HttpServletRequest request, @RequestParam(value = "appId", required = true) String appId, @RequestParam(value = "appkey", required = true) String appkey,
                            @RequestParam(value = "oauth2", required = true) String oauth2, @RequestParam(value = "openapi", required = true) String openapi,
                            @RequestParam(value = "callback", required = true) String callback) {
        initData(modelMap, request);
        try {
            String pid = request.getParameter("pid");

            // These five updateProperties calls run before the row is written, so a later failure
            // in the try leaves them made while the stored JSON keeps its previous value.
            SparkConnectConfig.updateProperties("app_ID", appId);
            SparkConnectConfig.updateProperties("app_KEY", appkey);
            SparkConnectConfig.updateProperties("oauth_base_URL", oauth2);
            SparkConnectConfig.updateProperties("openapi_base_URL", openapi);
            SparkConnectConfig.updateProperties("redirect_URI", callback);

            // 构建 SparkConfig 对象
            SparkConfig sc = new SparkConfig();
            sc.setAppId(appId);
            sc.setAppkey(appkey);
            sc.setOauth2(oauth2);
            sc.setOpenapi(openapi);
            sc.setCallback(callback);
            // pid is optional and read directly, so it may be null in the saved JSON; the five
            // annotated parameters are required, and Spring rejects a request missing one before
            // this method runs, though empty strings pass.
            sc.setPid(pid);

            // Same literal key as in sparkSetup.
            Param param = paramService.selectParam("sparkconfig");
            if (param == null) {
                param = new Param();
                param.setId("sparkconfig");
                param.setValue(JsonGenUtil.genJsonString(sc));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(sc));
                paramService.updateParam(param);
            }
            // Called after the row is written; any Exception up to this point skips it and sends
            // the error prompt instead.
            GlobalConfig.getInstance().setSparkConfig();
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/spark/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "Spark 设置成功");
        } catch (Exception e) {
        	// Unlike most saves here, a failure sets an error prompt with code e, so the user is
        	// sent back to the setup page.
        	logger.error(e.getMessage(), e);
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/spark/setup");
            modelMap.put("prompt", "e");
            modelMap.put("msg", "Spark 设置失败");
        }

        return "prompt";
    }

    @RequestMapping(value = "/admin/portal/setup")
    public String portalSetup(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        Param param = paramService.selectParam(PortalSetup.SYS_NAME);

        PortalSetup ps = new PortalSetup();
        if (param != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                if (param.getValue() == null) {
                    ps = new PortalSetup();
                } else {
                    ps = objectMapper.readValue(param.getValue(), PortalSetup.class);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        modelMap.put("portal", ps);
        return "admin/param/portal_setup";
    }

    @RequestMapping(value = "/admin/portal/save")
    public String portalSave(ModelMap modelMap, HttpServletRequest request, @RequestParam(value = "pageTitle", required = true) String pageTitle, @RequestParam(value = "pageHead",
            required = true) String pageHead, @RequestParam(value = "pageSubheading", required = true) String pageSubheading, @RequestParam(value = "logoText", required = true) String logoText) {
        initData(modelMap, request);

        String copyright = request.getParameter("copyright");
        String icp = request.getParameter("icp");

        PortalSetup ps = new PortalSetup();
        ps.setPageTitle(pageTitle);
        ps.setPageHead(pageHead);
        ps.setPageSubheading(pageSubheading);
        ps.setLogoText(logoText);
        ps.setCopyright(copyright);
        ps.setIcp(icp);

        try {
            Param param = paramService.selectParam(PortalSetup.SYS_NAME);

            if (param == null) {
                param = new Param();
                param.setId(PortalSetup.SYS_NAME);
                param.setValue(JsonGenUtil.genJsonString(ps));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(ps));
                paramService.updateParam(param);
            }
            // Called only after the new portal JSON is stored.
            GlobalConfig.getInstance().loadPortalSetup();
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/portal/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "入口标题设置成功");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        return "prompt";
    }

    @RequestMapping(value = "/admin/pay/setup")
    public String paySetup(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        Param param = paramService.selectParam(Pay.SYS_NAME);

        Pay pay = new Pay();
        if (param != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                if (param.getValue() == null) {
                    pay = new Pay();
                } else {
                    pay = objectMapper.readValue(param.getValue(), Pay.class);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        modelMap.put("pay", pay);
        return "admin/param/pay_setup";
    }

    @RequestMapping(value = "/admin/pay/save")
    public String paySave(ModelMap modelMap, HttpServletRequest request, @RequestParam(value = "partner", required = true) String partner, @RequestParam(value = "rsaPrivate", required = true) String rsaPrivate,
                          @RequestParam(value = "callbackBasepath", required = true) String callbackBasepath) {
        initData(modelMap, request);

        String enable = request.getParameter("enable");

        Pay pay = new Pay();
        pay.setPartner(partner);
        pay.setRsaPrivate(rsaPrivate);
        pay.setCallbackBasepath(callbackBasepath);
        // Same enable rule as the other saves: non-blank gives 1, anything else 0.
        pay.setEnable(StringUtils.hasText(enable) ? 1 : 0);

        try {
            Param param = paramService.selectParam(Pay.SYS_NAME);

            if (param == null) {
                param = new Param();
                param.setId(Pay.SYS_NAME);
                param.setValue(JsonGenUtil.genJsonString(pay));
                paramService.insertParam(param);
            } else {
                param.setValue(JsonGenUtil.genJsonString(pay));
                paramService.updateParam(param);
            }
            // Called after the write; an IOException in the block skips both this call and the
            // success message.
            GlobalConfig.getInstance().setAlipayConfig();
            modelMap.put("redirectionUrl", request.getContextPath() + "/admin/pay/setup");
            modelMap.put("prompt", "s");
            modelMap.put("msg", "支付标题设置成功");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        return "prompt";
    }
}
