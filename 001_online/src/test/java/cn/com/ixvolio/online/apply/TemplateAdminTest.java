package cn.com.ixvolio.online.apply;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.service.TemplateService;

public class TemplateAdminTest extends WebTestBase {

    @Autowired
    private TemplateService templateService;

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The edit form of the template, sent with the given mode. */
    private static MockHttpServletRequestBuilder update(Template t, int mode, MockHttpSession admin) {
        return post("/admin/template/update").session(admin).param("templateId", t.getId())
                .param("templateName", t.getName()).param("raId", t.getRaId()).param("algorithm", "RSA")
                .param("certType", "1").param("mode", "" + mode).param("status", "1").param("realname", "0")
                .param("businessType", "1").param("logoPath", "").param("yearLimit", "1").param("price", "0.01");
    }

    @Test
    public void adminCreatesEditsExportsAndDefaultsATemplate() throws Exception {
        MockHttpSession admin = login(newUser("admin", 3));
        String add = mvc.perform(get("/admin/template/add").session(admin))
                .andExpect(content().string(containsString("UNIRA")))
                .andExpect(content().string(containsString("FJCA"))).andReturn().getResponse().getContentAsString();
        String id = add.replaceFirst("(?s).*name=\"templateId\" value=\"(\\w+)\".*", "$1");
        String logo = mvc.perform(fileUpload("/admin/template/image_upload")
                .file(new MockMultipartFile("appLogo", "logo.png", "image/png", png()))
                .param("templateId", id).session(admin)).andReturn().getResponse().getContentAsString();
        assertTrue(logo, logo.startsWith("/upload/" + id + "/" + id + ".png?time="));

        mvc.perform(post("/admin/template/save").session(admin).param("logoPath", logo).param("templateId", id)
                .param("templateName", "测试模板").param("descr", "d").param("raId", "a0000000000000000000000000000004")
                .param("algorithm", "RSA").param("certType", "1").param("realname", "1").param("businessType", "1")
                .param("yearLimit", "1", "2").param("price", "10", "18.5")
                .param("type", "text", "img").param("name", "dept", "photo").param("label", "部门", "照片")
                .param("regexp", "", "")).andExpect(content().string(containsString("模板新增成功")));
        Template t = templateService.selectTemplate(id);
        assertEquals(2, t.getPriceLevelList().size());
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(t.getIcon())).getWidth());

        mvc.perform(get("/admin/template/list").session(admin)).andExpect(content().string(containsString("测试模板")))
                .andExpect(content().string(containsString("/showImage/" + id)));
        mvc.perform(get("/admin/template/" + id + "/edit").session(admin))
                .andExpect(content().string(containsString("value=\"18.5\"")))
                .andExpect(content().string(containsString("value=\"部门\"")));

        byte[] xlsx = mvc.perform(get("/admin/template/" + id + "/export").session(admin)).andReturn()
                .getResponse().getContentAsByteArray();
        Row header = new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheet("data").getRow(1);
        assertEquals("账号", header.getCell(0).getStringCellValue());
        assertEquals("照片", header.getCell(header.getLastCellNum() - 1).getStringCellValue());

        mvc.perform(get("/admin/template/" + id + "/json").session(admin))
                .andExpect(content().string(containsString("\"templateId\":\"" + id)))
                .andExpect(content().string(containsString("\"name\":\"photo\",\"label\":\"照片\"")));

        // one default template only: the seed's SHECA template is it until it is made normal
        mvc.perform(update(t, 0, admin)).andExpect(content().string(containsString("默认模板已经存在")));
        mvc.perform(update(templateService.selectTemplate(SHECA), 1, admin))
                .andExpect(content().string(containsString("模板更新成功")));
        mvc.perform(update(t, 0, admin)).andExpect(content().string(containsString("模板更新成功")));
        assertEquals(id, templateService.getDefaultTemplate().getId());
    }
}
