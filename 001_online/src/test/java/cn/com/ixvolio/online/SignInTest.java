/*
 * Drives the sign-in flows end to end through MockMvc: first-administrator setup by certificate,
 * certificate login through /mgr/login and /mgr/check, the /login callback of the sign-in
 * platform, password registration and the access-denied redirects. The certificate flows share one
 * pattern. Each fetches a challenge in a session, signs it with the test key, and posts the
 * certificate and signature. The account id that the answer names is then posted to
 * /j_spring_security_check in that same session. Helpers at the end store users with a certificate
 * and pull the account id or the error prompt out of the returned HTML.
 */
package cn.com.ixvolio.online;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.security.KeyPair;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cn.com.ixvolio.online.entity.User;

public class SignInTest extends WebTestBase {

    /**
     * Captures the hidden accountId value from the login form. The two spaces before type must
     * match the page markup exactly, or accountId() falls back to returning the whole page.
     */
    private static final Pattern ACCOUNT_ID = Pattern.compile("name='accountId'  type='hidden' value='([^']*)'");

    @Test
    public void firstAdministratorIsInitializedByCertificate() throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/init").session(session)).andExpect(content().string(containsString("action=\"/initialize\"")));
        // The challenge is fetched in the same session that the following /initialize posts reuse.
        String challenge = mvc.perform(get("/random/number").session(session)).andReturn().getResponse()
                .getContentAsString().trim();
        KeyPair keys = rsaKeyPair();
        String cert = certificate("CN=First Admin,O=Test", keys);

        // Signing "x" + challenge makes the signature cover the wrong text, so the endpoint
        // answers -1. The correct signature that follows answers 1.
        mvc.perform(post("/initialize").session(session).param("signature", sign("x" + challenge, keys.getPrivate()))
                .param("certValue", cert).param("openid", "")).andExpect(content().string("-1"));
        mvc.perform(post("/initialize").session(session).param("signature", sign(challenge, keys.getPrivate()))
                .param("certValue", cert).param("openid", "")).andExpect(content().string("1"));

        // The user is found by the certificate's CN, and role 3 marks an administrator.
        User admin = userService.selectUserByUsername("First Admin");
        assertEquals(Integer.valueOf(3), admin.getRole());
        // With an administrator stored, /init no longer shows the form but redirects to /index,
        // even for a request without the session.
        mvc.perform(get("/init")).andExpect(redirectedUrl("/index"));
        // once an administrator exists, /initialize takes no further certificate
        KeyPair second = rsaKeyPair();
        mvc.perform(post("/initialize").session(session).param("signature", sign(challenge, second.getPrivate()))
                .param("certValue", certificate("CN=Second Admin", second)).param("openid", ""))
                .andExpect(content().string("-1"));
    }

    @Test
    public void certificateLoginLandsAdminAndAuditor() throws Exception {
        KeyPair keys = rsaKeyPair();
        String cert = certificate("CN=admin", keys);
        // certUser stores the certificate on the account so /mgr/check can match the presented
        // certificate to it. An admin then lands on the user list.
        User admin = certUser("admin", 3, 0, cert);
        MockHttpSession session = certLogin(admin.getId(), cert, keys);
        mvc.perform(post("/j_spring_security_check").session(session).param("accountId", admin.getId()))
                .andExpect(redirectedUrl("http://localhost:80/admin/user/list"));
        mvc.perform(get("/admin/user/list").session(session)).andExpect(content().string(containsString("<h2>注册用户</h2>")));

        KeyPair auditorKeys = rsaKeyPair();
        String auditorCert = certificate("CN=auditor", auditorKeys);
        User auditor = certUser("auditor", 1, 0, auditorCert);
        // The auditor's group is created before login with authority "2" (financial audit) and "1"
        // (data), and the test expects the financial-audit list as landing page.
        joinGroup(auditor, "[\"2\",\"1\"]");
        session = certLogin(auditor.getId(), auditorCert, auditorKeys);
        mvc.perform(post("/j_spring_security_check").session(session).param("accountId", auditor.getId()))
                .andExpect(redirectedUrl("http://localhost:80/auditor/financial/list"));
        mvc.perform(get("/auditor/financial/list").session(session)).andExpect(content().string(containsString("财务审核")));
    }

    @Test
    public void certificateLoginRefusesUnknownDisabledAndBadSignature() throws Exception {
        KeyPair keys = rsaKeyPair();
        String unknown = certificate("CN=nobody", keys);
        String disabled = certificate("CN=disabled", keys);
        String known = certificate("CN=known", keys);
        // Status 800 is expected to yield the disabled prompt, and status 0 a usable account.
        certUser("disabled", 0, 800, disabled);
        certUser("known", 0, 0, known);
        // All three certificates use one key pair. The first two differ only by lookup result and
        // status, and the third fails only because its signature covers the challenge plus "0".
        assertEquals("您使用的账号不存在，请输入有效账号！", checkPrompt(unknown, keys, true));
        assertEquals("您的账号已经禁用！", checkPrompt(disabled, keys, true));
        assertEquals("签名验签失败!", checkPrompt(known, keys, false));
    }

    @Test
    public void signInPlatformLoginCreatesThenFindsTheUser() throws Exception {
        // /login answers with a redirect to a callback URL. Following it renders the form whose
        // hidden accountId names a user created on that first visit with role 0.
        String callback = mvc.perform(get("/login").param("account", "alice")).andReturn().getResponse()
                .getRedirectedUrl();
        assertNotNull(callback);
        String accountId = accountId(mvc.perform(get(callback)).andReturn().getResponse().getContentAsString());
        User user = userService.selectUserByAccountId(accountId);
        assertEquals("alice", user.getUsername());
        assertEquals(Integer.valueOf(0), user.getRole());
        login(user, "/user/list");

        // A second round trip for the same account must yield the same accountId, which shows the
        // existing user is found again.
        callback = mvc.perform(get("/login").param("account", "alice")).andReturn().getResponse().getRedirectedUrl();
        assertEquals(accountId, accountId(mvc.perform(get(callback)).andReturn().getResponse().getContentAsString()));
    }

    @Test
    public void registerStoresSaltedPasswordHashAndRefusesExistingName() throws Exception {
        mvc.perform(post("/account/register/save").param("username", "bob").param("password", "secret")
                .param("password2", "secret"));
        // BCrypt matches() checks the plain password against the stored hash whatever salt it
        // holds.
        assertTrue(new BCryptPasswordEncoder().matches("secret", userService.selectUserByUsername("bob").getPassword()));

        // The second registration omits password2. It is still expected to get the existing-name
        // message and the registration form again.
        mvc.perform(post("/account/register/save").param("username", "bob").param("password", "other"))
                .andExpect(content().string(containsString("账号已存在！请重新输入账号")))
                .andExpect(content().string(containsString("action=\"/account/register/save\"")));
    }

    @Test
    public void deniedPagesSendUserToDeniedPageAndAdminToAdminIndex() throws Exception {
        // An ordinary user asking for an admin page is redirected to /access/denied with the path
        // segment, which the denied page echoes in full-width parentheses.
        MockHttpSession user = login(newUser("carol", 0));
        mvc.perform(get("/admin/user/list").session(user)).andExpect(redirectedUrl("/access/denied?path=admin"));
        mvc.perform(get("/access/denied").param("path", "admin").session(user))
                .andExpect(content().string(containsString("（admin）")));

        MockHttpSession admin = login(newUser("root", 3));
        // An admin asking for an auditor page is sent to the admin index, not to the denied page.
        mvc.perform(get("/auditor/data/list").session(admin)).andExpect(redirectedUrl("/admin/index"));
        mvc.perform(get("/admin/index").session(admin)).andExpect(content().string(containsString("系统管理")));
    }

    /**
     * newUser always inserts status 0 and no certificate, so both are set afterwards and written
     * back with updateByPrimaryKey.
     */
    private User certUser(String name, int role, int status, String cert) {
        User user = newUser(name, role);
        user.setStatus(status);
        user.setCertificate(cert);
        userService.updateByPrimaryKey(user);
        return user;
    }

    /** /mgr/login then /mgr/check with a good signature: the form names the account; returns the session. */
    private MockHttpSession certLogin(String accountId, String cert, KeyPair keys) throws Exception {
        MockHttpSession session = new MockHttpSession();
        String form = check(session, cert, keys, true);
        assertEquals(accountId, accountId(form));
        // The form is the assertion message, so a failure prints the page.
        assertTrue(form, form.contains("action='/j_spring_security_check'"));
        return session;
    }

    private String checkPrompt(String cert, KeyPair keys, boolean goodSignature) throws Exception {
        String text = check(new MockHttpSession(), cert, keys, goodSignature);
        // Takes the text after the error label up to the closing </p>. Without such a paragraph
        // the whole page is returned, so the assertEquals failure shows it.
        Matcher m = Pattern.compile("错误：([^<]*)</p>").matcher(text);
        return m.find() ? m.group(1) : text;
    }

    /** The page /mgr/check answers for the certificate, signed over the challenge that /mgr/login shows (or not). */
    private String check(MockHttpSession session, String cert, KeyPair keys, boolean goodSignature) throws Exception {
        String page = mvc.perform(get("/mgr/login").session(session)).andReturn().getResponse().getContentAsString();
        // /mgr/login leaves the challenge in the session attribute challengeCode, and the page
        // must also show it.
        String challenge = (String) session.getAttribute("challengeCode");
        assertTrue(page.contains(challenge));
        // A bad signature is made by signing challenge + "0", a text one character longer than the
        // challenge.
        return mvc.perform(post("/mgr/check").session(session).param("certValue", cert)
                .param("signature", sign(goodSignature ? challenge : challenge + "0", keys.getPrivate())))
                .andReturn().getResponse().getContentAsString();
    }

    private static String accountId(String form) {
        Matcher m = ACCOUNT_ID.matcher(form);
        // Without the hidden field, the whole form is returned so that any comparison failure
        // shows the page.
        return m.find() ? m.group(1) : form;
    }
}
