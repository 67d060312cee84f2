/*
 * Builds an .xlsx sheet in memory in the layout that the template export uses and uploads it to
 * the admin batch import. First it saves platform settings, because until then /admin/batch/init
 * redirects to the platform setup page. It then checks the registered people through UserService
 * and a direct count on the apply table. Finally it downloads the error workbook that the result
 * page links to and compares it with the file written under the web root. workbook, comment and
 * person produce the upload bytes, and upload posts them as the dataFile part.
 */
package cn.com.ixvolio.online.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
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
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class BatchTest extends AdminWebBase {

    /**
     * Column order of the sheet: entry i of each person array fills column i, so person must
     * return its values in this order. The error file puts its reason in column KEYS.length, just
     * past paperNo.
     */
    private static final String[] KEYS = {"username", "password", "cert_alias", "commonName", "country", "province",
            "locality", "orgName", "orgUnitName", "email", "address", "postalCode", "telephone", "fax", "paperType",
            "paperNo"};

    /** The sheet the template export lays out: A1 comment = template id, row 1 comments = keys. */
    private static byte[] workbook(String[]... people) throws Exception {
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("data");
        // Row 0, cell A1, holds the template id both as its value and as its comment.
        comment(sheet, sheet.createRow(0).createCell(0), SHECA);
        Row header = sheet.createRow(1);
        for (int i = 0; i < KEYS.length; i++) {
            comment(sheet, header.createCell(i), KEYS[i]);
        }
        // Data rows start at index 2, below the template row and the key row, so people[r] becomes
        // sheet row r + 2.
        for (int r = 0; r < people.length; r++) {
            Row row = sheet.createRow(r + 2);
            for (int i = 0; i < people[r].length; i++) {
                // Only telephone is written as a numeric cell. A null entry creates no cell at
                // all, which is how a missing value is produced.
                if (people[r][i] != null && "telephone".equals(KEYS[i])) {
                    // a number typed into the cell, as spreadsheets keep telephone numbers
                    row.createCell(i).setCellValue(Double.parseDouble(people[r][i]));
                } else if (people[r][i] != null) {
                    row.createCell(i).setCellValue(people[r][i]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    /**
     * Sets the text both as the cell value and as a comment. The anchor spans columns 4 to 8 and
     * shifts its rows down by the column index; for column 3 it covers rows 5 to 8.
     */
    private static void comment(Sheet sheet, Cell cell, String text) {
        cell.setCellValue(text);
        cell.setCellComment(sheet.createDrawingPatriarch().createCellComment(
                new XSSFClientAnchor(0, 0, 0, 0, 4, 2 + cell.getColumnIndex(), 8, 5 + cell.getColumnIndex())));
        cell.getCellComment().setString(new XSSFRichTextString(text));
    }

    /**
     * Returns sixteen values in KEYS order. commonName and cert_alias repeat the username, and fax
     * is an empty string, so its cell is created but left empty.
     */
    private static String[] person(String name, String password) {
        return new String[] {name, password, name, name, "CN", "上海", "上海", "组织", "部门", name + "@example.com",
                "路1号", "200000", "13800000000", "", "身份证", "310000000000000000"};
    }

    private String upload(String name, byte[] data) throws Exception {
        return page(upload("/admin/batch/process", "dataFile", name, data));
    }

    @Test
    public void batchImportRegistersPeopleAndReportsRefusedRows() throws Exception {
        // Without saved platform settings, batch init redirects to the setup page. Saving them
        // with enable 1 and a local URL on PORT makes init show that platform.
        mvc.perform(get("/admin/batch/init").session(s)).andExpect(redirectedUrl("/admin/platform/setup"));
        page(post("/admin/platform/save").param("enable", "1").param("url", "http://127.0.0.1:" + PORT)
                .param("privateKey", "key").param("certificate", "cert"));
        has(page(get("/admin/batch/init")), "平台：http://127.0.0.1:" + PORT);

        // Two refusals come first: an empty body named .xlsx, then a one-byte file whose name ends
        // in .xls.
        has(upload("a.xlsx", new byte[0]), "请选择导入文件");
        has(upload("a.xls", new byte[] {1}), "请选择.xlsx文件");

        // Index 3 is commonName in KEYS. Nulling it leaves that cell out of carol's row.
        String[] noName = person("carol", "pw");
        noName[3] = null;
        // Four rows are uploaded: alice with an empty password, bob, a second alice, and carol.
        String done = upload("people.xlsx", workbook(person("alice", ""), person("bob", "secret"),
                person("alice", "again"), noName));
        has(done, "导入执行完成");

        // alice and bob are registered on the platform and their applications stored
        assertNotNull(userService.selectUserByUsername("bob").getOpenid());
        assertTrue(new BCryptPasswordEncoder().matches("secret", userService.selectUserByUsername("bob").getPassword()));
        // The count, the smallest subject and the largest status are all taken over applications
        // with the SHECA template. min compares subjects as strings, so alice's subject comes
        // before bob's.
        try (Connection c = dataSource.getConnection(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT count(*), min(subject), max(status) FROM apply WHERE template_id = '" + SHECA + "'")) {
            rs.next();
            assertEquals(2, rs.getInt(1));
            assertEquals("C=CN,CN=alice", rs.getString(2));
            assertEquals(3, rs.getInt(3));
        }
        // the second alice (refused by the platform) and carol (a cell missing) come back in the error file
        // the page's download link serves the very workbook written under the web root's tmp/
        String link = done.replaceAll("(?s).*href=\"(/tmp/errList_[0-9a-f]+\\.xlsx\\?time=[0-9]+)\".*", "$1");
        MockHttpServletResponse download = mvc.perform(get(link).session(s)).andExpect(status().isOk()).andReturn()
                .getResponse();
        // The query string is cut off before the link is mapped to a file under the servlet
        // context's real path.
        File file = new File(wac.getServletContext().getRealPath(link.substring(0, link.indexOf('?'))));
        assertArrayEquals(Files.readAllBytes(file.toPath()), download.getContentAsByteArray());
        try (Workbook errors = WorkbookFactory.create(new ByteArrayInputStream(download.getContentAsByteArray()))) {
            Sheet sheet = errors.getSheetAt(0);
            // Column 12 is telephone. It is read back as the string 13800000000, even though the
            // upload typed it as a number.
            assertEquals("carol", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("13800000000", sheet.getRow(2).getCell(12).getStringCellValue());
            assertEquals("alice", sheet.getRow(3).getCell(0).getStringCellValue());
            // The refusal reason sits in column KEYS.length, one past the last key.
            assertEquals("username already exists", sheet.getRow(3).getCell(KEYS.length).getStringCellValue());
        } finally {
            // Runs even when an assertion fails. The tmp directory is deleted after the file,
            // since File.delete only removes an empty directory.
            file.delete();
            file.getParentFile().delete();
        }
    }
}
