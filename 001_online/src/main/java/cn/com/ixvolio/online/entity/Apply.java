/*
 * Carries one certificate application as a mutable bean: request data such as the PKCS10 text and
 * template ID, the issued certificate and encryption material, payment and audit details, and the
 * linked Template and User objects. Almost every member is a plain getter or setter that stores or
 * returns the reference it is given. The only logic is in the certificate-property setters, which
 * also rebuild subject from the property list, so a subject set with setSubject before them does
 * not last. The two-argument setter runs the one-argument one first and then stamps the apply ID
 * on each property.
 */
package cn.com.ixvolio.online.entity;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

public class Apply {
	private String id;//申请ID，主键
	private String raId;//所属RA的ID
	private String clientId;//业务平台用户标识
	private String userId;//用户表中申请者名称
	private String subject;//申请主题
	private String p10;//PKCS10数据
	private Integer optType;//1:申请时上传p10和模板 2：下载时不需要生成p10，是否需要证书口令，全部放到证书中
	private Integer status;//状态值,1暂停,0正常,-1停止
	private Timestamp createDate;//申请时间
	private String templateId;//证书模板
	private String certificate;//证书内容
	private String nonce;//口令
	private Integer yearLimit;//购买时长
	private Double price;//购买价格
	private String algorithm;//算法
	private String reason;//数据审核不通过的原因
	private String auditor;//数据审核人
	private String encKey;//加密私钥
	private String encCertificate;//加密证书
	private Template template;//证书模板
	private List<RegProperty> userPropertyList;//用户证书申请信息
	private List<RegProperty> certPropertyList;//证书属性信息
	private String tradeNo;//支付宝的交易单号
	private String tradeStatus;//支付宝的交易状态
	private String descr;//商品描述
	private String payType;//支付类型
	private String payDescr;//支付方式打回原因
	private Double payAmount;//商品总价
	private String payAuditor;//线下支付审核人
	
	private User alipayAuditor;//支付单审核人
	private User dataAuditor;//数据审核人
	private User applicant;//申请人
	/**
	 * Map of values of any type under string keys; this class only stores and returns the same map
	 * reference.
	 */
	private HashMap<String,Object> impMap;
	
	public User getDataAuditor() {
		return dataAuditor;
	}
	public void setDataAuditor(User dataAuditor) {
		this.dataAuditor = dataAuditor;
	}
	public String getPayAuditor() {
		return payAuditor;
	}
	public void setPayAuditor(String payAuditor) {
		this.payAuditor = payAuditor;
	}
	public User getAlipayAuditor() {
		return alipayAuditor;
	}
	public void setAlipayAuditor(User alipayAuditor) {
		this.alipayAuditor = alipayAuditor;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getPayDescr() {
		return payDescr;
	}
	public void setPayDescr(String payDescr) {
		this.payDescr = payDescr;
	}
	public Double getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(Double payAmount) {
		this.payAmount = payAmount;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getTradeStatus() {
		return tradeStatus;
	}
	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	public Integer getYearLimit() {
		return yearLimit;
	}
	public void setYearLimit(Integer yearLimit) {
		this.yearLimit = yearLimit;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Template getTemplate() {
		return template;
	}
	public void setTemplate(Template template) {
		this.template = template;
	}
	public List<RegProperty> getUserPropertyList() {
		return userPropertyList;
	}
	public void setUserPropertyList(List<RegProperty> userPropertyList) {
		this.userPropertyList = userPropertyList;
	}
	public List<RegProperty> getCertPropertyList() {
		return certPropertyList;
	}
	/**
	 * Sets the list and subject as the overload below does, then sets applyID on each property in
	 * place. A null list throws NullPointerException.
	 */
	public void setCertPropertyList(String applyID,List<RegProperty> certPropertyList) {
		// Runs first so the list is stored and subject rebuilt before the loop. The loop then
		// walks that same list, so each RegProperty the caller passed in is changed, not a copy.
		setCertPropertyList(certPropertyList);
		for (RegProperty reg : this.certPropertyList) {
			reg.setApplyId(applyID);
		}
	}
	
	/**
	 * Stores the list, then rebuilds subject as the fixed prefix C=CN,CN= plus the value of the
	 * first property whose short name is cert_alias. Example: properties with short names org and
	 * cert_alias and values x and demo give subject C=CN,CN=demo. With no cert_alias entry the
	 * subject stays C=CN,CN= with nothing after it.
	 */
	public void setCertPropertyList(List<RegProperty> certPropertyList) {
		this.certPropertyList = certPropertyList;
		// Resetting here discards any subject set earlier, including one built by a previous call,
		// so calling this setter again never appends a second value.
		this.subject = "C=CN,CN=";
		// A null list throws NullPointerException here, after the field has already been set to
		// null and subject reset.
		for (RegProperty reg : certPropertyList) {
			if("cert_alias".equals(reg.getShortName())){
				// A null value is appended as the text null, as Java string concatenation does.
				this.subject += reg.getValue();
				// Only the first match counts, so any later cert_alias entries are ignored.
				break;
			}
		}
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Integer getOptType() {
		return optType;
	}
	public void setOptType(Integer optType) {
		this.optType = optType;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Timestamp getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getNonce() {
		return nonce;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public String getRaId() {
		return raId;
	}
	public void setRaId(String raId) {
		this.raId = raId;
	}
	public String getP10() {
		return p10;
	}
	public void setP10(String p10) {
		this.p10 = p10;
	}
	public String getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public String getAuditor() {
		return auditor;
	}
	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}
	public String getEncKey() {
		return encKey;
	}
	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}
	public String getEncCertificate() {
		return encCertificate;
	}
	public void setEncCertificate(String encCertificate) {
		this.encCertificate = encCertificate;
	}
	public User getApplicant() {
		return applicant;
	}
	public void setApplicant(User applicant) {
		this.applicant = applicant;
	}
	public HashMap<String, Object> getImpMap() {
		return impMap;
	}
	public void setImpMap(HashMap<String, Object> impMap) {
		this.impMap = impMap;
	}
}
