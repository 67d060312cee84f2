/*
 * Turns an uploaded .xlsx sheet into user accounts registered with the Spark platform and stored
 * certificate applications. The template id comes from a cell comment in A1, and the column keys
 * come from the cell comments in row 2. init shows the upload page only when the stored platform
 * config is enabled. process loads that config, reads the rows through readXls, checks each row
 * against the template's regexes, builds an Apply per row, registers the username remotely and
 * only then inserts the Apply. Rows that fail any step are gathered and written by writeErrMsg to
 * a workbook for download. rowList is shared between readXls and writeErrMsg: it holds the two
 * header rows followed by every row that readXls skipped.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.Param;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.SparkPlatform;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.helper.RandomValueStringGenerator;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.ParamService;
import cn.com.ixvolio.online.service.TemplateService;
import cn.com.ixvolio.online.service.impl.CertServiceProxy;
import cn.com.ixvolio.spark.app.sdk.classified.NullValueException;
import cn.com.ixvolio.spark.app.sdk.classified.SparkClient;
import cn.com.ixvolio.spark.app.sdk.classified.entity.AuthUserpswd;
import cn.com.ixvolio.spark.app.sdk.classified.entity.Response;
import cn.com.ixvolio.spark.app.sdk.connect.utils.SparkConnectConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping("/admin/batch")
public class BatchController extends AbstractAccount {

	/**
	 * Row data is logged here when an Apply cannot be built, with the password key removed first.
	 */
	private Logger errlogger = Logger.getLogger("spark-error");

	@Autowired
	private ApplyService applyService;
	@Autowired
	private TemplateService templateService;
	@Autowired
	private ParamService paramService;

	/**
	 * One shared generator; it supplies a random password for each row whose password value is the
	 * empty string.
	 */
	private RandomValueStringGenerator randomValueStringGenerator = new RandomValueStringGenerator();

	/**
	 * Reads the platform config stored as JSON under "spark_platform_config". The page renders
	 * only when the enable flag is 1; otherwise the browser is redirected to the setup page and
	 * null is returned so no view is resolved.
	 */
	@RequestMapping(value = "/init")
	public String init(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws IOException {
		initData(modelMap, request);
		Param param = paramService.selectParam("spark_platform_config");
		SparkPlatform platform = new SparkPlatform();
		if (param != null && param.getValue() != null && !"".equals(param.getValue())) {
			ObjectMapper objectMapper = new ObjectMapper();
			platform = objectMapper.readValue(param.getValue(), SparkPlatform.class);
		}
		// With no stored config, platform keeps the values of a fresh SparkPlatform, so the flag
		// comes from that object's defaults.
		if (platform.getEnable().intValue() == 1) {
			modelMap.put("platform", platform);
			return "/admin/batch/init";
		} else {
			response.sendRedirect(request.getContextPath() + "/admin/platform/setup");
			return null;
		}
	}

	/**
	 * Unlike init, the branch here depends only on whether the config exists; the enable flag is
	 * not read.
	 */
	@RequestMapping(value = "/process")
	public String process(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response)
			throws IOException, UniraClientException, NullValueException, NoSuchAlgorithmException, CertificateException,
			InvalidKeySpecException, SignatureException, InvalidFormatException {
		initData(modelMap, request);
		Param param = paramService.selectParam("spark_platform_config");
		SparkPlatform platform = new SparkPlatform();
		if (param != null && param.getValue() != null && !"".equals(param.getValue())) {
			ObjectMapper objectMapper = new ObjectMapper();
			platform = objectMapper.readValue(param.getValue(), SparkPlatform.class);

			String privateKey = platform.getPrivateKey();
			String certificate = platform.getCertificate();
			String url = platform.getUrl();

			// The cast needs a multipart request, and the form field must be named "dataFile".
			MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
			Map<String, MultipartFile> fileMap = multipartRequest.getFileMap();

			MultipartFile file = fileMap.get("dataFile");
			// An empty upload gets prompt type "s" while the other rejections use "e"; the view
			// decides how each type is shown.
			if (file.isEmpty()) {
				modelMap.put("redirectionUrl", request.getContextPath() + "/admin/batch/init");
				modelMap.put("prompt", "s");
				modelMap.put("msg", "请选择导入文件");
				return "prompt";
			}
			// The name only has to contain ".xlsx" somewhere, so "a.xlsx.bak" passes this check.
			if (file.getOriginalFilename().indexOf(".xlsx") == -1) {
				modelMap.put("redirectionUrl", request.getContextPath() + "/admin/batch/init");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "请选择.xlsx文件");
				return "prompt";
			}
			SparkClient sparkClient = new SparkClient(url, privateKey, certificate);

			// Only the first sheet is read; its A1 comment names the template, and a missing cell
			// or comment gives a null id.
			Workbook wb = WorkbookFactory.create(file.getInputStream());
			Sheet sheet = wb.getSheetAt(0);
			Row row = sheet.getRow(0);
			Cell title = row.getCell(0);
			String templateId = title == null || title.getCellComment() == null ? null : title.getCellComment().getString().getString();
			Template template = templateService.selectTemplate(templateId);
			if (template == null) {
				modelMap.put("redirectionUrl", request.getContextPath() + "/admin/batch/init");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "导入的模板ID不存在");
				return "prompt";
			}
			List<Row> rowList = new ArrayList<Row>();
			List<HashMap<String, Object>> errList = new ArrayList<HashMap<String, Object>>();
			// readXls also fills rowList. An empty result means no data row starting at index 2
			// had every column filled.
			List<HashMap<String, Object>> dataList = readXls(sheet, rowList);
			if (dataList == null || dataList.size() == 0) {
				modelMap.put("redirectionUrl", request.getContextPath() + "/admin/batch/init");
				modelMap.put("prompt", "e");
				modelMap.put("msg", "未从XLS中读取到数据，请检查数据格式");
				return "prompt";
			} else {
				List<HashMap<String, Object>> passdataList = new ArrayList<HashMap<String, Object>>();
				// 验证正则表达式
				HashMap<String, String> nameRegexMap = new HashMap<String, String>();
				// The regexes for certificate content come from the template service by id. Any
				// BusinessException ends the import before any row is touched.
				List<RegProperty> regPropertyList = null;
				try {
					CertServiceProxy proxy = new CertServiceProxy(template.getId());
					regPropertyList = proxy.getTemplateContent(template.getId());
				} catch (BusinessException e1) {
					e1.printStackTrace();
					modelMap.put("prompt", "e");
					modelMap.put("msg", "导入失败");
					return "prompt";
				}
				// Properties with no regexp are skipped. Each other regexp is normalized from
				// slash-delimited form and compiled once, so one bad pattern aborts the whole
				// import and names its label.
				for (RegProperty en : regPropertyList) {
					if (en.getRegexp() == null || "".equals(en.getRegexp())) {
						continue;
					}
					try {
						String regex = en.getRegexp();
						System.out.println("regex:" + regex);
						// Example: "/abc/i" loses its leading slash to become "abc/i". It does not
						// end in "/", but it ends in "/i", so it becomes "(?i)abc". "/abc/"
						// becomes "abc".
						if (regex.startsWith("/")) {
							regex = regex.substring(1);
						}
						if (regex.endsWith("/")) {
							regex = regex.substring(0, regex.length() - 1);
						}
						if (regex.endsWith("/i")) {
							regex = "(?i)" + regex.substring(0, regex.length() - 2);
						}
						Pattern.compile(regex);
						nameRegexMap.put(en.getName(), regex);
					} catch (Exception e) {
						modelMap.put("redirectionUrl", request.getContextPath() + "/admin/batch/init");
						modelMap.put("prompt", "e");
						modelMap.put("msg", " 无效的表达式：" + en.getLabel() + " :" + en.getRegexp());
						return "prompt";
					}
				}
				// The template's user-entry properties are checked with their regexp exactly as
				// stored, without the slash stripping.
				HashMap<String, RegProperty> registerRegexMap = new HashMap<String, RegProperty>();
				if (template.getRegPropertyList() != null) {
					for (RegProperty en : template.getRegPropertyList()) {
						if (en.getRegexp() == null || "".equals(en.getRegexp())) {
							continue;
						}
						registerRegexMap.put(en.getName(), en);
					}
				}
				// Each row passes only if every content regex and then every user-entry regex
				// matches. The first failure writes err_msg, adds the row to errList and skips
				// that row's remaining checks.
				for (HashMap<String, Object> map : dataList) {
					int flag = 0;
					// The stored patterns are already normalized, so this second stripping changes
					// a pattern only if it still begins or ends with a slash.
					for (Iterator<String> iterator = nameRegexMap.keySet().iterator(); iterator.hasNext();) {
						String key = iterator.next();
						String regex = nameRegexMap.get(key);
						System.out.println("regex:" + regex);
						if (regex.startsWith("/")) {
							regex = regex.substring(1);
						}
						if (regex.endsWith("/")) {
							regex = regex.substring(0, regex.length() - 1);
						}
						if (regex.endsWith("/i")) {
							regex = "(?i)" + regex.substring(0, regex.length() - 2);
						}
						// Pattern.matches must match the whole cell text, not a substring, and the
						// row map needs an entry for every key checked.
						if (!Pattern.matches(regex, map.get(key).toString())) {
							map.put("err_msg", map.get(key).toString() + " 数据正则验证无效");
							errList.add(map);
							flag = -1;
							break;
						}
					}
					if (flag == 0) {
						for (Iterator<String> iterator = registerRegexMap.keySet().iterator(); iterator.hasNext();) {
							String key = iterator.next();
							RegProperty regProperty = registerRegexMap.get(key);
							String regex = regProperty.getRegexp();
							System.out.println("regProperty regex:" + regex);
							if (!Pattern.matches(regex, map.get(key).toString())) {
								map.put("err_msg", regProperty.getLabel() + " 数据正则验证无效");
								errList.add(map);
								flag = -1;
								break;
							}
						}
					}
					if (flag == 0) {
						passdataList.add(map);
					}
				}
				List<Apply> applyList = new ArrayList<Apply>();
				// Rows without a username key are dropped silently: they reach neither applyList
				// nor errList.
				for (HashMap<String, Object> map : passdataList) {
					if (map.get("username") != null) {
						try {
							User user = new User();
							user.setUsername(map.get("username").toString());
							String pwd = map.get("password").toString();
							// An empty-string password is replaced by a random one. Any other
							// value is used as typed and is later sent to the platform as is.
							user.setPassword("".equals(pwd) ? randomValueStringGenerator.generate() : pwd);
							Apply apply = new Apply();
							apply.setId(UUIDTools.generatorUUID());
							apply.setStatus(ApplyService.APPLY_PAY);
							apply.setCreateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
							apply.setTemplateId(templateId);
							// Every imported application gets a one-year limit, a price of 0.01
							// and the centralized-payment type, whatever the sheet contains.
							apply.setYearLimit(Integer.parseInt("1"));
							apply.setPrice(Double.parseDouble("0.01"));
							apply.setPayType("集中付费");
							List<RegProperty> certRegPropertyList = new ArrayList<RegProperty>();
							// Builds one certificate property per template content property,
							// carrying the row's value and flag 1. A key missing from the row
							// throws, and the catch below turns that into an error row.
							for (RegProperty en : regPropertyList) {
								RegProperty certProperty = new RegProperty();
								certProperty.setApplyId(apply.getId());
								certProperty.setType(en.getType());
								certProperty.setName(en.getName());
								certProperty.setLabel(en.getLabel());
								certProperty.setValue(map.get(en.getName()).toString());
								certProperty.setShortName(en.getShortName());
								certProperty.setFlag(1);
								certRegPropertyList.add(certProperty);
							}
							RegProperty aliasProperty = new RegProperty();
							aliasProperty.setFlag(1);
							aliasProperty.setApplyId(apply.getId());
							aliasProperty.setType("text");
							aliasProperty.setShortName("cert_alias");
							aliasProperty.setName("cert_alias");
							aliasProperty.setLabel("别名");
							aliasProperty.setValue(map.get("cert_alias").toString());
							// The alias property goes in at index 0, so it comes before the
							// template's properties.
							certRegPropertyList.add(0, aliasProperty);
							apply.setCertPropertyList(certRegPropertyList);
							apply.setTemplate(template);
							{// 填充用户填写数据
								// User-entry properties get flag 0, which sets them apart from the
								// flag-1 certificate properties above.
								List<RegProperty> regList = new ArrayList<RegProperty>();
								if (template.getRegPropertyList() != null) {
									for (RegProperty en : template.getRegPropertyList()) {
										RegProperty regProperty = new RegProperty();
										regProperty.setApplyId(apply.getId());
										regProperty.setType(en.getType());
										regProperty.setName(en.getName());
										regProperty.setLabel(en.getLabel());
										regProperty.setValue(map.get(en.getName()).toString());
										regProperty.setShortName(en.getShortName());
										regProperty.setFlag(0);
										regList.add(regProperty);
									}
									apply.setUserPropertyList(regList);
								}
							}
							// The key algorithm is taken from the public key of the template RA's
							// CA root certificate.
							X509Certificate x509Certificate = CertificateConverter
									.fromBase64(template.getRa().getCaRoot());
							apply.setAlgorithm(x509Certificate.getPublicKey().getAlgorithm());
							apply.setNonce(new RandomValueStringGenerator(16).generate());
							apply.setApplicant(user);
							apply.setImpMap(map);
							applyList.add(apply);
						} catch (Exception e) {
							e.printStackTrace();
							// 日志中不输出密码
							HashMap<String, Object> logMap = new HashMap<String, Object>(map);
							logMap.remove("password");
							errlogger.error(logMap + e.getMessage());
							map.put("err_msg", "数据异常" + e.getMessage());
							errList.add(map);
						}
					}
				}
				// Registration happens one Apply at a time; a rejected one does not stop the rest.
				for (Apply apply : applyList) {
					AuthUserpswd userpswd = new AuthUserpswd();
					userpswd.setAppId(SparkConnectConfig.getValue("app_ID"));
					userpswd.setUsername(apply.getApplicant().getUsername());
					// The plain password is sent for registration. It is replaced by its BCrypt
					// hash only after a successful response, so the order of these steps must be
					// kept.
					userpswd.setPassword(apply.getApplicant().getPassword().getBytes(), 1);
					Response res = sparkClient.registerUsername(userpswd);
					// A ret of 0 means success: the returned openid is stored on the user before
					// insertApply persists the Apply.
					if (res.getRet().intValue() == 0) {
						System.out.println("response>" + res.getRet());
						System.out.println("getOpenid>" + res.getOpenid());
						apply.getApplicant().setOpenid(res.getOpenid());
						// 本地只存密码的加盐散列，与注册账号相同
						apply.getApplicant().setPassword(new BCryptPasswordEncoder().encode(apply.getApplicant().getPassword()));
						// A non-zero ret stores nothing locally; the row goes back to errList with
						// the platform's message.
						applyService.insertApply(apply);
					} else {
						HashMap<String, Object> impMap = apply.getImpMap();
						impMap.put("err_msg", res.getMsg());
						errList.add(impMap);
						System.out.println("response>" + res.getRet());
						System.out.println("response>" + res.getMsg());
					}
				}
				// rowList starts with exactly two header rows. Size 2 with no errors means every
				// data row was complete and imported.
				if (rowList.size() <= 2 && errList.size() <= 0) {
					modelMap.put("prompt", "s");
				} else {
					String path = request.getSession().getServletContext().getRealPath("/");
					path += "/tmp";
					// The random file name keeps one import from overwriting another's error file.
					// The time query parameter gives each returned link a distinct URL.
					String errFileName = "errList_" + UUID.randomUUID().toString().replace("-", "") + ".xlsx";
					String errFileUrl = "/tmp/" + errFileName + "?time=" + new Date().getTime();
					File folderFile = new File(path);
					if (!folderFile.exists()) {// 如果文件夹不存在
						folderFile.mkdirs();
					}
					path += "/" + errFileName;
					FileOutputStream outfile = new FileOutputStream(path);
					// The error workbook is written under the webapp's real path, in /tmp, and
					// served through errFileUrl.
					writeErrMsg(response, rowList, errList, outfile);
					modelMap.put("errMsgFile", errFileUrl);
					modelMap.put("prompt", "e");
				}
				modelMap.put("resultMsg", "导入执行完成");
				return "/admin/batch/init";
			}
		} else {
			response.sendRedirect(request.getContextPath() + "/admin/platform/setup");
			return null;
		}
	}

	/**
	 * Builds the download workbook. First come copies of the rows in rowList, that is the two
	 * header rows plus rows readXls skipped. Then comes one row per errList map, filled by the
	 * column keys plus err_msg. The response parameter is not used, and the stream passed in is
	 * closed here.
	 */
	private void writeErrMsg(HttpServletResponse response, List<Row> rowList, List<HashMap<String, Object>> errList,
			FileOutputStream outputStream) throws IOException {
		Workbook workbook = new XSSFWorkbook();
		// 创建页签
		Sheet errsheet = workbook.createSheet("data");
		// Row index 1 holds the keys in its cell comments, exactly as readXls read them.
		Row title = rowList.get(1);
		int size = title.getPhysicalNumberOfCells();
		String[] keys = new String[size + 1];
		for (int k = 0; k < size; k++) {
			Cell cell = title.getCell(k);
			keys[k] = cell.getCellComment().getString().getString();
		}
		// The extra header cell is added to the uploaded sheet's title row before the copy below,
		// so the copied header carries the error-message column too.
		Cell msg = title.createCell(size);
		msg.setCellValue("异常信息");
		keys[size] = "err_msg";
		int i = 0;
		// Skipped rows are copied as displayed text with no err_msg, since no map was made for
		// them.
		for (Row sourceRow : rowList) {
			Row newRow = errsheet.createRow(i);
			int lastCellNum = sourceRow.getLastCellNum();
			for (int n = 0; n < lastCellNum; n++) {
				Cell sourceCell = sourceRow.getCell(n);
				Cell newCell = newRow.createCell(n);
				newCell.setCellValue(sourceCell == null ? "" : new DataFormatter().formatCellValue(sourceCell));
				if (sourceCell != null && sourceCell.getCellComment() != null) {
					// Each copied comment gets a new anchor. The box spans columns 4 to 8 and rows
					// 2 to 5, whatever the source cell's position.
					Drawing patr = errsheet.createDrawingPatriarch();
					Comment comment = patr.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, 4, 2, 8, 5));
					comment.setString(new XSSFRichTextString(sourceCell.getCellComment().getString().getString()));
					newCell.setCellComment(comment);
				}
			}
			i++;
		}
		// Error rows start right after the copied rows. A key absent from a map leaves its cell
		// empty.
		for (HashMap<String, Object> map : errList) {
			Row newRow = errsheet.createRow(i);
			for (int k = 0; k < size + 1; k++) {
				Cell newCell = newRow.createCell(k);
				newCell.setCellValue(map.get(keys[k]) == null ? "" : map.get(keys[k]).toString());
			}
			i++;
		}
		workbook.write(outputStream);
		outputStream.close();
	}

	/**
	 * Reads the sheet from row index 2 down to the first missing row, so an empty row in between
	 * ends reading early. Each complete row becomes a map from the row-2 comment keys to cell
	 * text.
	 */
	private List<HashMap<String, Object>> readXls(Sheet sheet, List<Row> rowList) {
		List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// These two header rows must stay at positions 0 and 1 of rowList, since process and
		// writeErrMsg both depend on that.
		rowList.add(sheet.getRow(0));
		rowList.add(sheet.getRow(1));
		Row title = sheet.getRow(1);
		int size = title.getPhysicalNumberOfCells();
		String[] keys = new String[size];
		for (int i = 0; i < size; i++) {
			Cell cell = title.getCell(i);
			keys[i] = cell.getCellComment().getString().getString();
		}
		int rowIndex = 2;
		for (Row row = sheet.getRow(rowIndex); row != null; row = sheet.getRow(rowIndex)) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			boolean allNotNull = true;
			for (int i = 0; i < size; i++) {
				Cell cell = row.getCell(i);
				// 日志中不输出密码
				System.out.println(keys[i] + "cell" + ("password".equals(keys[i]) ? "" : cell));
				// DataFormatter gives the text as shown: a cell showing 12345 yields "12345", not
				// "12345.0".
				if (cell != null) {
					// a number typed into a cell is read as the text it shows
					hm.put(keys[i], new DataFormatter().formatCellValue(cell));
				} else {
					// Only the column at index 1 may be missing, and it is stored as the empty
					// string. A missing cell in any other column rejects the row.
					if (i == 1) {
						hm.put(keys[i], "");
					} else {
						allNotNull = false;
					}
				}
			}
			if (allNotNull) {
				dataList.add(hm);
			} else {
				// Rejected rows are not validated; they appear in the error workbook only as
				// copied rows.
				rowList.add(row);
			}
			rowIndex++;
		}
		System.out.println(dataList.size() + " rows");
		return dataList;
	}

}
