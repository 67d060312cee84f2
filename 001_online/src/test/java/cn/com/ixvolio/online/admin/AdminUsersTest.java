/*
 * Covers the admin user pages as the admin that AdminWebBase logs in. The tests cover paging and
 * name filtering of the user list and one user's own applications. They also cover promoting a
 * user to administrator by signed certificate, then disabling and cancelling the grant, the
 * /admin/initialize endpoint, and filtering the operation list by template and status.
 * Applications are seeded with store(), and status 1 is expected to show as issued.
 */
package cn.com.ixvolio.online.admin;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.security.KeyPair;
import java.util.Collections;

import org.junit.Test;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.online.entity.User;

public class AdminUsersTest extends AdminWebBase {

    @Test
    public void userListPagesFiltersAndShowsTheUsersApplications() throws Exception {
        User alice = newUser("alice", 0);
        User bob = newUser("bob", 0);
        newUser("carol", 0);
        // Four users exist, the admin plus three, yet the total shown is 3, so the list leaves out
        // the admin. pageSize=2 then gives two pages.
        String first = page(get("/admin/user/list?pageSize=2"));
        has(first, "共3条 1/2页", "alice", "bob");
        lacks(first, "carol", "<td>admin</td>");
        has(page(get("/admin/user/list?pageSize=2&pageNumber=2")), "carol");
        // "ob" occurs only in bob, so the name filter keeps one row.
        String named = page(get("/admin/user/list?name=ob"));
        has(named, "共1条");
        lacks(named, "alice");

        store(UNIRA, alice.getId(), 1, "alice", null);
        store(CCA, bob.getId(), 0, "bob", null);
        String applies = page(get("/admin/user/" + alice.getId() + "/list"));
        has(applies, "共1条", "UNIRA个人证书", "<td>已签发</td>");
        lacks(applies, "CCA个人证书");
    }

    @Test
    public void adminsArePromotedWithTheirSignedCertificateCancelledAndDisabled() throws Exception {
        KeyPair keys = rsaKeyPair();
        String cert = certificate("CN=dave", keys);
        User dave = newUser("dave", 0);
        // The stored certificate is PEM while certValue is posted as bare Base64, and the
        // promotion still succeeds, so the two are not compared as raw text.
        dave.setCertificate(CertificateConverter.toPEMString(cert));
        userService.updateByPrimaryKey(dave);

        String challenge = page(get("/random/number")).trim();
        KeyPair otherKeys = rsaKeyPair();
        // A certificate with the same CN but a different key, signed with that key, is refused as
        // not matching the user's certificate.
        has(page(post("/admin/admin/" + dave.getId() + "/new").param("signature", sign(challenge, otherKeys.getPrivate()))
                .param("certValue", certificate("CN=dave", otherKeys))), "登录证书与管理员证书不一致");
        has(page(post("/admin/admin/" + dave.getId() + "/new").param("signature", sign(challenge, keys.getPrivate()))
                .param("certValue", cert)), "管理员设置成功");
        has(page(get("/admin/admin/list")), "dave", "/admin/admin/" + dave.getId() + "/enabled?status=800");

        // Status 800 disables the grant, and the list then offers status=0 to enable it again.
        has(page(get("/admin/admin/" + dave.getId() + "/enabled?status=800")), "管理员证书已经禁用");
        has(page(get("/admin/admin/list")), "<td>禁用</td>", "/admin/admin/" + dave.getId() + "/enabled?status=0");
        // Cancelling the logged-in admin's own grant is refused. Cancelling dave's succeeds and
        // resets his role to 0.
        has(page(get("/admin/admin/" + admin.getId() + "/cancel")), "不能取消当前证书管理员权限");
        has(page(get("/admin/admin/" + dave.getId() + "/cancel")), "已经成功取消授权");
        assertEquals(0, (int) userService.selectUserByAccountId(dave.getId()).getRole());
    }

    @Test
    public void initializeAddsAnAdminForASignedNewCertificateOnce() throws Exception {
        KeyPair keys = rsaKeyPair();
        String cert = certificate("CN=erin", keys);
        String signature = sign(page(get("/random/number")).trim(), keys.getPrivate());
        // The same signature and certificate are posted twice. The first post answers 1, the
        // second -1, and the count of 2 role-3 users is the session admin plus erin.
        assertEquals("1", page(post("/admin/initialize").param("signature", signature).param("certValue", cert)));
        assertEquals("-1", page(post("/admin/initialize").param("signature", signature).param("certValue", cert)));
        assertEquals(2, userService.countUsers(Collections.singletonMap("role", 3)));
    }

    @Test
    public void operListFiltersApplicationsByTemplateAndStatus() throws Exception {
        User alice = newUser("alice", 0);
        store(UNIRA, alice.getId(), 1, "alice", null);
        store(CCA, alice.getId(), 0, "alice", null);
        // Both applications belong to alice. The template filter and status=1 each leave only one
        // of them.
        has(page(get("/admin/oper/list")), "共2条", "UNIRA个人证书", "CCA个人证书");
        String byTemplate = page(get("/admin/template/cert/list?templateId=" + CCA));
        has(byTemplate, "共1条", "action=\"/admin/template/cert/list\"");
        lacks(byTemplate, "<td>已签发</td>");
        has(page(get("/admin/oper/list?status=1")), "共1条", "<td>已签发</td>");
    }
}
