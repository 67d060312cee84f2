/*
 * Exercises the applicant side with a logged-in user. It covers the payment form built from the
 * stored pay settings, notify and return requests that must leave an unverified payment
 * unrecorded, and renewal of an issued certificate by application id and by serial number. It also
 * covers a refund request. Applications are created with store at a chosen status and read back
 * through ApplyService after each request.
 */
package cn.com.ixvolio.online.apply;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.math.BigInteger;
import java.net.URI;
import java.security.KeyPair;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.CertUtil;

/** The applicant's payment, renewal and refund. */
public class PaymentRenewalTest extends WebTestBase {

    @Test
    public void paymentFormThenUnverifiedNoticesPayNothing() throws Exception {
        // rsaPrivate is null in these settings. setAlipayConfig then loads them into GlobalConfig,
        // so the form below uses partner P1 and this callback base.
        setParam("alipay_config", "{\"enable\":1,\"partner\":\"P1\",\"rsaPrivate\":null,"
                + "\"callbackBasepath\":\"http://127.0.0.1:8080\"}");
        GlobalConfig.getInstance().setAlipayConfig();
        User alice = newUser("alice", 0);
        MockHttpSession session = login(alice);
        String id = store(UNIRA, alice.getId(), 3, "alice", null).getId();
        mvc.perform(get("/user/list").session(session)).andExpect(content().string(containsString("/user/" + id + "/alipay")));
        // With an Android User-Agent the form names the wap pay service. notify_url is the
        // callback base plus /notify_url.do.
        mvc.perform(get("/user/" + id + "/alipay").session(session).header("User-Agent", "Android"))
                .andExpect(content().string(allOf(containsString("action=\"/alipay/gateway.do?_input_charset=utf-8\""),
                        containsString("value=\"alipay.wap.create.direct.pay.by.user\""),
                        containsString("name=\"total_fee\" value=\"0.01\""), containsString("value=\"C=CN,CN=alice\""),
                        containsString("name=\"notify_url\" value=\"http://127.0.0.1:8080/notify_url.do\""))));

        // notices that the stand-in does not verify change nothing
        mvc.perform(post("/notify_url.do").param("trade_status", "TRADE_SUCCESS").param("out_trade_no", id)
                .param("trade_no", "T1")).andExpect(content().string(""));
        // The return request carries a sign of x and gets the payment failure page.
        mvc.perform(get("/return_url.do").param("trade_status", "TRADE_SUCCESS").param("out_trade_no", id)
                .param("trade_no", "T1").param("sign", "x")).andExpect(content().string(containsString("支付失败，请联系客服！")));
        // A refund notice for trade T1 also answers with an empty body.
        mvc.perform(post("/refund/notify_url.do").param("result_details", "T1^0.01^SUCCESS")).andExpect(content().string(""));
        Apply apply = applyService.selectApplyById(id);
        // After all three notices the status is still 3, and no trade number or amount is stored.
        assertEquals(3, apply.getStatus().intValue());
        assertNull(apply.getTradeNo());
        assertNull(apply.getPayAmount());
    }

    @Test
    public void renewalCopiesTheIssuedApplication() throws Exception {
        User alice = newUser("alice", 0);
        MockHttpSession session = login(alice);
        KeyPair keyPair = rsaKeyPair();
        // The issued certificate is created locally from the key pair and stored as PEM with an
        // application at status 1.
        String pem = CertUtil.toPemString(certificate("CN=alice", keyPair));
        String id = store(UNIRA, alice.getId(), 1, "alice", pem).getId();

        // The delay page offers one year at 0.01 and posts back to the same application id.
        mvc.perform(get("/user/" + id + "/delay").session(session)).andExpect(content().string(allOf(
                containsString("C=CN,CN=alice"), containsString("action=\"/user/" + id + "/update\""), containsString("1年 0.01元"))));
        mvc.perform(post("/user/" + id + "/update").session(session).param("yearLimit", "1").param("price", "0.01"))
                .andExpect(content().string(containsString("延期申请成功")));

        // The renewal is found as the application at status 5. It is a new row, because the
        // original keeps status 1.
        Apply renewal = applyService.selectApply(Collections.singletonMap("status", 5));
        assertEquals("C=CN,CN=alice", renewal.getSubject());
        assertEquals(pem, renewal.getCertificate());
        // The renewal's first user property holds the telephone 13800000000.
        assertEquals("13800000000", renewal.getUserPropertyList().get(0).getValue());
        assertEquals(1, applyService.selectApplyById(id).getStatus().intValue());

        // by serial number: the pending renewal is the one shown (user) or reported (anonymous)
        BigInteger sn = CertificateConverter.fromPEMString(pem).getSerialNumber();
        // The user path takes the serial in hex with 16 after it. The anonymous path below gives
        // it in decimal with 10.
        mvc.perform(get("/user/delay/" + sn.toString(16) + "/16").session(session))
                .andExpect(content().string(containsString("action=\"/user/" + renewal.getId() + "/update\"")));
        // The anonymous request answers with a redirect. Following that URL shows the renewal's id
        // and its waiting state.
        String ok = mvc.perform(get("/anonymous/delay/" + sn + "/10"))
                .andReturn().getResponse().getRedirectedUrl();
        mvc.perform(get(URI.create(ok))).andExpect(content().string(allOf(
                containsString("申请号 " + renewal.getId()), containsString("延期待付款"))));

        // the seed deadline is one day after expiry: a certificate expired two days ago is refused
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        // day is 86,400,000 ms. The long literal keeps the products from overflowing int; for
        // example, 30 * day is 2,592,000,000.
        String old = CertUtil.toPemString(certificate("CN=bob", keyPair, new Date(now - 30 * day), new Date(now - 2 * day)));
        Apply expired = store(UNIRA, alice.getId(), 1, "bob", old);
        // The user page and the anonymous serial lookup both refuse this certificate with the same
        // message.
        mvc.perform(get("/user/" + expired.getId() + "/delay").session(session))
                .andExpect(content().string(containsString("证书已经超出延期期限")));
        mvc.perform(get("/anonymous/delay/" + CertificateConverter.fromPEMString(old).getSerialNumber() + "/10"))
                .andExpect(content().string(containsString("证书已经超出延期期限")));
    }

    @Test
    public void refundRequest() throws Exception {
        User alice = newUser("alice", 0);
        MockHttpSession session = login(alice);
        // A paid application: status 0, plus trade number T1 set through updateApply.
        Apply paid = store(UNIRA, alice.getId(), 0, "alice", null);
        paid.setTradeNo("T1");
        applyService.updateApply(paid);
        String id = paid.getId();
        // The list offers the refund link for it, and the refund post moves it to status 9.
        mvc.perform(get("/user/list").session(session)).andExpect(content().string(containsString("/user/" + id + "/refund")));
        mvc.perform(post("/user/" + id + "/refund").session(session)).andExpect(content().string(containsString("请耐心等待退款")));
        assertEquals(9, applyService.selectApplyById(id).getStatus().intValue());
    }
}
