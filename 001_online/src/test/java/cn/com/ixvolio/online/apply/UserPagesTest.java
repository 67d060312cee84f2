/*
 * Checks a user's own application pages after a registration on SHECA made with RegistrationTest's
 * helpers. The list must show the subject, the unpaid state and an edit link, and the view must
 * show the identity number. Saving the edit form with a changed CN must then update the stored
 * application. The edit post is rebuilt from the edit page's inputs, so it keeps the field order
 * the page renders.
 */
package cn.com.ixvolio.online.apply;

import static cn.com.ixvolio.online.apply.RegistrationTest.GOOD_ID;
import static cn.com.ixvolio.online.apply.RegistrationTest.copy;
import static cn.com.ixvolio.online.apply.RegistrationTest.filled;
import static cn.com.ixvolio.online.apply.RegistrationTest.person;
import static cn.com.ixvolio.online.apply.RegistrationTest.values;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.User;

public class UserPagesTest extends WebTestBase {

    @Test
    public void userListsViewsEditsAndSavesAnApplication() throws Exception {
        User carol = newUser("carol", 0);
        MockHttpSession user = login(carol);
        String path = "/user/" + SHECA + "/register";
        String page = mvc.perform(get(path).session(user)).andReturn().getResponse().getContentAsString();
        mvc.perform(filled(page, path, person("carol", GOOD_ID)).session(user));
        // carol is new, so her only application is the one just made.
        String id = applyService.selectApplys(Collections.singletonMap("userId", carol.getId())).get(0).getId();

        mvc.perform(get("/user/list").session(user)).andExpect(content().string(containsString("C=CN,CN=carol")))
                .andExpect(content().string(containsString("待付款")))
                .andExpect(content().string(containsString("/user/" + id + "/edit")));
        mvc.perform(get("/user/" + id + "/view").session(user))
                .andExpect(content().string(containsString("C=CN,CN=carol")))
                .andExpect(content().string(containsString(GOOD_ID)));

        String edit = mvc.perform(get("/user/" + id + "/edit").session(user)).andReturn().getResponse()
                .getContentAsString();
        // Price and the certificate-field columns, including each field's oidId, are replayed from
        // the edit page, with one year.
        MockHttpServletRequestBuilder save = copy(post("/user/" + id + "/save").session(user).param("yearLimit", "1"),
                edit, "price", "oidId", "oidType", "aoid", "oidMask", "oidName");
        // Every oidValue equal to carol becomes carol2 (here both CN and cert_alias); all other
        // values are sent unchanged, in page order.
        for (String v : values(edit, "oidValue")) {
            save.param("oidValue", "carol".equals(v) ? "carol2" : v);
        }
        mvc.perform(save).andExpect(content().string(containsString("已申请成功")));

        Apply apply = applyService.selectApplyById(id);
        // After this save the application is at status 0 and its CN property holds the new value.
        assertEquals(0, apply.getStatus().intValue());
        assertEquals("carol2", apply.getCertPropertyList().stream().filter(p -> "CN".equals(p.getShortName()))
                .findFirst().get().getValue());
    }
}
