/*
 * Walks an admin through the template screens in one test: the add page, logo upload, save with
 * price levels and own fields, list, edit, Excel export, JSON view and the single-default rule.
 * png builds the small image used here and by RegistrationTest, and update resends an edit form
 * with a chosen mode. Every step uses the template id scraped from the add page, so the steps must
 * run in this order.
 */
package cn.com.ixvolio.online.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import cn.com.ixvolio.online.admin.AdminWebBase;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.service.TemplateService;

public class TemplateAdminTest extends AdminWebBase {

    @Autowired
    private TemplateService templateService;

    /**
     * 40x20 all-black RGB PNG held in memory; no file is written.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The edit form of the template, sent with the given mode. */
    private String update(Template t, int mode) throws Exception {
        // Only mode varies between calls; every call also sends status 1, realname 0, one year at
        // 0.01 and an empty logoPath.
        return page(post("/admin/template/update").param("templateId", t.getId())
                .param("templateName", t.getName()).param("raId", t.getRaId()).param("algorithm", "RSA")
                .param("certType", "1").param("mode", "" + mode).param("status", "1").param("realname", "0")
                .param("businessType", "1").param("logoPath", "").param("yearLimit", "1").param("price", "0.01"));
    }

    @Test
    public void adminCreatesEditsExportsAndDefaultsATemplate() throws Exception {
        String add = page(get("/admin/template/add"));
        has(add, "UNIRA", "FJCA");
        // (?s) lets .* cross line breaks and the leading .* is greedy, so the page is replaced by
        // the value of the last templateId input with a word-character value.
        String id = add.replaceFirst("(?s).*name=\"templateId\" value=\"(\\w+)\".*", "$1");
        String logo = page(upload("/admin/template/image_upload", "appLogo", "logo.png", png()).param("templateId", id));
        // The reply is the logo path, /upload/<id>/<id>.png plus a time query, and is passed as
        // logoPath to save.
        assertTrue(logo, logo.startsWith("/upload/" + id + "/" + id + ".png?time="));

        // Repeated parameters pair by position: one year at 10 and two years at 18.5, plus own
        // fields dept (text) and photo (img), each with an empty regexp.
        has(page(post("/admin/template/save").param("logoPath", logo).param("templateId", id)
                .param("templateName", "测试模板").param("descr", "d").param("raId", "a0000000000000000000000000000004")
                .param("algorithm", "RSA").param("certType", "1").param("realname", "1").param("businessType", "1")
                .param("yearLimit", "1", "2").param("price", "10", "18.5")
                .param("type", "text", "img").param("name", "dept", "photo").param("label", "部门", "照片")
                .param("regexp", "", "")), "模板新增成功");
        Template t = templateService.selectTemplate(id);
        assertEquals(2, t.getPriceLevelList().size());
        // The 40-pixel logo is stored as a 300-pixel-wide icon.
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(t.getIcon())).getWidth());

        has(page(get("/admin/template/list")), "测试模板", "/showImage/" + id);
        has(page(get("/admin/template/" + id + "/edit")), "value=\"18.5\"", "value=\"部门\"");

        byte[] xlsx = mvc.perform(get("/admin/template/" + id + "/export").session(s)).andReturn()
                .getResponse().getContentAsByteArray();
        // Row index 1, the second row of sheet data, holds the column headers.
        Row header = new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheet("data").getRow(1);
        assertEquals("账号", header.getCell(0).getStringCellValue());
        // getLastCellNum is one past the last cell index, hence the minus one; the last column is
        // the photo field.
        assertEquals("照片", header.getCell(header.getLastCellNum() - 1).getStringCellValue());

        has(page(get("/admin/template/" + id + "/json")), "\"templateId\":\"" + id,
                "\"name\":\"photo\",\"label\":\"照片\"");

        // one default template only: the seed's SHECA template is it until it is made normal
        has(update(t, 0), "默认模板已经存在");
        // Making SHECA normal (mode 1) frees the default slot; only after that does mode 0 on the
        // new template succeed.
        has(update(templateService.selectTemplate(SHECA), 1), "模板更新成功");
        has(update(t, 0), "模板更新成功");
        assertEquals(id, templateService.getDefaultTemplate().getId());
    }
}
