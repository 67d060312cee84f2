/*
 * Exercises the client JSON interface (/gencsr, /issue, /renew, /revoke) against applications made
 * through the user pages and moved along by an auditor session. register creates a user bound to
 * an openid and an application, and audit pays for it and approves it. gencsr lists the
 * application with its subject and nonce, and issued posts a PKCS#10 request and checks the
 * returned certificate. Certificates are read back with LocalCa, and answers are parsed as JSON
 * with ret, msg and data. Each test uses openids of its own, which the single-entry check in
 * gencsr relies on.
 */
package cn.com.ixvolio.online.issue;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.ShecaEnvsnService;
import standin.LocalCa;

public class ClientInterfaceTest extends WebTestBase {

    @Autowired
    private ShecaEnvsnService shecaEnvsnService;

    /**
     * Auditor login created on first use by auditor(); JUnit makes a new test instance per method,
     * so each test gets its own.
     */
    private MockHttpSession auditor;

    @Test
    public void issueThroughGencsrAndIssue() throws Exception {
        String id = register(UNIRA, "oid-a", "cert_alias", "cert_alias", "alice", "C", "C", "CN");
        // Nonce taken before payment, kept to show later that it has gone stale.
        String early = gencsr("oid-a").get("nonce").getAsString();
        // Issuing before payment is refused with the waiting-for-payment text, here with a junk
        // p10.
        assertEquals("等待付款", issue("oid-a", id, "x", early, now()).get("msg").getAsString());
        perform(post("/auditor/financial/" + id + "/payed").session(auditor()).param("amount", "0.01"), "已付款");
        // Paid but not data-audited: the message starts with the application id.
        assertEquals(id + "等待数据审核", issue("oid-a", id, "x", gencsr("oid-a").get("nonce").getAsString(), now())
                .get("msg").getAsString());
        perform(post("/auditor/data/" + id + "/audit").session(auditor()), "审核成功");

        JsonObject item = gencsr("oid-a");
        assertEquals("C=CN,CN=alice", item.get("subject").getAsString());
        assertEquals("RSA", item.get("algorithm").getAsString());
        String nonce = item.get("nonce").getAsString();
        KeyPair keyPair = rsaKeyPair();
        // The CSR subject does not matter: issued checks that the certificate carries the listed
        // subject instead.
        String p10 = p10("CN=anything", keyPair);
        // a nonce handed out before the last listing no longer counts
        assertEquals("无效的随机数", issue("oid-a", id, p10, early, now()).get("msg").getAsString());
        // A valid nonce with an unknown serialNumber gets the same invalid-nonce answer.
        assertEquals("无效的随机数", issue("oid-a", "nope", p10, nonce, now()).get("msg").getAsString());
        // A reqtime six minutes old is rejected as expired.
        assertEquals("请求过期请重新申请", issue("oid-a", id, p10, nonce,
                String.valueOf(System.currentTimeMillis() - 6 * 60 * 1000)).get("msg").getAsString());

        X509CertificateHolder cert = issued("oid-a", id, keyPair, item);
        // Issuing moves the application to status 1.
        assertEquals(1, applyService.selectApplyById(id).getStatus().intValue());
        // A repeat issue with the same nonce returns the certificate already issued.
        JsonObject again = issue("oid-a", id, p10, nonce, now());
        assertEquals(cert, LocalCa.readCertificate(again.get("data").getAsString()));
    }

    @Test
    public void renewAndRevoke() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        String id = register(UNIRA, "oid-b", "cert_alias", "cert_alias", "bob", "C", "C", "CN");
        audit(id);
        String cert = LocalCa.toBase64(issued("oid-b", id, keyPair, gencsr("oid-b")));

        // the first request opens a renewal application that waits for payment
        assertEquals("非法的证书更新请求！", json(renew(cert, "oid-a")).get("msg").getAsString());
        assertEquals("等待审核", json(renew(cert, "oid-b")).get("msg").getAsString());
        // The renewal is found as bob's application in the APPLY_DELAY state.
        Map<String, Object> query = new HashMap<>();
        query.put("userId", applyService.selectApplyById(id).getUserId());
        query.put("status", ApplyService.APPLY_DELAY);
        String renewal = applyService.selectApply(query).getId();
        // Paying the renewal with amount 0 is enough for the next renew call to issue.
        perform(post("/auditor/financial/" + renewal + "/payed").session(auditor()).param("amount", "0"), "已付款");
        JsonObject renewed = json(renew(cert, "oid-b"));
        assertEquals(0, renewed.get("ret").getAsInt());
        X509CertificateHolder old = LocalCa.readCertificate(cert);
        X509CertificateHolder fresh = LocalCa.readCertificate(renewed.get("data").getAsString());
        assertEquals(old.getSubject(), fresh.getSubject());
        // Same subject with a new serial: a fresh certificate, not the old one returned.
        assertNotEquals(old.getSerialNumber(), fresh.getSerialNumber());
        assertEquals(1, applyService.selectApplyById(renewal).getStatus().intValue());

        // The user's stored certificate becomes the renewed one, as PEM; after that, revoke
        // refuses the old certificate and accepts the fresh one.
        User user = userService.selectUserByOpenid("oid-b");
        user.setCertificate(CertUtil.toPemString(LocalCa.toBase64(fresh)));
        userService.updateByPrimaryKey(user);
        assertEquals("非法的证书注销请求！", json(revoke("oid-b", cert)).get("msg").getAsString());
        assertEquals(0, json(revoke("oid-b", LocalCa.toBase64(fresh))).get("ret").getAsInt());
        // Revocation moves the renewal application to status 14.
        assertEquals(14, applyService.selectApplyById(renewal).getStatus().intValue());
    }

    /** Issue on a template of each of the other CA services (UNIRA: above). */
    @Test
    public void issueOnEachCaService() throws Exception {
        String[] templates = {SHECA, CCA, FJCA};
        for (String template : templates) {
            String openid = "oid-" + template;
            // Fields sent in the order commonName then country; the listed subject is
            // CN=carol,C=CN.
            String id = register(template, openid, "commonName", "CN", "carol", "country", "C", "CN");
            audit(id);
            JsonObject item = gencsr(openid);
            assertEquals("CN=carol,C=CN", item.get("subject").getAsString());
            X509CertificateHolder cert = issued(openid, id, rsaKeyPair(), item);
            if (CCA.equals(template)) {
                // the seed CCA RA's validMonth is 12: valid for 12 months
                Calendar notAfter = Calendar.getInstance();
                // notBefore plus 12 calendar months must equal notAfter exactly, to the
                // millisecond.
                notAfter.setTime(cert.getNotBefore());
                notAfter.add(Calendar.MONTH, 12);
                assertEquals(notAfter.getTime(), cert.getNotAfter());
            }
        }
        // SHECA took an envelope serial (seed rows) and marked it used
        String envsn = applyService.selectApplys(Collections.singletonMap("templateId", templates[0])).get(0).getClientId();
        assertEquals(1, shecaEnvsnService.selectShecaEnvsn(envsn).getStatus().intValue());
    }

    @Test
    public void ccaSubjectCarriesTheMaskedTelephone() throws Exception {
        try (Connection c = dataSource.getConnection()) {
            // Sets cover_switch for CCA in the database directly; the connection closes at the end
            // of the try block.
            c.createStatement().executeUpdate("UPDATE template SET cover_switch = 1 WHERE id = '" + CCA + "'");
        }
        register(CCA, "oid-m", "commonName", "CN", "dave", "telephone", "TelephoneNumber", "13800000000");
        // 13800000000 shows as 138****0000, with the first three and last four digits kept and the
        // middle four masked; C=CN appears even though no country field was sent.
        assertEquals("CN=dave,TelephoneNumber=138****0000,C=CN", gencsr("oid-m").get("subject").getAsString());
    }

    /** Registers on the template through the user pages as a new user with the given openid. */
    private String register(String templateId, String openid, String... fields) throws Exception {
        // The openid is set after creation and saved, so the client calls, which only take an
        // openid, reach this user.
        User user = newUser(openid, 0);
        user.setOpenid(openid);
        userService.updateByPrimaryKey(user);
        MockHttpServletRequestBuilder request = post("/user/" + templateId + "/register/save").session(login(user))
                .param("yearLimit", "1");
        // fields come in triples: name (sent as both aoid and oidName), mask and value; a length
        // that is not a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 3) {
            request.param("oidType", "text").param("aoid", fields[i]).param("oidMask", fields[i + 1])
                    .param("oidName", fields[i]).param("oidValue", fields[i + 2]);
        }
        perform(request, "注册成功");
        List<Apply> applies = applyService.selectApplys(Collections.singletonMap("userId", user.getId()));
        // The user is new, so exactly one application must exist.
        assertEquals(1, applies.size());
        return applies.get(0).getId();
    }

    private void audit(String id) throws Exception {
        perform(post("/auditor/financial/" + id + "/payed").session(auditor()).param("amount", "0.01"), "已付款");
        perform(post("/auditor/data/" + id + "/audit").session(auditor()), "审核成功");
    }

    /** Issues the listed application for the key; the certificate has the listed subject and the key. */
    private X509CertificateHolder issued(String openid, String id, KeyPair keyPair, JsonObject item) throws Exception {
        // The nonce comes from the listing passed in, which must be the latest listing for the
        // openid, since a later /gencsr makes earlier nonces invalid.
        JsonObject answer = issue(openid, id, p10("CN=anything", keyPair), item.get("nonce").getAsString(), now());
        // On failure the whole answer becomes the assertion message.
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
        X509CertificateHolder cert = LocalCa.readCertificate(answer.get("data").getAsString());
        assertEquals(new X500Name(item.get("subject").getAsString()), cert.getSubject());
        // The certificate must carry the CSR's public key, compared in encoded form.
        assertArrayEquals(keyPair.getPublic().getEncoded(), cert.getSubjectPublicKeyInfo().getEncoded());
        return cert;
    }

    private MockHttpServletRequestBuilder renew(String cert, String openid) {
        return post("/renew").param("openid", openid).param("clientcert", cert).param("validity", "1");
    }

    private MockHttpServletRequestBuilder revoke(String openid, String cert) {
        return post("/revoke").param("openid", openid).param("clientcert", cert);
    }

    private MockHttpSession auditor() throws Exception {
        if (auditor == null) {
            auditor = login(newUser("auditor", 1));
        }
        return auditor;
    }

    private void perform(MockHttpServletRequestBuilder request, String text) throws Exception {
        mvc.perform(request).andExpect(content().string(containsString(text)));
    }

    /** The only application /gencsr lists for the openid. */
    private JsonObject gencsr(String openid) throws Exception {
        JsonObject answer = json(post("/gencsr").param("openid", openid));
        // Fails unless exactly one application is listed for the openid.
        assertEquals(1, answer.getAsJsonArray("data").size());
        return answer.getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private JsonObject issue(String openid, String id, String p10, String nonce, String reqtime) throws Exception {
        return json(post("/issue").param("openid", openid).param("serialNumber", id).param("p10", p10)
                .param("nonce", nonce).param("reqtime", reqtime));
    }

    private JsonObject json(MockHttpServletRequestBuilder request) throws Exception {
        // Decoded from the raw bytes as UTF-8 so the Chinese messages compare correctly whatever
        // charset the response states.
        return JsonParser.parseString(new String(mvc.perform(request).andReturn().getResponse()
                .getContentAsByteArray(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }
}
