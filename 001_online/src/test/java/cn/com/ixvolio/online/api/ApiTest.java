/*
 * Calls the /api/v1 endpoints with form parameters and decodes each JSON reply into a map with
 * Gson, then checks the ret code and the reply fields. issued chains register and issue after
 * switching automatic audit on; the renew and revoke tests start from the certificate it returns.
 * vcode requests an SMS code and reads back what StandInServer recorded, so register calls can
 * pass the code check.
 */
package cn.com.ixvolio.online.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.Gson;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.service.ApplyService;
import standin.StandInServer;

public class ApiTest extends WebTestBase {

    /**
     * The subject that certificates are requested for, and the text the registered subject must
     * contain.
     */
    private static final String SUBJECT = "CN=Zhang San";
    /**
     * The applyInfo JSON: three fields, each given as name, short name and value. Its telephone is
     * the one vcode sends codes to.
     */
    private static final String INFO = "[{\"name\":\"commonName\",\"shortName\":\"CN\",\"value\":\"Zhang San\"},"
            + "{\"name\":\"paperNo\",\"shortName\":\"PNO\",\"value\":\"350100199001011234\"},"
            + "{\"name\":\"telephone\",\"shortName\":\"TelephoneNumber\",\"value\":\"13800000000\"}]";

    @Test
    public void getTemplateGivesTheFieldsOfTheCaService() throws Exception {
        Map<String, Object> reply = call("/get/template", "templateId", SHECA);
        assertEquals(0, ret(reply));
        // Gson decodes the JSON array into a list of maps, hence the unchecked cast.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) reply.get("template");
        assertEquals(14, fields.size());
        assertEquals("cert_alias", fields.get(0).get("shortName"));
        assertEquals("PNO", fields.get(13).get("shortName"));
    }

    @Test
    public void getVCodeSendsACodeThroughTheStandIn() throws Exception {
        assertEquals(0, ret(call("/get/vcode", "telephone", "13900000000")));
        assertNotNull(StandInServer.lastCode("13900000000"));
    }

    @Test
    public void registerWithoutTemplateIdUsesTheDefaultTemplate() throws Exception {
        // a person's application needs the SMS code sent to its telephone
        assertEquals("vcode is invalid", call("/register", "applyInfo", INFO).get("msg"));
        // Together, the subject and extensions in the reply show the applyInfo values were used,
        // with the PNO value appearing in the extensions.
        Map<String, Object> reply = call("/register", "applyInfo", INFO, "descr", "api", "vcode", vcode());
        assertEquals(0, ret(reply));
        assertTrue((String) reply.get("subject"), ((String) reply.get("subject")).contains(SUBJECT));
        assertTrue(((String) reply.get("extensions")).contains("350100199001011234"));
        Apply apply = applyService.selectApplyById((String) reply.get("applyId"));
        // No templateId was sent, yet the stored application carries the SHECA template.
        assertEquals(SHECA, apply.getTemplateId());
        assertEquals(ApplyService.APPLY_PAY, apply.getStatus());
    }

    @Test
    public void issueGivesTheSignCertOfAnAuditedApply() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        String signCert = issued(keyPair);
        // The public key inside the returned PEM must equal the key pair's public key.
        assertEquals(keyPair.getPublic(), CertificateConverter.fromBase64(CertUtil.pemToBase64String(signCert)).getPublicKey());
    }

    @Test
    public void renewGivesANewCertificate() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        String signCert = issued(keyPair);
        // The renewal request is signed with the same key pair, so only the serial is expected to
        // differ.
        Map<String, Object> reply = call("/renew", "clientcert", signCert, "pkcs10", p10(SUBJECT, keyPair));
        assertEquals(reply.toString(), 0, ret(reply));
        assertNotEquals(serial(signCert), serial((String) reply.get("signCert")));
    }

    @Test
    public void revokeMarksTheApplyRevoked() throws Exception {
        String signCert = issued(rsaKeyPair());
        assertEquals(0, ret(call("/revoke", "clientcert", signCert)));
        Map<String, Object> query = new HashMap<String, Object>();
        // The apply lookup is given the serial as BigInteger's decimal string.
        query.put("serialNumber", serial(signCert).toString());
        assertEquals(Integer.valueOf(14), applyService.selectApply(query).getStatus());
    }

    @Test
    public void errorReplies() throws Exception {
        // A blank templateId here, and a missing PNO field below, both give 11000. An unknown
        // templateId gives 11001.
        assertEquals(11000, ret(call("/get/template", "templateId", "")));
        assertEquals(11001, ret(call("/register", "templateId", "nope", "applyInfo", INFO)));
        // Renaming the PNO short name to X removes a required field, and the message names PNO.
        Map<String, Object> reply = call("/register", "applyInfo", INFO.replace("PNO", "X"));
        assertEquals(11000, ret(reply));
        assertEquals("PNO must not be null or blank.", reply.get("msg"));
        // A missing applyId and an unknown applyId both give 11010. A time of 0 gives 11004.
        assertEquals(11010, ret(call("/issue", "pkcs10", "x", "nonce", "1", "time", now())));
        assertEquals(11010, ret(call("/issue", "applyId", "nope", "pkcs10", "x", "nonce", "1", "time", now())));
        assertEquals(11004, ret(call("/issue", "applyId", "x", "pkcs10", "x", "nonce", "1", "time", "0")));
        // registered but neither paid nor audited
        String applyId = (String) call("/register", "applyInfo", INFO, "vcode", vcode()).get("applyId");
        assertEquals(11005, ret(call("/issue", "applyId", applyId, "pkcs10", "x", "nonce", "1", "time", now())));
        // A certificate made in the test and never issued through the API is answered with -1.
        assertEquals(-1, ret(call("/revoke", "clientcert", certificate(SUBJECT, rsaKeyPair()))));
    }

    /** Registers with automatic audit on (as the admin settings allow) and issues; returns signCert. */
    private String issued(KeyPair keyPair) throws Exception {
        // The parameter is stored first, and then loadAutoAuditConfig is called so the
        // GlobalConfig singleton holds it before register runs.
        setParam("automatic_audit", "{\"payEnable\":1,\"dataEnable\":1}");
        GlobalConfig.getInstance().loadAutoAuditConfig();
        String applyId = (String) call("/register", "applyInfo", INFO, "vcode", vcode()).get("applyId");
        // issue is sent nonce 1 and the current time; errorReplies shows that a time of 0 is
        // refused.
        Map<String, Object> reply = call("/issue", "applyId", applyId, "pkcs10", p10(SUBJECT, keyPair),
                "nonce", "1", "time", now());
        assertEquals(reply.toString(), 0, ret(reply));
        return (String) reply.get("signCert");
    }

    /** The SMS code the stand-in sent to INFO's telephone. */
    private String vcode() throws Exception {
        // Requests a fresh code for INFO's telephone, so each register call uses the latest code.
        call("/get/vcode", "telephone", "13800000000");
        return StandInServer.lastCode("13800000000");
    }

    private Map<String, Object> call(String path, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post("/api/v1" + path);
        // params must come in name and value pairs. An odd length would throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // Gson turns JSON numbers into Double in a raw Map, which is why ret reads through Number.
        return new Gson().fromJson(mvc.perform(request).andReturn().getResponse().getContentAsString(), Map.class);
    }

    private static int ret(Map<String, Object> reply) {
        return ((Number) reply.get("ret")).intValue();
    }

    private static BigInteger serial(String cert) throws Exception {
        // Strips the PEM to base64 and parses it. The serial is returned as a BigInteger so large
        // serials compare exactly.
        return CertificateConverter.fromBase64(CertUtil.pemToBase64String(cert)).getSerialNumber();
    }
}
