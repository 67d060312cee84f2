/*
 * Spring MVC admin controller that creates, lists, edits, updates and exports certificate
 * templates. The add page issues a fresh template id. The image_upload endpoint writes the logo to
 * upload/<templateId>/ and returns its path with a time query. Save and update strip that query,
 * scale the image into the template's icon bytes, then delete the upload folder. Parallel form
 * arrays (yearLimit/price and type/name/label/regexp) are zipped by index into JSON strings on the
 * template. Results are reported through the "prompt" view using the keys prompt ("s" or "e"), msg
 * and redirectionUrl.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.controller.Pager;
import cn.com.ixvolio.online.entity.Option;
import cn.com.ixvolio.online.entity.PriceLevel;
import cn.com.ixvolio.online.entity.RaEntity;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.entity.Validate;
import cn.com.ixvolio.online.helper.FileDeleteUtil;
import cn.com.ixvolio.online.helper.ImageUtil;
import cn.com.ixvolio.online.helper.JsonGenUtil;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.RaService;
import cn.com.ixvolio.online.service.TemplateService;
import cn.com.ixvolio.online.service.ValidateService;
import cn.com.ixvolio.online.service.impl.CertServiceProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/admin/template")
public class TemplateController extends AbstractAccount {

    /**
     * Log output goes to the root logger, not a class-specific one.
     */
    private Logger logger = Logger.getRootLogger();
    @Autowired
    private TemplateService templateService;
    @Autowired
    private RaService raService;
    @Autowired
    private ValidateService validateService;

    @RequestMapping("/add")
    public ModelAndView addTemplate(ModelMap modelMap, HttpServletRequest request) {
        // Each page handler calls the inherited initData first, before adding its own model
        // entries.
        initData(modelMap, request);
        Map<String, Object> param = new HashMap<>();
        // The add page offers only RAs whose status is 1; the edit page passes an empty map
        // instead.
        param.put("status", 1);

        try {
            modelMap.put("raList", raService.getRaList(param));
        } catch (CertificateException e) {
            logger.error(e.getMessage());
        }
        List<Validate> validateList = validateService.selectValidateList(new HashMap<>());
        modelMap.put("validateList", validateList);

        // The id is issued before the template exists so the logo upload, which needs templateId,
        // can run first; save then inserts the template under this same id.
        modelMap.put("templateId", UUIDTools.generatorUUID());
        return new ModelAndView("/admin/template/add");
    }

    @RequestMapping("/save")
    public ModelAndView saveTemplate(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);

        String logoPath = request.getParameter("logoPath");
        String templateId = request.getParameter("templateId");
        String templateName = request.getParameter("templateName");
        String descr = request.getParameter("descr");
        String raId = request.getParameter("raId");
        String algorithm = request.getParameter("algorithm");
        String certType = request.getParameter("certType");
        String realname = request.getParameter("realname");
        String coverSwitch = request.getParameter("coverSwitch");
        String businessType = request.getParameter("businessType");

        String path = request.getSession().getServletContext().getRealPath("/");
        // Removes the query that imageUpload appends, e.g. "/upload/abc/abc.png?time=123" becomes
        // "/upload/abc/abc.png". Because the test is "> 0", a "?" at index 0 is left in place.
        if (logoPath.indexOf("?") > 0) {
            logoPath = logoPath.substring(0, logoPath.indexOf("?"));
        }
        if (!"".equals(logoPath)) {
            try {
                Template template = new Template();

                template.setTrackid(UserManager.getCurrentUser().getId());
                template.setId(templateId);
                template.setName(templateName);
                template.setRaId(raId);
                template.setDescr(descr);
                template.setAlgorithm(algorithm);
                // certType, realname and businessType must be numeric; NumberFormatException is
                // not caught by the IOException handler below.
                template.setCertType(Integer.parseInt(certType));
                template.setRealname(Integer.parseInt(realname));
                template.setBusinessType(Integer.parseInt(businessType));
                // An absent coverSwitch parameter is stored as 0.
                if (coverSwitch != null) {
                    template.setCoverSwitch(Integer.parseInt(coverSwitch));
                } else {
                    template.setCoverSwitch(0);
                }
                String[] yearLimits = request.getParameterValues("yearLimit");
                String[] prices = request.getParameterValues("price");
                // Without any yearLimit fields nothing is saved, and the prompt sends the user
                // back to the add page.
                if (yearLimits == null) {
                    modelMap.put("prompt", "e");
                    modelMap.put("msg", "请输入使用年限");
                    modelMap.put("redirectionUrl", request.getContextPath() + "/admin/template/add");
                    return new ModelAndView("prompt");
                }

                List<PriceLevel> priceLevelList = new ArrayList<PriceLevel>();
                if (yearLimits != null) {
                    // yearLimit and price are paired by index, so prices needs at least as many
                    // entries as yearLimits. For example yearLimit [1, 2] with price [100, 180]
                    // gives the levels {1, 100.0} and {2, 180.0}.
                    for (int i = 0; i < yearLimits.length; i++) {
                        PriceLevel pl = new PriceLevel();
                        pl.setYearLimit(Integer.parseInt(yearLimits[i]));
                        pl.setPrice(Double.parseDouble(prices[i]));
                        priceLevelList.add(pl);
                    }
                }
                template.setPriceLevel(JsonGenUtil.genJsonString(priceLevelList));

                // resolveUploadFile throws IOException unless the path lies in a folder directly
                // under upload/; that exception ends at the "failed" prompt.
                File logoFile = resolveUploadFile(path, logoPath);
                FileInputStream in = new FileInputStream(logoFile);
                byte[] data = IOUtils.toByteArray(in);
                in.close();

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Scales the logo with a 300 by 300 target and stores the resulting bytes as the
                // icon, not the uploaded file.
                ImageUtil.scalepic(data, 300, 300, true, out);
                byte[] img = out.toByteArray();
                out.close();
                template.setIcon(img);

                String[] types = request.getParameterValues("type");
                String[] names = request.getParameterValues("name");
                String[] labels = request.getParameterValues("label");
                String[] regexps = request.getParameterValues("regexp");

                // The names array sets the count, and types, labels and regexps are read at the
                // same index; shortName copies name. When no name fields are sent, the template
                // content stays unset here, whereas update sets it to "".
                if (names != null) {
                    List<RegProperty> regPropertyList = new ArrayList<RegProperty>();
                    for (int i = 0; i < names.length; i++) {
                        RegProperty regp = new RegProperty();
                        regp.setType(types[i]);
                        regp.setName(names[i]);
                        regp.setShortName(names[i]);
                        regp.setLabel(labels[i]);
                        regp.setRegexp(regexps[i]);
                        regPropertyList.add(regp);
                    }
                    template.setTemplate(JsonGenUtil.genJsonString(regPropertyList));
                }
                // New templates always get mode 1; according to update's comment, mode 0 marks the
                // single default template.
                template.setMode(1);
                templateService.insertTemplate(template);
                // Removes the whole upload/<templateId>/ folder, and only after the insert has
                // returned.
                FileDeleteUtil.deleteFile(logoFile.getParentFile());
                modelMap.put("prompt", "s");
                modelMap.put("msg", "模板新增成功");
                modelMap.put("redirectionUrl", request.getContextPath() + "/admin/template/list");
                return new ModelAndView("prompt");
            } catch (IOException e) {
                modelMap.put("msg", "模板新增失败");
            }
        } else {
            modelMap.put("msg", "图标路径无效");
        }
        // Shared error ending for an empty logo path or an I/O failure.
        modelMap.put("prompt", "e");
        modelMap.put("redirectionUrl", request.getContextPath() + "/admin/template/list");
        return new ModelAndView("prompt");
    }

    @RequestMapping("/image_upload")
    @ResponseBody
    public String imageUpload(ModelMap modelMap, @RequestParam(value = "appLogo", required = false) MultipartFile appLogo, @RequestParam(value = "templateId", required = true) String templateId, HttpServletRequest request, HttpServletResponse response) {

        // Filesystem root of the web application; uploads are stored beneath it.
        String path = request.getSession().getServletContext().getRealPath("/");

        try {
            // The stored name is templateId plus everything from the first dot of the original
            // name, e.g. id "abc" with "logo.final.png" gives "abc.final.png". A name without a
            // dot makes substring(-1) throw, and the catch below logs it.
            String fileName = templateId + appLogo.getOriginalFilename().substring(appLogo.getOriginalFilename().indexOf("."));
            // Resolving before writing rejects any templateId that would place the file outside a
            // single folder under upload/.
            File targetFile = resolveUploadFile(path, "/upload/" + templateId + "/" + fileName);
            // The file is written only if ImageUtil.isImageName accepts the new name.
            if (!ImageUtil.isImageName(fileName)) {
                throw new IOException("Not an image: " + fileName);
            }
            File folderFile = targetFile.getParentFile();
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            // A re-upload for the same template and extension replaces the earlier file.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream out = new FileOutputStream(targetFile);
            out.write(appLogo.getBytes());
            out.flush();
            out.close();
            PrintWriter writer = response.getWriter();
            // The time query makes each returned path distinct. Save and update cut it off at the
            // "?" before reading the file.
            String content = "/upload/" + templateId + "/" + fileName + "?time=" + new Date().getTime();
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        // The body has already been written to the response; on any exception nothing is written
        // and the error is only logged.
        return null;
    }

    @RequestMapping("/list")
    public ModelAndView templateList(ModelMap modelMap, @RequestParam(value = "pageNumber", required = false) String pageNumber, @RequestParam(value = "pageSize", required = false) String pageSize, HttpServletRequest request) {
        initData(modelMap, request);
        Pager pager = new Pager();
        // Missing paging parameters default to page 1 and defaultPageSize. For example, page 3
        // with size 10 gives offset 20 and limit 10.
        int size = pageSize == null ? defaultPageSize : Integer.parseInt(pageSize);
        int page = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
        pager.setPageNumber(page);
        pager.setPageSize(size);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("offset", size * (page - 1));
        param.put("limit", size);
        param.put("groupTemplate", "groupTemplate");
        // The count and the page query share one parameter map, so the total and the list use the
        // same filters.
        pager.setTotalCount(templateService.countTemplate(param));
        pager.setList(templateService.selectTemplateList(param));
        modelMap.put("pager", pager);
        return new ModelAndView("/admin/template/list");
    }

    @RequestMapping("/{templateId}/edit")
    public ModelAndView editTemplate(ModelMap modelMap, @PathVariable("templateId") String templateId, HttpServletRequest request) {
        initData(modelMap, request);
        Map<String, Object> param = new HashMap<>();
        try {
            Template template = templateService.selectTemplate(templateId);
            // When the template's RA has a root CA certificate, the algorithm shown is taken from
            // that certificate's public key. This only changes the object handed to the view;
            // nothing is saved.
            if (template.getRa().getCaRoot() != null) {
                X509Certificate x509Certificate = CertificateConverter.fromBase64(template.getRa().getCaRoot());
                template.setAlgorithm(x509Certificate.getPublicKey().getAlgorithm());
            }
            modelMap.put("template", template);
            // Unlike the add page, every RA is listed whatever its status.
            modelMap.put("raList", raService.getRaList(param));
        } catch (CertificateException e) {
            logger.error(e.getMessage());
        }
        List<Validate> validateList = validateService.selectValidateList(new HashMap<>());
        modelMap.put("validateList", validateList);

        return new ModelAndView("/admin/template/edit");
    }

    @RequestMapping("/update")
    public ModelAndView updateTemplate(ModelMap modelMap, HttpServletRequest request) {
        initData(modelMap, request);
        String logoPath = request.getParameter("logoPath");
        String templateId = request.getParameter("templateId");
        String templateName = request.getParameter("templateName");
        String descr = request.getParameter("descr");
        String raId = request.getParameter("raId");
        String price = request.getParameter("price");
        String algorithm = request.getParameter("algorithm");
        String certType = request.getParameter("certType");
        String mode = request.getParameter("mode");
        String path = request.getSession().getServletContext().getRealPath("/");
        String realname = request.getParameter("realname");
        String coverSwitch = request.getParameter("coverSwitch");
        String businessType = request.getParameter("businessType");

        // The query carries mode 0 and this templateId; a nonzero count stops the request before
        // the template is loaded or changed.
        if ("0".equals(mode)) { //设置默认模板时,判断是否已经存在，如果存在则禁止设置
            Map<String, Object> query = new HashMap<>();
            query.put("mode", 0);
            query.put("templateId", templateId);
            if (templateService.countTemplate(query) > 0) {
                modelMap.put("prompt", "e");
                modelMap.put("msg", "默认模板已经存在，只能设置一个默认模板");
                modelMap.put("redirectionUrl", request.getContextPath() + "/admin/template/list");
                return new ModelAndView("prompt");
            }
        }
        // The stored template is loaded and modified, so fields the form omits, such as the icon
        // when no new logo is given, keep their saved values.
        Template template = templateService.selectTemplate(templateId);

        template.setTrackid(UserManager.getCurrentUser().getId());
        template.setName(templateName);
        template.setRaId(raId);
        template.setDescr(descr);
        template.setCertType(Integer.parseInt(certType));
        // mode, status, certType, realname and businessType must all be numeric; parse failures
        // are not caught here.
        template.setMode(Integer.parseInt(mode));
        String status = request.getParameter("status");
        template.setStatus(Integer.parseInt(status));
        template.setAlgorithm(algorithm);
        template.setRealname(Integer.parseInt(realname));
        template.setBusinessType(Integer.parseInt(businessType));
        if (coverSwitch != null) {
            template.setCoverSwitch(Integer.parseInt(coverSwitch));
        } else {
            template.setCoverSwitch(0);
        }
        // A template can be enabled (status 1) only while its RA's status is not 0; otherwise the
        // request returns before anything is persisted.
        if (template.getStatus() == 1) {
            if (template.getRa().getStatus() == 0) {
                modelMap.put("prompt", "e");
                modelMap.put("msg", "模板指定的RA当前状态禁用，无法启用该模板");
                modelMap.put("redirectionUrl", request.getContextPath() + "/admin/template/list");
                return new ModelAndView("prompt");
            }
        }

        // Same query stripping as in save.
        if (logoPath.indexOf("?") > 0) {
            logoPath = logoPath.substring(0, logoPath.indexOf("?"));
        }
        if (!"".equals(logoPath)) {
            try {
                // Reads the uploaded logo, scales it to the 300 by 300 target and replaces the
                // icon, then deletes the upload folder.
                File logoFile = resolveUploadFile(path, logoPath);
                FileInputStream in = new FileInputStream(logoFile);
                byte[] data = new byte[in.available()];
                in.read(data);
                in.close();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageUtil.scalepic(data, 300, 300, true, out);
                byte[] img = out.toByteArray();
                in.close();
                out.close();
                template.setIcon(img);
                FileDeleteUtil.deleteFile(logoFile.getParentFile());
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
        try {
            String[] types = request.getParameterValues("type");
            String[] names = request.getParameterValues("name");
            String[] labels = request.getParameterValues("label");
            String[] regexps = request.getParameterValues("regexp");
            List<RegProperty> regPropertyList = new ArrayList<RegProperty>();
            // When no name fields are sent, the content is cleared to an empty string instead of
            // being kept.
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    RegProperty regp = new RegProperty();
                    regp.setType(types[i]);
                    regp.setName(names[i]);
                    regp.setShortName(names[i]);
                    regp.setLabel(labels[i]);
                    regp.setRegexp(regexps[i]);
                    regPropertyList.add(regp);
                }
                template.setTemplate(JsonGenUtil.genJsonString(regPropertyList));
            } else {
                template.setTemplate("");
            }
            String[] yearLimits = request.getParameterValues("yearLimit");
            String[] prices = request.getParameterValues("price");
            // Returning here skips updateTemplate, so the changes made above to the loaded object
            // are not persisted; the prompt links back to the edit page.
            if (yearLimits == null) {
                modelMap.put("prompt", "e");
                modelMap.put("msg", "请输入使用年限");
                modelMap.put("redirectionUrl", request.getContextPath() + "/admin/template/" + template.getId() + "/edit");
                return new ModelAndView("prompt");
            }

            List<PriceLevel> priceLevelList = new ArrayList<PriceLevel>();
            // Same index pairing of yearLimit and price as in save.
            for (int i = 0; i < yearLimits.length; i++) {
                PriceLevel pl = new PriceLevel();
                pl.setYearLimit(Integer.parseInt(yearLimits[i]));
                pl.setPrice(Double.parseDouble(prices[i]));
                priceLevelList.add(pl);
            }
            template.setPriceLevel(JsonGenUtil.genJsonString(priceLevelList));

        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        // Persists every change made above in one call.
        templateService.updateTemplate(template);
        modelMap.put("prompt", "s");
        modelMap.put("msg", "模板更新成功");
        modelMap.put("redirectionUrl", request.getContextPath() + "/admin/template/list");
        return new ModelAndView("prompt");
    }

    @RequestMapping("/{templateId}/export")
    public String exportTemplate(ModelMap modelMap, @PathVariable("templateId") String templateId, HttpServletRequest request, HttpServletResponse response) {

        try {
            // Builds the workbook in memory and streams it straight to the response.
            Workbook workbook = new XSSFWorkbook();
            Sheet sheet = workbook.createSheet("data");
            Template template = templateService.selectTemplate(templateId);
            CellStyle cellStyle = workbook.createCellStyle();
            DataFormat format = workbook.createDataFormat();
            // The "@" format marks columns 0 to 49 as text, so values typed into the sheet stay as
            // text, for example keeping leading zeros.
            cellStyle.setDataFormat(format.getFormat("@"));
            for (int i = 0; i < 50; i++) {
                sheet.setDefaultColumnStyle(i, cellStyle);
            }
            // Row 0 holds the template name, with the template id in its cell comment. Row 1 holds
            // the column labels, with each field's name in its comment. Row 2 holds default
            // values.
            Row row = sheet.createRow(0);

            Cell title = row.createCell(0);
            title.setCellValue(template.getName());
            title.setCellComment(createComment(sheet, template.getId()));


            Row headerRow = sheet.createRow(1);
            Row defaultValueRow = sheet.createRow(2);

            // index is the next free column: 0 is the account, 1 is the password, then the fields
            // from CertServiceProxy, then the template's own fields.
            int index = 0;
            Cell cell = headerRow.createCell(index);
            cell.setCellValue("账号");
            cell.setCellComment(createComment(sheet, "username"));
            index += 1;
            cell = headerRow.createCell(index);
            cell.setCellValue("密码");
            cell.setCellComment(createComment(sheet, "password"));

            index += 1;
            CertServiceProxy proxy = new CertServiceProxy(template.getId());
            List<RegProperty> regPropertyList = proxy.getTemplateContent(template.getId());
            if (regPropertyList != null) {
                for (RegProperty regProperty : regPropertyList) {
                    cell = headerRow.createCell(index);
                    // The cert_alias column gets a suffix on its label.
                    cell.setCellValue(regProperty.getLabel() + ("cert_alias".equals(regProperty.getName()) ? "(同姓名)" : ""));
                    cell.setCellComment(createComment(sheet, regProperty.getName()));
                    // A default value cell is written only when the field's value is non-blank.
                    if (regProperty.getValue() != null && !"".equals(regProperty.getValue().trim())) {
                        Cell defaultValueCell = defaultValueRow.createCell(index);
                        defaultValueCell.setCellValue(regProperty.getValue());
                    }
                    index += 1;
                }
            }
            //自定义的contentList
            List<RegProperty> contentList = template.getRegPropertyList();
            // The template's own fields get header cells only, never a default value.
            if (template.getRegPropertyList() != null) {
                for (RegProperty regProperty : contentList) {
                    cell = headerRow.createCell(index);
                    cell.setCellValue(regProperty.getLabel());
                    cell.setCellComment(createComment(sheet, regProperty.getName()));
                    index += 1;
                }
            }
            // The file is sent as an attachment named template.xlsx, and the Location header
            // carries the template id.
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Location", template.getId());
            response.setHeader("Cache-Control", "max-age=10000");
            response.setHeader("Content-Disposition", "attachment; filename=" + "template.xlsx");
            workbook.write(response.getOutputStream());
        } catch (Exception e) {
            // Failures are only logged; returning null means no view is rendered after the
            // response is written.
            e.printStackTrace();
            logger.error(e.getMessage());
        }
        return null;
    }

    /** The file at relativePath under basePath, which must lie in a folder of basePath's upload/. */
    public static File resolveUploadFile(String basePath, String relativePath) throws IOException {
        // Canonical paths resolve "." and ".." segments, so traversal such as "/upload/../x" is
        // compared by its real location.
        File uploadDir = new File(basePath + "/upload").getCanonicalFile();
        File file = new File(basePath + "/" + relativePath).getCanonicalFile();
        File parent = file.getParentFile();
        // The file's grandparent must be the upload folder itself, so the file sits exactly one
        // folder deep. With base "/app", "/upload/abc/abc.png" passes, while "/upload/abc.png" and
        // "/upload/a/b/c.png" are rejected.
        if (parent == null || !uploadDir.equals(parent.getParentFile())) {
            throw new IOException("Invalid upload path: " + relativePath);
        }
        return file;
    }

    private Comment createComment(Sheet sheet, String msg) {
        // Each call fetches the sheet's drawing patriarch to create one more comment.
        Drawing patr = sheet.createDrawingPatriarch();
        // The anchor boxes every comment over columns 4 to 8 and rows 2 to 5, using the dx1, dy1,
        // dx2, dy2, col1, row1, col2, row2 argument order.
        Comment comment = patr.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, 4, 2, 8, 5));
        comment.setString(new XSSFRichTextString(msg));
        return comment;
    }

    @RequestMapping("/{templateId}/json")
    @ResponseBody
    public Object exportTemplateToJson(ModelMap modelMap, @PathVariable("templateId") String templateId, HttpServletRequest request, HttpServletResponse response) {

        try {
            Template template = templateService.selectTemplate(templateId);
            List<RaEntity> raEntityList = new ArrayList<RaEntity>();
            CertServiceProxy proxy = new CertServiceProxy(template.getId());
            List<RegProperty> regPropertyList = proxy.getTemplateContent(template.getId());
            if (regPropertyList != null) {
                for (RegProperty regProperty : regPropertyList) {
                    // Only fields of type "text" or "select" from the proxy are kept; fields of
                    // any other type are dropped.
                    if ("text".equals(regProperty.getType())) {
                        RaEntity raEntity = new RaEntity();
                        raEntity.setRaId(template.getRa().getId());
                        raEntity.setType(regProperty.getType());
                        raEntity.setName(regProperty.getName());
                        raEntity.setLabel(regProperty.getLabel());
                        raEntity.setValue(regProperty.getValue());
                        raEntity.setShortname(regProperty.getShortName());
                        raEntity.setRegex(regProperty.getRegexp());
                        raEntityList.add(raEntity);
                    }
                    if ("select".equals(regProperty.getType())) {
                        RaEntity raEntity = new RaEntity();
                        raEntity.setRaId(template.getRa().getId());
                        raEntity.setType(regProperty.getType());
                        raEntity.setName(regProperty.getName());
                        raEntity.setLabel(regProperty.getLabel());
                        raEntity.setValue(regProperty.getValue());
                        raEntity.setShortname(regProperty.getShortName());
                        List<Option> options = regProperty.getOptionList();
                        List<Option> optionList = new ArrayList<Option>();
                        // Each select option is copied with its default flag, display text and
                        // value.
                        for (Option entityOption : options) {
                            Option option = new Option();
                            option.setIs_default(entityOption.isIs_default());
                            option.setShowAs(entityOption.getShowAs());
                            option.setValue(entityOption.getValue());
                            optionList.add(option);
                        }

                        raEntity.setOptionList(optionList);
                        raEntityList.add(raEntity);
                    }
                }
            }

            List<RegProperty> contentList = new ArrayList<RegProperty>();
            // The kept entities are converted back to RegProperty, carrying type, name, label,
            // value, shortName and options.
            for (RaEntity raEntity : raEntityList) {
                RegProperty regProperty = new RegProperty();
                regProperty.setType(raEntity.getType());
                regProperty.setName(raEntity.getName());
                regProperty.setLabel(raEntity.getLabel());
                regProperty.setValue(raEntity.getValue());
                regProperty.setShortName(raEntity.getShortname());
                regProperty.setOptionList(raEntity.getOptionList());
                contentList.add(regProperty);
            }
            RegProperty aliasProperty = new RegProperty();
            aliasProperty.setType("text");
            aliasProperty.setShortName("cert_alias");
            aliasProperty.setName("cert_alias");
            aliasProperty.setLabel("别名");
            // The alias field is inserted at position 0, so it always comes first in itemList.
            contentList.add(0, aliasProperty);
            if (template.getRegPropertyList() != null) {
                // The template's own fields follow the RA fields.
                contentList.addAll(template.getRegPropertyList());
            }
            Map<String, Object> result = new HashMap<>();
            result.put("templateId", template.getId());
            result.put("itemList", contentList);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
        // After any exception the error is logged and null is returned instead of the map.
        return null;
    }
}
