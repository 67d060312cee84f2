/*
 * Holds one certificate template, where price tiers and registration fields are kept twice: as
 * JSON array text in priceLevel and template, and as parsed lists in priceLevelList and
 * regPropertyList. The two string setters store the text and then parse it with a Jackson
 * ObjectMapper. They wrap the array in a one-key object so it maps onto PriceLevelList or
 * RegPropertyList. The list setters and the field initializers do not convert the other way, so
 * text and list only match after a string setter has run and parsed without error.
 */
package cn.com.ixvolio.online.entity;

import java.sql.Timestamp;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class Template {
	private String id; // 模板ID，32位的UUID
	private String name; // 证书模板名称
	private String raId; // 所属RAID， 32位的UUID
	/**
	 * The getter returns this same array, so a caller who changes its bytes changes this template
	 * too.
	 */
	private byte[] icon; // 图标
	private String descr; // 描述
	/**
	 * Starts as the text [] while priceLevelList starts null, because the initializer does not go
	 * through setPriceLevel.
	 */
	private String priceLevel = "[]"; // 不同年限的价格策略
	private Integer status; // 模板状态， 1有效； 0无效
	private Timestamp createDate; // 创建日期， 创建时间
	private String template = "[]"; // 注册模板， 使用空数组初始化
	private String trackid; // 轨迹ID，32位UUID
	private String algorithm; // 算法信息
	private Integer certType; // 证书类型：1单证2双证
	private Integer mode; // 1并发给口令2选择给口令
	private Integer businessType; // 业务类型1仅有验证、2仅有用户证书、3仅有组织证书
	private Integer priceStrategy = 0; // 1阶梯价格，0固定价格，线下认证禁用
	private Ra ra; // 证书机构实体
	private Integer count; // 下载次数
	private Integer realname = 0; // 是否进行实名认证，默认为0不实名，线下认证禁用
	private Integer coverSwitch = 0; // 是否封面0开1闭
	private List<PriceLevel> priceLevelList; // 该条件只是方便javaBean，不参与数据库操作，根据priceLevel自动补齐
	private List<RegProperty> regPropertyList; // 该条件只是方便javaBean，不参与数据库操作，根据template自动补齐

	public Integer getCoverSwitch() {
		return coverSwitch;
	}

	public void setCoverSwitch(Integer coverSwitch) {
		this.coverSwitch = coverSwitch;
	}

	public Integer getRealname() {
		return realname;
	}

	public void setRealname(Integer realname) {
		this.realname = realname;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getCertType() {
		return certType;
	}

	public void setCertType(Integer certType) {
		this.certType = certType;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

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

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getPriceLevel() {
		return priceLevel;
	}

	public void setPriceLevel(String priceLevel) {
		this.priceLevel = priceLevel;
		// The text is already stored above, so when parsing fails the string holds the new value
		// while the list keeps the old one.
		try {
			// Example: [{"yearLimit":1,"price":100}] becomes
			// {"priceLevel":[{"yearLimit":1,"price":100}]}, which reads as one PriceLevel with
			// yearLimit 1 and price 100.0.
			String str = "{\"priceLevel\":" + priceLevel+"}";
			ObjectMapper objectMapper = new ObjectMapper();
			PriceLevelList p = objectMapper.readValue(str, PriceLevelList.class);
	        this.priceLevelList = p.getPriceLevel();
		} catch (Exception e) {
			// 解析失败时保留原有的价格列表
		}
		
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

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
		try {
			// Uses the same wrap-and-parse steps as setPriceLevel. Text that does not parse as a
			// JSON array of RegProperty objects leaves regPropertyList unchanged, even though
			// template already holds the new text.
			String str = "{\"template\":" + template+"}";
			ObjectMapper objectMapper = new ObjectMapper();
			RegPropertyList p = objectMapper.readValue(str, RegPropertyList.class);
	        this.regPropertyList = p.getTemplate();
		} catch (Exception e) {
			// 解析失败时保留原有的属性列表
		}
	}

	public Integer getPriceStrategy() {
		return priceStrategy;
	}

	public void setPriceStrategy(Integer priceStrategy) {
		this.priceStrategy = priceStrategy;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public Ra getRa() {
		return ra;
	}

	public void setRa(Ra ra) {
		this.ra = ra;
	}

	public List<PriceLevel> getPriceLevelList() {
		return priceLevelList;
	}

	/**
	 * Does not rewrite priceLevel, and a later setPriceLevel call replaces this list with its own
	 * parse result.
	 */
	public void setPriceLevelList(List<PriceLevel> priceLevelList) {
		this.priceLevelList = priceLevelList;
	}

	public List<RegProperty> getRegPropertyList() {
		return regPropertyList;
	}

	/**
	 * Does not rewrite template, and a later setTemplate call replaces this list.
	 */
	public void setRegPropertyList(List<RegProperty> regPropertyList) {
		this.regPropertyList = regPropertyList;
	}

	public Integer getBusinessType() {
		return businessType;
	}

	public void setBusinessType(Integer businessType) {
		this.businessType = businessType;
	}
}
