/*
 * Posts each admin settings form and checks up to three results: the success message, the value
 * held by the GlobalConfig singleton or AlipayConfig, and the setup page showing the saved value
 * again. The second test posts the platform form with one required field blank or missing at a
 * time. It compares the stored spark_platform_config parameter before and after those posts.
 */
package cn.com.ixvolio.online.admin;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alipay.config.AlipayConfig;

import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.service.ParamService;

public class SettingsTest extends AdminWebBase {

    @Autowired
    private ParamService paramService;

    @Test
    public void eachSettingSavesReloadsAndShowsTheNewValue() throws Exception {
        // One singleton reference is read after each save, so every assertion sees the state left
        // by the save just before it.
        GlobalConfig config = GlobalConfig.getInstance();
        has(page(post("/admin/platform/save").param("url", "http://p").param("privateKey", "K").param("certificate", "C")
                .param("enable", "1")), "Spark平台接口参数设置成功");
        has(page(get("/admin/platform/setup")), "value=\"1\" checked", "value=\"http://p\"", ">K</textarea>");

        has(page(post("/admin/auto/save").param("payEnable", "1")), "自动审核设置成功");
        assertEquals(1, (int) config.getAutoAuditConfig().getPayEnable());
        // Only payEnable was posted, so dataEnable is shown without checked.
        has(page(get("/admin/auto/setup")), "name=\"payEnable\" value=\"1\" checked", "name=\"dataEnable\" value=\"1\">");

        // Two values are sent under one name, and the second becomes list entry 1.
        has(page(post("/admin/paytype/save").param("paytype", "现金", "汇款")), "设置成功");
        assertEquals("汇款", config.getPaytypeList().get(1).getName());
        // 转账 is offered on the page but is left unchecked, since it was not posted.
        has(page(get("/admin/paytype/setup")), "value=\"汇款\" checked", "value=\"转账\">");

        has(page(post("/admin/delay/save").param("deadline", "14")), "延期期限设置成功");
        assertEquals(14, (int) config.getDelayDeadline().getDeadline());
        has(page(get("/admin/delay/setup")), "value=\"14\" selected");

        has(page(post("/admin/spark/save").param("appId", "app2").param("appkey", "key2").param("oauth2", "http://o")
                .param("openapi", "http://a").param("callback", "http://c").param("pid", "p2")), "Spark 设置成功");
        assertEquals("app2", config.getSparkConfig().getAppId());
        has(page(get("/admin/spark/setup")), "value=\"app2\"", "value=\"http://c\"", "value=\"p2\"");

        has(page(post("/admin/portal/save").param("pageTitle", "新标题").param("pageHead", "新门户")
                .param("pageSubheading", "sub").param("logoText", "LOGO").param("icp", "ICP-1")), "入口标题设置成功");
        has(page(get("/index")), "新标题", "新门户");
        has(page(get("/admin/portal/setup")), "value=\"新标题\"", "value=\"ICP-1\"");

        has(page(post("/admin/pay/save").param("partner", "2088").param("rsaPrivate", "RSA")
                .param("callbackBasepath", "http://cb").param("enable", "1")), "支付标题设置成功");
        // The static AlipayConfig field is updated as well. Its value is the posted
        // callbackBasepath with /notify_url.do appended.
        assertEquals("http://cb/notify_url.do", AlipayConfig.notify_url);
        has(page(get("/admin/pay/setup")), "value=\"2088\"", ">RSA</textarea>", "value=\"1\" checked");

        has(page(post("/admin/realname/save").param("appKey", "k3").param("appSecret", "s3").param("serviceUrl", "http://r")),
                "实名认证服务设置成功");
        // No enable parameter was posted, and the realname config ends up with enable 0.
        assertEquals(0, (int) config.getRealnameConfig().getEnable());
        has(page(get("/admin/realname/setup")), "value=\"k3\"", "value=\"http://r\"");
    }

    @Test
    public void platformSaveNamesTheFirstEmptyRequiredFieldAndStoresNothing() throws Exception {
        // The stored value is read first so the last line can show that none of the three refused
        // saves changed it.
        String stored = paramService.selectParam("spark_platform_config").getValue();
        // A url of a single space is refused like an empty one, so values that are only whitespace
        // count as blank.
        has(page(post("/admin/platform/save").param("url", " ").param("privateKey", "K").param("certificate", "C")),
                "Spark平台服务url不能为空");
        has(page(post("/admin/platform/save").param("url", "http://p").param("privateKey", "").param("certificate", "C")),
                "Spark平台服务管理私钥不能为空");
        // Here certificate is left out entirely, and it is reported the same way an empty value
        // is.
        has(page(post("/admin/platform/save").param("url", "http://p").param("privateKey", "K")), "Spark平台服务管理证书不能为空");
        assertEquals(stored, paramService.selectParam("spark_platform_config").getValue());
    }
}
