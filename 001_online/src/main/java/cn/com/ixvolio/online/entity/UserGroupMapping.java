/*
 * Join row that links one user id to one group id and carries a track id. Both ids are plain
 * strings, and nothing here checks that they exist.
 */
package cn.com.ixvolio.online.entity;

/**
 * Link of one user to one group.
 */
public class UserGroupMapping {
	private String userId;//用户ID
	private String groupId;//群组ID
	private String trackid;//轨迹ID

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getTrackid() {
		return trackid;
	}
	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
}
