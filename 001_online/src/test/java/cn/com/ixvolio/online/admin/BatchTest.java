package cn.com.ixvolio.online.admin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

import cn.com.ixvolio.online.WebTestBase;

public class BatchTest extends WebTestBase {

    private static final String[] KEYS = {"username", "password", "cert_alias", "commonName", "country", "province",
            "locality", "orgName", "orgUnitName", "email", "address", "postalCode", "telephone", "fax", "paperType",
            "paperNo"};

    /** The sheet the template export lays out: A1 comment = template id, row 1 comments = keys. */
    private static byte[] workbook(String[]... people) throws Exception {
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("data");
        comment(sheet, sheet.createRow(0).createCell(0), SHECA);
        Row header = sheet.createRow(1);
        for (int i = 0; i < KEYS.length; i++) {
            comment(sheet, header.createCell(i), KEYS[i]);
        }
        for (int r = 0; r < people.length; r++) {
            Row row = sheet.createRow(r + 2);
            for (int i = 0; i < people[r].length; i++) {
                if (people[r][i] != null) {
                    row.createCell(i).setCellValue(people[r][i]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    private static void comment(Sheet sheet, Cell cell, String text) {
        cell.setCellValue(text);
        cell.setCellComment(sheet.createDrawingPatriarch().createCellComment(
                new XSSFClientAnchor(0, 0, 0, 0, 4, 2 + cell.getColumnIndex(), 8, 5 + cell.getColumnIndex())));
        cell.getCellComment().setString(new XSSFRichTextString(text));
    }

    private static String[] person(String name, String password) {
        return new String[] {name, password, name, name, "CN", "上海", "上海", "组织", "部门", name + "@example.com",
                "路1号", "200000", "13800000000", "", "身份证", "310000000000000000"};
    }

    /**
     * A multipart post of one file part "dataFile", resolved by the application's own multipart resolver
     * (a MockMultipartHttpServletRequest would reach the controller wrapped by the security filter).
     */
    private ResultActions upload(MockHttpSession session, String name, byte[] data) throws Exception {
        return mvc.perform(upload("/admin/batch/process", "dataFile", name, data).session(session));
    }

    @Test
    public void batchImportRegistersPeopleAndReportsRefusedRows() throws Exception {
        MockHttpSession admin = login(newUser("admin", 3));
        mvc.perform(get("/admin/batch/init").session(admin)).andExpect(redirectedUrl("/admin/platform/setup"));
        mvc.perform(post("/admin/platform/save").session(admin).param("enable", "1")
                .param("url", "http://127.0.0.1:" + PORT).param("privateKey", "key").param("certificate", "cert"));
        mvc.perform(get("/admin/batch/init").session(admin))
                .andExpect(content().string(containsString("平台：http://127.0.0.1:" + PORT)));

        upload(admin, "a.xlsx", new byte[0]).andExpect(content().string(containsString("请选择导入文件")));
        upload(admin, "a.xls", new byte[] {1}).andExpect(content().string(containsString("请选择.xlsx文件")));

        String[] noName = person("carol", "pw");
        noName[3] = null;
        String page = upload(admin, "people.xlsx", workbook(person("alice", ""), person("bob", "secret"),
                person("alice", "again"), noName)).andExpect(content().string(containsString("导入执行完成")))
                .andReturn().getResponse().getContentAsString();

        // alice and bob are registered on the platform and their applications stored
        assertNotNull(userService.selectUserByUsername("bob").getOpenid());
        assertEquals("secret", userService.selectUserByUsername("bob").getPassword());
        try (Connection c = dataSource.getConnection(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT count(*), min(subject), max(status) FROM apply WHERE template_id = '" + SHECA + "'")) {
            rs.next();
            assertEquals(2, rs.getInt(1));
            assertEquals("C=CN,CN=alice", rs.getString(2));
            assertEquals(3, rs.getInt(3));
        }
        // the second alice (refused by the platform) and carol (a cell missing) come back in the error file
        String link = page.replaceAll("(?s).*href=\"(/tmp/errList_[0-9a-f]+\\.xlsx)\\?.*", "$1");
        File file = new File(wac.getServletContext().getRealPath(link));
        try (Workbook errors = WorkbookFactory.create(file)) {
            Sheet sheet = errors.getSheetAt(0);
            assertEquals("carol", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("alice", sheet.getRow(3).getCell(0).getStringCellValue());
            assertEquals("username already exists", sheet.getRow(3).getCell(KEYS.length).getStringCellValue());
        } finally {
            file.delete();
            file.getParentFile().delete();
        }
    }
}
