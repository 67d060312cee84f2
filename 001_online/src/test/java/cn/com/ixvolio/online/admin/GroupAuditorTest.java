/*
 * Creates a group through the admin pages and grants it both audit menus. It then makes carol an
 * auditor in that group and logs her in to see both menu links. Finally it cancels the grant and
 * deletes the group. The order matters: deleting is tried once while carol still uses the group,
 * which is refused, and again after the cancel, when it succeeds.
 */
package cn.com.ixvolio.online.admin;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.service.GroupService;

public class GroupAuditorTest extends AdminWebBase {

    @Autowired
    private GroupService groupService;

    @Test
    public void auditorInAGroupWithBothMenusSeesBoth() throws Exception {
        has(page(get("/admin/group/add")), "value=\"1\">资料审核", "value=\"2\">财务审核");
        has(page(post("/admin/group/save").param("name", "组一").param("authority", "1")), "新增成功");
        // The group id is taken from the first row of an unfiltered list.
        String id = groupService.selectGroupList(new HashMap<String, Object>()).get(0).getId();
        has(page(get("/admin/group/" + id + "/edit")), "value=\"1\" checked>", "value=\"2\">");
        // Two authority values are sent under one name, so the update grants menus 1 and 2, where
        // the save granted only 1.
        has(page(post("/admin/group/" + id + "/update").param("name", "审核组").param("authority", "1", "2")), "修改成功");
        has(page(get("/admin/group/list")), "<td>审核组</td>", "资料审核 财务审核");

        User carol = newUser("carol", 0);
        has(page(get("/admin/auditor/query")), "/admin/auditor/" + carol.getId() + "/new");
        has(page(get("/admin/auditor/" + carol.getId() + "/new")), "<option value=\"" + id + "\">审核组");
        has(page(post("/admin/auditor/" + carol.getId() + "/setAuth").param("groupId", id)), "审核授权成功");
        // A second grant of the same group to carol is refused with its own message.
        has(page(post("/admin/auditor/" + carol.getId() + "/setAuth").param("groupId", id)), "用户已经设置");
        has(page(get("/admin/auditor/list")), "<td>carol</td><td>审核组</td>");
        has(page(get("/admin/group/" + id + "/delete")), "已经使用无法删除");

        MockHttpSession auditor = login(carol, "/auditor/data/list");
        has(mvc.perform(get("/auditor/data/list").session(auditor)).andReturn().getResponse().getContentAsString(),
                "<a href=\"/auditor/data/list\">资料审核</a> <a href=\"/auditor/financial/list\">财务审核</a>");

        has(page(get("/admin/auditor/" + carol.getId() + "/cancel")), "取消审核授权成功");
        // After the cancel, carol's role is 0, the value newUser was given for her.
        assertEquals(0, (int) userService.selectUserByAccountId(carol.getId()).getRole());
        lacks(page(get("/admin/auditor/list")), "carol");
        has(page(get("/admin/group/" + id + "/delete")), "删除成功");
        // An empty filter map counts all groups, so 0 shows the only group is gone.
        assertEquals(0, groupService.countGroup(new HashMap<String, Object>()));
    }
}
