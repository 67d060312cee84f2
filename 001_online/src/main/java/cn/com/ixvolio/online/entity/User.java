/*
 * Account record that doubles as the Spring Security principal. The stored fields cover identity,
 * password, openid, role, status, certificate, track id and audit group. Authorities are not
 * stored; setAuthorities attaches them after loading, and the account-state checks below ignore
 * status.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Account and login principal. The login name is id (the "accountId"); authorities follow role and
 * are set by UserServiceImpl, not stored.
 */
public class User implements UserDetails {
	private String id;//用户ID，32位的UUID
	private String username;//用户名或证书CN
	private String password;//口令
	private String openid;//Spark平台的openid
	private Integer role;//0用户,1审核员,2操作员,3管理员
	private Integer status;//800禁用
	private String certificate;//PEM证书
	private String trackid;//轨迹ID
	private Group group;//所属审核群组
	private List<GrantedAuthority> authorities;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	@Override
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public Integer getRole() {
		return role;
	}
	public void setRole(Integer role) {
		this.role = role;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getTrackid() {
		return trackid;
	}
	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
	@Override
	public List<GrantedAuthority> getAuthorities() {
		return authorities;
	}
	public void setAuthorities(List<GrantedAuthority> authorities) {
		this.authorities = authorities;
	}
	/**
	 * All four state checks return true unconditionally, so Spring Security never refuses this
	 * principal for expiry, lock, stale credentials or disablement.
	 */
	@Override
	public boolean isAccountNonExpired() {
		return true;
	}
	@Override
	public boolean isAccountNonLocked() {
		return true;
	}
	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}
	@Override
	public boolean isEnabled() {
		return true;
	}
}
