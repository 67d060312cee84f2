package cn.com.ixvolio.online;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import javax.servlet.Filter;
import javax.sql.DataSource;

import org.junit.Before;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPart;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.UserService;
import standin.LocalCa;
import standin.StandInServer;

/**
 * Boots the project's own XML configuration (root, security, MVC) over MockMvc against the
 * PostgreSQL database of jdbc.properties, which is reset to schema.sql + data.sql before each test.
 * The stand-in HTTP server runs in-process on standin.port (default 8091, as the seed rows say).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
    @ContextConfiguration(locations = {"classpath:spring/applicationContext.xml", "classpath:spring/security.xml"}),
    @ContextConfiguration(locations = "file:src/main/webapp/WEB-INF/spring-mvc.xml")})
public abstract class WebTestBase {

    protected static final String PORT = System.getProperty("standin.port", "8091");
    /** The seed templates of the SHECA, UNIRA, CCA and FJCA services. */
    protected static final String SHECA = "d9b57a6c37a1488e84676c79d93ab97b", UNIRA = "b0000000000000000000000000000001",
            CCA = "b0000000000000000000000000000003", FJCA = "b0000000000000000000000000000004";

    @Autowired
    protected WebApplicationContext wac;
    @Autowired
    protected DataSource dataSource;
    @Autowired
    protected UserService userService;
    @Autowired
    protected ApplyService applyService;
    @Autowired
    private Filter springSecurityFilterChain;

    protected MockMvc mvc;

    @Before
    public void resetDatabaseAndMvc() throws Exception {
        StandInServer.start(Integer.parseInt(PORT));
        try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
            s.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
            s.execute(sql("schema.sql"));
            s.execute(sql("data.sql"));
            if (!"8091".equals(PORT)) {
                s.execute("UPDATE param SET value = replace(value, '127.0.0.1:8091', '127.0.0.1:" + PORT + "');"
                        + "UPDATE ra SET config = replace(config, '127.0.0.1:8091', '127.0.0.1:" + PORT + "')");
            }
        }
        GlobalConfig config = GlobalConfig.getInstance();
        config.loadAdminList();
        config.loadPortalSetup();
        config.loadDelayConfig();
        config.loadPayType();
        config.loadAutoAuditConfig();
        config.loadRealnameConfig();
        config.setSparkConfig();
        config.setAlipayConfig();
        mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(springSecurityFilterChain).build();
    }

    private static String sql(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/resources/sql", name)), StandardCharsets.UTF_8);
    }

    /** Sets the value of a settings row (table param); the caller reloads it into GlobalConfig. */
    protected void setParam(String id, String value) {
        new JdbcTemplate(dataSource).update("UPDATE param SET value = ? WHERE id = ?", value, id);
    }

    /** Stores a user with the given role (0 user, 1 auditor, 3 admin). */
    protected User newUser(String username, int role) {
        User user = new User();
        user.setId(UUIDTools.generatorUUID());
        user.setUsername(username);
        user.setRole(role);
        user.setStatus(0);
        userService.insertUser(user);
        return user;
    }

    /** Stores an application of the template: subject C=CN,CN=alias, phone 13800000000, 1 year at 0.01. */
    protected Apply store(String templateId, String userId, int status, String alias, String certificate) {
        Apply apply = new Apply();
        apply.setId(UUIDTools.generatorUUID());
        apply.setUserId(userId);
        apply.setStatus(status);
        apply.setTemplateId(templateId);
        apply.setYearLimit(1);
        apply.setPrice(0.01);
        apply.setCertificate(certificate);
        RegProperty certAlias = property("cert_alias", "cert_alias", alias, 1);
        RegProperty phone = property("phone", "phone", "13800000000", 0);
        certAlias.setApplyId(apply.getId());
        phone.setApplyId(apply.getId());
        apply.setCertPropertyList(Collections.singletonList(certAlias));
        apply.setUserPropertyList(Collections.singletonList(phone));
        applyService.insertApply(apply);
        return applyService.selectApplyById(apply.getId());
    }

    /** A text field of an application, labelled by its name (flag 1: in the certificate, 0: the applicant's). */
    protected static RegProperty property(String name, String shortName, String value, int flag) {
        RegProperty property = new RegProperty();
        property.setName(name);
        property.setShortName(shortName);
        property.setType("text");
        property.setLabel(name);
        property.setValue(value);
        property.setFlag(flag);
        return property;
    }

    /** Puts the user in a new group with the menu entries (authority JSON list: "1" data, "2" financial audit). */
    protected void joinGroup(User user, String authority) {
        String group = UUIDTools.generatorUUID();
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("INSERT INTO t_group(id, name, authority) VALUES (?, 'g', ?)", group, authority);
        jdbc.update("INSERT INTO user_group_mapping(user_id, group_id) VALUES (?, ?)", user.getId(), group);
    }

    /** Logs the account in the way the pages do: its id posted to /j_spring_security_check. */
    protected MockHttpSession login(User user) throws Exception {
        return login(user, result -> { });
    }

    /** login(user), checking the page (path) the account lands on. */
    protected MockHttpSession login(User user, String landing) throws Exception {
        return login(user, redirectedUrl("http://localhost:80" + landing));
    }

    private MockHttpSession login(User user, ResultMatcher landing) throws Exception {
        MockHttpSession session = (MockHttpSession) mvc.perform(post("/j_spring_security_check")
                .param("accountId", user.getId())).andExpect(landing).andReturn().getRequest().getSession();
        assertNotNull(session.getAttribute("SPRING_SECURITY_CONTEXT"));
        return session;
    }

    protected static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    protected static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate (bare Base64) for the subject DN and key, issued by the local test CA. */
    protected static String certificate(String subject, KeyPair keyPair) throws Exception {
        long now = System.currentTimeMillis();
        return certificate(subject, keyPair, new Date(now - 60000L), new Date(now + 365L * 24 * 3600 * 1000));
    }

    protected static String certificate(String subject, KeyPair keyPair, Date notBefore, Date notAfter) throws Exception {
        return LocalCa.toBase64(LocalCa.issue(new X500Name(subject),
                SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()), LocalCa.SIGN, notBefore, notAfter));
    }

    /** SHA1withRSA signature over the text, Base64, as the sign-in pages send it. */
    protected static String sign(String text, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** A PKCS#10 request (Base64 DER) for the subject DN and key. */
    protected static String p10(String subject, KeyPair keyPair) throws Exception {
        return Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(new X500Name(subject),
                keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()))
                .getEncoded());
    }

    /**
     * A multipart/form-data post with one file part, resolved by the application's own multipart
     * resolver behind the security filters, as in the container.
     */
    protected static MockHttpServletRequestBuilder upload(String url, String part, String filename, byte[] data) {
        return post(url).contentType(MediaType.MULTIPART_FORM_DATA).with(request -> {
            request.addPart(new MockPart(part, filename, data) {
                @Override
                public void delete() { // the resolver's clean-up; nothing on disk here
                }
            });
            return request;
        });
    }
}
