/*
 * Plain data holder for an API client application: an id, a display name and description, the key
 * and secret pair, and an integer status flag, all read and written through getters and setters.
 */
package cn.com.ixvolio.online.entity;

/**
 * API client application with its key and secret.
 */
public class App {
	private String id;//32位的UUID
	private String name;
	private String description;
	/**
	 * appKey and appSecret together form the client's credential pair.
	 */
	private String appKey;
	private String appSecret;
	private Integer status;//1有效,0无效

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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAppSecret() {
		return appSecret;
	}
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
