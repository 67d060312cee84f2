/*
 * Serves the home page and two image endpoints that write raw bytes straight into the response: a
 * template's icon, and a registration property decoded from Base64. When the stored image is null,
 * both fall back to the default logo file under the web application's root. Both swallow failures,
 * so the client just gets whatever was written before the error.
 */
package cn.com.ixvolio.online.controller;

import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.TemplateService;

import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.spongycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/")
public class  IndexController extends AbstractAccount {

    @Autowired
    private TemplateService templateService;
    @Autowired
    private ApplyService  applyService;


    //home
    @RequestMapping("/index")
    public ModelAndView index(ModelMap modelMap, HttpServletRequest request){
        initData(modelMap,request);
        return new ModelAndView("/index");
    }

    /**
     * Because an HttpServletResponse parameter is present, the null return makes Spring render no
     * view; the image bytes written here are the whole body.
     */
    @RequestMapping("/showImage/{templateId}")
    public String photo(@PathVariable(value = "templateId") String templateId, HttpServletRequest request,
                              HttpServletResponse response) {
        FileInputStream in = null;
        try {
            Template template = templateService.selectTemplate(templateId);
            if (template.getIcon() != null) {
                response.getOutputStream().write(template.getIcon());
            } else {
                // getRealPath("/") gives the deployed webapp directory, so the logo is read from
                // its public/image folder.
                String path = request.getSession().getServletContext().getRealPath("/");
                String filename = path + "/public/image/default-logo.jpg";
                in = new FileInputStream(filename);
                // For a FileInputStream, available() is the count of bytes left in the file, so
                // this buffer is sized to the whole logo.
                byte[] jpg = new byte[in.available()];
                in.read(jpg);
                response.getOutputStream().write(jpg);
                in.close();
            }
        } catch (Exception e) {
        } finally {
            // Closes the stream on paths where an exception skipped the close above; a null
            // template or a failed write ends in the empty catch, leaving the response as written
            // so far.
            IOUtils.closeQuietly(in);
        }
        return null;
    }
    @RequestMapping("/image/{id}")
    public String userphoto(@PathVariable(value = "id") Integer id, HttpServletRequest request,
                        HttpServletResponse response) {
        FileInputStream in = null;
        try {
            RegProperty property = applyService.getRegProperty(id);
            // The property value holds Base64 text, so it is decoded before writing; the fallback
            // path is the same as in photo.
            if (property.getValue() != null) {
                response.getOutputStream().write(Base64.decode(property.getValue()));
            } else {
                String path = request.getSession().getServletContext().getRealPath("/");
                String filename = path + "/public/image/default-logo.jpg";
                in = new FileInputStream(filename);
                byte[] jpg = new byte[in.available()];
                in.read(jpg);
                response.getOutputStream().write(jpg);
                in.close();
            }
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(in);
        }
        return null;

    }

}
