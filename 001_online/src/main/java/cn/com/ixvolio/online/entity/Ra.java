package cn.com.ixvolio.online.entity;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * RA / CA connection. template holds the RA's form fields as a JSON array; entityList is parsed
 * from it by setTemplate, the same way as Template. operator and ca are set by the services, not
 * stored; the views show ca.
 */
public class Ra {
	private String id;//RA ID，32位的UUID
	private String name;//名称
	private String raId;//CA端的模板ID
	private String serviceName;//证书服务的Bean名，如shecaServiceImpl
	private String config;//连接配置JSON
	private String certificate;//操作员证书，Base64
	private String caRoot;//CA根证书，Base64
	private Integer status;//1有效,0无效
	private String template = "[]";//注册字段JSON
	private List<RaEntity> entityList;//根据template自动补齐，不参与数据库操作
	private UserCert operator;
	private UserCert ca;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRaId() {
		return raId;
	}
	public void setRaId(String raId) {
		this.raId = raId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getCaRoot() {
		return caRoot;
	}
	public void setCaRoot(String caRoot) {
		this.caRoot = caRoot;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getTemplate() {
		return template;
	}
	/**
	 * Parses the text wrapped as {"template": ...} into entityList; a parse failure keeps the old
	 * list.
	 */
	public void setTemplate(String template) {
		this.template = template;
		try {
			RaEntityList p = new ObjectMapper().readValue("{\"template\":" + template + "}", RaEntityList.class);
			this.entityList = p.getTemplate();
		} catch (Exception e) {
			// 解析失败时保留原有的字段列表
		}
	}
	public List<RaEntity> getEntityList() {
		return entityList;
	}
	public void setOperator(UserCert operator) {
		this.operator = operator;
	}
	public UserCert getCa() {
		return ca;
	}
	public void setCa(UserCert ca) {
		this.ca = ca;
	}
}
