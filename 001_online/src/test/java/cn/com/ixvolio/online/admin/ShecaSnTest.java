/*
 * Uploads text files of serial numbers to the admin import. It then issues a certificate for an
 * audited SHECA application through /api/v1/issue and checks which serial the issue took. The
 * list's used count goes from 1 to 2 across the issue, so exactly one serial is expected to be
 * consumed.
 */
package cn.com.ixvolio.online.admin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.service.ApplyService;

public class ShecaSnTest extends AdminWebBase {

    private String upload(String text) throws Exception {
        // The text is sent as UTF-8 bytes in a file part named dataFile with the name sn.txt.
        return page(upload("/admin/shecasn/import", "dataFile", "sn.txt", text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void importedSerialsAreListedAndTakenByTheShecaIssue() throws Exception {
        has(page(get("/admin/shecasn/add")), "dataFile");
        has(upload(""), "请选择密码信封序列号文件");
        // SN001 is written with a trailing *, and the list below then shows SN001 as used with a
        // used count of 1.
        has(upload("SN001*\nSN002\nSN003\n"), "密码信封序列号成功");
        // A file that repeats SN002 is refused as already existing.
        has(upload("SN002\nSN004\n"), "密码信封序列号已经存在");
        // pageSize=60 makes the page large enough to hold the imported rows next to the rows
        // already stored.
        has(page(get("/admin/shecasn/list?pageSize=60")), "已使用 1 个", "<td>SN001</td><td>已使用</td>",
                "<td>SN003</td><td>未使用</td>");

        // an audited application of the SHECA template, issued through the client interface
        Apply apply = new Apply();
        // A fixed 32-character id, so the issue request can name this application.
        apply.setId("c0000000000000000000000000000001");
        apply.setTemplateId(SHECA);
        apply.setStatus(ApplyService.APPLY_AUDITED);
        apply.setAlgorithm("RSA");
        User applicant = new User();
        applicant.setUsername("dave");
        apply.setApplicant(applicant);
        apply.setCertPropertyList(apply.getId(), Arrays.asList(property("cert_alias", "cert_alias", "dave", 1),
                property("commonName", "CN", "dave", 1), property("country", "C", "CN", 1)));
        // The application is inserted directly at the audited status with its cert properties,
        // without going through registration.
        applyService.insertApply(apply);
        // The request carries a nonce, the current time and a PKCS#10 request for CN=dave. Only
        // ret 0 in the reply is checked.
        mvc.perform(post("/api/v1/issue").param("applyId", apply.getId()).param("nonce", "n")
                .param("time", String.valueOf(System.currentTimeMillis()))
                .param("pkcs10", p10("CN=dave", rsaKeyPair()))).andExpect(content().string(containsString("\"ret\":0")));

        // the largest unused serial (above the seeded ENV00xx) is taken and marked used
        assertEquals("SN003", applyService.selectApplyById(apply.getId()).getClientId());
        has(page(get("/admin/shecasn/list?pageSize=60")), "<td>SN003</td><td>已使用</td>", "已使用 2 个");
    }
}
