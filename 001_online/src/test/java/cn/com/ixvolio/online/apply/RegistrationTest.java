/*
 * Drives certificate registration end to end through MockMvc: each test fetches a register page,
 * scrapes the page's inputs and values, rebuilds the form post with filled, and then checks the
 * reply text and the stored Apply rows. values reads the inputs from the HTML by regex, and copy
 * replays them onto a request. filled then adds one value per certificate field or own field,
 * taken from a map such as the one person builds. Templates and global parameters are changed
 * through the services before the pages are requested, so each page reflects that state.
 */
package cn.com.ixvolio.online.apply;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.service.TemplateService;

public class RegistrationTest extends WebTestBase {

    /**
     * Identity number that passes the real-name check in the anonymous test, where a different
     * number is refused; it is also the PNO of every registration here.
     */
    static final String GOOD_ID = "11010519491231002X";

    @Autowired
    private TemplateService templateService;

    /** The values of the inputs named n on the page, in order. */
    static List<String> values(String html, String n) {
        List<String> list = new ArrayList<String>();
        // Needs name before value, one space apart and in double quotes; inputs written any other
        // way are missed. n goes into the pattern unescaped, which works for the plain field names
        // used here. Example: name="aoid" value="x" gives x, and an empty value gives "".
        Matcher m = Pattern.compile("name=\"" + n + "\" value=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }

    /** The request with the page's values of the named inputs. */
    static MockHttpServletRequestBuilder copy(MockHttpServletRequestBuilder request, String html, String... names) {
        // A name may occur many times on the page; every value is added as a repeated parameter in
        // page order, so the server receives parallel lists.
        for (String n : names) {
            for (String v : values(html, n)) {
                request.param(n, v);
            }
        }
        return request;
    }

    /** The register page's form posted back, each field filled by its short name (cert) or name (own). */
    static MockHttpServletRequestBuilder filled(String html, String path, Map<String, String> fill) {
        // Posts to the page's own path plus /save for one year at 0.01; the certificate-field
        // columns (oidType to oidName) and own-field columns (type to regexp) are replayed from
        // the page.
        MockHttpServletRequestBuilder request = copy(post(path + "/save").param("yearLimit", "1").param("price", "0.01"),
                html, "oidType", "aoid", "oidMask", "oidName", "type", "name", "label", "regexp");
        // One oidValue per oidMask in the same order keeps every column list the same length; a
        // mask missing from fill sends "", e.g. masks CN then OU with person's map send the name
        // then "".
        for (String mask : values(html, "oidMask")) {
            request.param("oidValue", fill.getOrDefault(mask, ""));
        }
        // Own template fields are matched by name instead; in the anonymous test the img field
        // photo takes the upload reply this way.
        for (String name : values(html, "name")) {
            request.param("value", fill.getOrDefault(name, ""));
        }
        return request;
    }

    /**
     * CN and cert_alias both get the common name, so a template using either mask receives it; PNO
     * takes the identity number and C is fixed to CN.
     */
    static Map<String, String> person(String cn, String id) {
        Map<String, String> fill = new HashMap<String, String>();
        for (String[] kv : new String[][] {{"CN", cn}, {"cert_alias", cn}, {"PNO", id}, {"C", "CN"}}) {
            fill.put(kv[0], kv[1]);
        }
        return fill;
    }

    @Test
    public void templateListsShowTheActiveTemplatesWithIcons() throws Exception {
        // UNIRA is switched off (status 0) so it must vanish from the anonymous list, and CCA gets
        // a 40x20 PNG icon to compare byte for byte.
        Template unira = templateService.selectTemplate(UNIRA);
        unira.setStatus(0);
        templateService.updateTemplate(unira);
        Template cca = templateService.selectTemplate(CCA);
        cca.setIcon(TemplateAdminTest.png());
        templateService.updateTemplate(cca);

        mvc.perform(get("/anonymous/template/list")).andExpect(content().string(containsString("FJCA个人证书")))
                .andExpect(content().string(containsString("/anonymous/" + FJCA + "/register")))
                .andExpect(content().string(not(containsString("UNIRA个人证书"))));
        mvc.perform(get("/user/template/list").session(login(newUser("dan", 0))))
                .andExpect(content().string(containsString("/user/" + CCA + "/register")))
                .andExpect(content().string(containsString("/showImage/" + CCA)));
        assertArrayEquals(cca.getIcon(), mvc.perform(get("/showImage/" + CCA)).andReturn().getResponse()
                .getContentAsByteArray());
        // FJCA was given no icon here, so /showImage answers with the default logo file read from
        // the webapp folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/public/image/default-logo.jpg")),
                mvc.perform(get("/showImage/" + FJCA)).andReturn().getResponse().getContentAsByteArray());
    }

    @Test
    public void registerOnEachCaService() throws Exception {
        User alice = newUser("alice", 0);
        MockHttpSession user = login(alice);
        // Text expected on each template's register page, matched by index to seed.
        String[] firstField = {"证件号", "部门", "名称", "证件号"};
        String[] seed = {SHECA, UNIRA, CCA, FJCA};
        for (int i = 0; i < seed.length; i++) {
            String path = "/user/" + seed[i] + "/register";
            String html = mvc.perform(get(path).session(user)).andExpect(content().string(containsString(firstField[i])))
                    .andReturn().getResponse().getContentAsString();
            // Each pass uses a new CN (alice0 to alice3) with the same session and identity
            // number.
            mvc.perform(filled(html, path, person("alice" + i, GOOD_ID)).session(user))
                    .andExpect(content().string(containsString("注册成功")));
        }
        List<Apply> applies = applyService.selectApplys(Collections.singletonMap("userId", alice.getId()));
        // Four templates give four applications for alice; none was paid, and each is at status 3.
        assertEquals(seed.length, applies.size());
        for (Apply a : applies) {
            assertEquals(3, a.getStatus().intValue());
        }
    }

    /** Anonymous: a template with real-name check and a photo; automatic audit on payment. */
    @Test
    public void anonymousRegistersWithPhotoAndRealnameCheck() throws Exception {
        Template fjca = templateService.selectTemplate(FJCA);
        // Real-name check on and the field list replaced by a single image field named photo, so
        // the page must offer the anonymous upload URL.
        fjca.setRealname(1);
        fjca.setTemplate("[{\"type\":\"img\",\"name\":\"photo\",\"label\":\"照片\"}]");
        templateService.updateTemplate(fjca);
        // Auto-audit on payment only; reloaded into GlobalConfig after the parameter is written so
        // the registration below runs with it.
        setParam("automatic_audit", "{\"payEnable\":1,\"dataEnable\":0}");
        GlobalConfig.getInstance().loadAutoAuditConfig();

        String path = "/anonymous/" + FJCA + "/register";
        String html = mvc.perform(get(path)).andExpect(content().string(containsString("/anonymous/image/upload")))
                .andReturn().getResponse().getContentAsString();
        Map<String, String> fill = person("bob", "110105194912310021");
        // Same name with another identity number: the real-name check rejects it.
        mvc.perform(filled(html, path, fill)).andExpect(content().string(containsString("实名认证失败")));

        fill.put("PNO", GOOD_ID);
        // The upload's reply body is sent back as the photo field's value.
        fill.put("photo", mvc.perform(upload("/anonymous/image/upload", "photo", "me.png", TemplateAdminTest.png())
                .param("name", "photo")).andReturn().getResponse().getContentAsString());
        // Success answers with a redirect whose URL carries your_issueId, naming the new
        // application.
        String ok = mvc.perform(filled(html, path, fill)).andReturn().getResponse().getRedirectedUrl();
        mvc.perform(get(URI.create(ok))).andExpect(content().string(containsString("C=CN,CN=bob注册成功")));

        // Takes the word characters after your_issueId= out of the redirect URL.
        Apply apply = applyService.selectApplyById(ok.replaceFirst(".*your_issueId=(\\w+).*", "$1"));
        assertEquals(0, apply.getStatus().intValue());
        byte[] photo = mvc.perform(get("/image/" + apply.getUserPropertyList().get(0).getId())).andReturn()
                .getResponse().getContentAsByteArray();
        // The stored photo comes back 600 pixels wide though the upload was 40 wide, so the server
        // rescales it.
        assertEquals(600, ImageIO.read(new ByteArrayInputStream(photo)).getWidth());
    }

    /** The JSON registration names the required RA field left out. */
    @Test
    public void emptyRequiredFieldGetsItsPrompt() throws Exception {
        // itemList is empty, so the first required field of FJCA's RA, 名称, is reported as empty.
        mvc.perform(post("/anonymous/register").param("jsonString", "{\"templateId\":\"" + FJCA + "\",\"itemList\":[]}"))
                .andExpect(content().string(containsString("名称 不能为空！")));
    }
}
