package cn.com.ixvolio.online.entity;

/**
 * SHECA envelope serial number; status 1 = used.
 */
public class ShecaEnvsn {
	private String sn;//信封序列号
	private Integer status;//1已使用

	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
