/*
 * Stores applications directly with store, logs in an auditor whose group has one audit menu, and
 * drives the data and financial audit pages with that session. After each action the application
 * is reloaded from ApplyService. Each step is therefore checked by the page message and also by
 * the stored status and auditor. The pages show each subject as C=CN,CN= followed by the name
 * passed to store.
 */
package cn.com.ixvolio.online.apply;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.time.LocalDate;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.service.ApplyService;

public class AuditTest extends WebTestBase {

    /** An auditor in a group with the menu entry (1 data, 2 financial), logged in; its first page is that menu's. */
    private MockHttpSession auditor(String menu, String firstPage) throws Exception {
        // Each auditor is carol with role 1. The menu is passed as a one-element JSON array
        // string; for example, menu 1 gives ["1"].
        User auditor = newUser("carol", 1);
        joinGroup(auditor, "[\"" + menu + "\"]");
        return login(auditor, firstPage);
    }

    private Apply stored(Apply apply) {
        // Reloads from the database, because the Apply object passed in still holds the values it
        // was stored with.
        return applyService.selectApplyById(apply.getId());
    }

    @Test
    public void dataAuditListsAuditsAndRejects() throws Exception {
        String alice = newUser("alice", 0).getId();
        Apply dave = store(UNIRA, alice, 0, "dave", null);
        Apply erin = store(UNIRA, alice, 0, "erin", null);
        Apply paying = store(UNIRA, alice, 3, "frank", null);
        MockHttpSession session = auditor("1", "/auditor/data/list");
        // Today's date in ISO form, yyyy-MM-dd, is used for both ends of the date filter so the
        // applications just stored fall inside it.
        String today = LocalDate.now().toString();

        // Status 0 and UNIRA match dave and erin but not frank at 3. With pageSize 1, page 2 of 2
        // shows dave and not erin, so erin comes first.
        mvc.perform(get("/auditor/data/list").session(session).param("status", "0").param("templateId", UNIRA)
                .param("beginTime", today).param("endTime", today).param("pageSize", "1").param("pageNumber", "2"))
                .andExpect(content().string(allOf(containsString("共2条 2/2页"), containsString("资料审核</a>"),
                        containsString("/auditor/data/" + dave.getId() + "/review"), not(containsString("CN=erin")))));
        // paramValue alone narrows the list to erin's application.
        mvc.perform(get("/auditor/data/list").session(session).param("paramValue", "erin"))
                .andExpect(content().string(allOf(containsString("共1条"), containsString("C=CN,CN=erin"))));
        mvc.perform(get("/auditor/data/" + dave.getId() + "/review").session(session)).andExpect(content().string(
                allOf(containsString("alice"), containsString("13800000000"), containsString("/auditor/data/" + dave.getId() + "/audit"))));

        // The audit post carries no form fields. It moves dave to 2 and records carol as data
        // auditor.
        mvc.perform(post("/auditor/data/" + dave.getId() + "/audit").session(session)).andExpect(content().string(containsString("审核成功")));
        assertEquals(2, stored(dave).getStatus().intValue());
        assertEquals("carol", stored(dave).getDataAuditor().getUsername());
        // The reason is stored and shown again on the view page along with the rejected state.
        mvc.perform(post("/auditor/data/" + erin.getId() + "/reject").session(session).param("reason", "照片不清"))
                .andExpect(content().string(containsString("审核拒绝")));
        assertEquals(4, stored(erin).getStatus().intValue());
        mvc.perform(get("/auditor/data/" + erin.getId() + "/view").session(session))
                .andExpect(content().string(allOf(containsString("照片不清"), containsString("已拒绝"))));
        // only an application waiting for data audit moves on
        mvc.perform(post("/auditor/data/" + paying.getId() + "/audit").session(session));
        // The audit response is not checked, only that the status remains 3.
        assertEquals(3, stored(paying).getStatus().intValue());
    }

    @Test
    public void financialAuditRecordsOfflinePaymentAndWritesRefundForm() throws Exception {
        String alice = newUser("alice", 0).getId();
        Apply paying = store(UNIRA, alice, 3, "dave", null);
        Apply delay = store(UNIRA, alice, 5, "erin", null);
        Apply refund = store(UNIRA, alice, 0, "frank", null);
        refund.setTradeNo("T9");
        refund.setStatus(ApplyService.APPLY_REFUND);
        applyService.updateApply(refund);
        // The financial auditor's group has menu 2.
        MockHttpSession session = auditor("2", "/auditor/financial/list");

        // The status=3 filter finds only dave's application and offers its payed link.
        mvc.perform(get("/auditor/financial/list").session(session).param("status", "3")).andExpect(content().string(allOf(
                containsString("共1条"), containsString("/auditor/financial/" + paying.getId() + "/payed"))));
        mvc.perform(get("/auditor/financial/" + paying.getId() + "/review").session(session))
                .andExpect(content().string(allOf(containsString("C=CN,CN=dave"), containsString("付款方式"))));

        // An offline payment: payType, amount and payDescr are posted, and the view page shows
        // them joined by spaces.
        mvc.perform(post("/auditor/financial/" + paying.getId() + "/payed").session(session).param("payType", "银行转账")
                .param("amount", "0.01").param("payDescr", "回单1")).andExpect(content().string(containsString("已付款")));
        Apply paid = stored(paying);
        // Recording the payment moves dave from 3 to 0 and stores carol as the payment auditor.
        assertEquals(0, paid.getStatus().intValue());
        assertEquals("carol", paid.getAlipayAuditor().getUsername());
        mvc.perform(get("/auditor/financial/" + paying.getId() + "/view").session(session))
                .andExpect(content().string(containsString("银行转账 0.01 回单1")));
        // a renewal waiting for payment goes on to signing
        mvc.perform(post("/auditor/financial/" + delay.getId() + "/payed").session(session).param("payType", "现金").param("amount", "0.01"));
        // erin's application starts at 5 and goes to 7 rather than 0.
        assertEquals(7, stored(delay).getStatus().intValue());

        // The refund page is a form. Its detail value joins trade number, amount and subject with
        // ^, here giving T9^0.01^C=CN,CN=frank.
        mvc.perform(get("/auditor/financial/" + refund.getId() + "/refund").session(session)).andExpect(content().string(allOf(
                containsString("value=\"refund_fastpay_by_platform_pwd\""), containsString("value=\"T9^0.01^C=CN,CN=frank\""),
                containsString("value=\"http://127.0.0.1:8080/refund/notify_url.do\""))));
        // After the page, frank's application is at 9, the same status a user's refund request
        // leads to.
        assertEquals(9, stored(refund).getStatus().intValue());
    }
}
