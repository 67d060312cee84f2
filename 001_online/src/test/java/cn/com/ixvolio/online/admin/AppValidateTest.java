/*
 * Walks the admin app and validate pages through add, save, list, edit and update requests. It
 * reads the saved ids back from AppService and ValidateService to build the later edit and update
 * URLs. Each test takes the first row of an unfiltered list as the row it just saved, so that row
 * is expected to be the only one.
 */
package cn.com.ixvolio.online.admin;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import cn.com.ixvolio.online.entity.App;
import cn.com.ixvolio.online.service.AppService;
import cn.com.ixvolio.online.service.ValidateService;

public class AppValidateTest extends AdminWebBase {

    @Autowired
    private AppService appService;
    @Autowired
    private ValidateService validateService;

    @Test
    public void appsAreAddedWithKeysListedAndEdited() throws Exception {
        has(page(get("/admin/app/add")), "action=\"/admin/app/save\"");
        has(page(post("/admin/app/save").param("name", "ERP").param("description", "内部")), "新增成功");
        // An empty map asks for the list with no filter. The generated key and secret are read
        // here so the list can be checked for them both before and after the update.
        App app = appService.selectAppList(new HashMap<String, Object>()).get(0);
        // Kept as one string so the same key and secret cells are looked for on both lists. This
        // shows that editing name, description and status leaves them unchanged.
        String keys = "<td>" + app.getAppKey() + "</td><td>" + app.getAppSecret() + "</td>";
        has(page(get("/admin/app/list")), "<td>ERP</td><td>内部</td>" + keys + "<td>1</td>");
        has(page(get("/admin/app/" + app.getId() + "/edit")), "value=\"ERP\"", "value=\"" + app.getId() + "\"");
        // The status 0 sent here matches the trailing <td>0</td> cell on the next list, where the
        // first list showed 1.
        has(page(post("/admin/app/update").param("appId", app.getId()).param("name", "CRM").param("description", "外部")
                .param("status", "0")), "更新成功");
        has(page(get("/admin/app/list")), "<td>CRM</td><td>外部</td>" + keys + "<td>0</td>");
    }

    @Test
    public void validatesAreAddedListedAndEdited() throws Exception {
        has(page(get("/admin/validate/add")), "action=\"/admin/validate/save\"");
        has(page(post("/admin/validate/save").param("validateName", "手机号").param("regexp", "^1\\d{10}$")), "保存成功");
        // The id comes from the service because the save response is only checked for its message.
        int id = validateService.selectValidateList(new HashMap<String, Object>()).get(0).getId();
        has(page(get("/admin/validate/list")), "<td>手机号</td><td>^1\\d{10}$</td>", "/admin/validate/" + id + "/edit");
        has(page(get("/admin/validate/" + id + "/edit")), "value=\"手机号\"");
        has(page(post("/admin/validate/" + id + "/update").param("validateName", "邮编").param("regexp", "^\\d{6}$")), "保存成功");
        String list = page(get("/admin/validate/list"));
        has(list, "<td>邮编</td><td>^\\d{6}$</td>", "共1条");
        // The update replaces the rule rather than adding a second one: the list reports a total
        // of one and no longer contains the first name.
        lacks(list, "手机号");
    }
}
