package cn.com.ixvolio.online.entity;

import cn.com.ixvolio.online.config.GlobalConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Auditor group. authority holds the JSON array of menu ids; resourceList is derived from it.
 */
public class Group implements Serializable {
	private String id;//群组ID，32位的UUID
	private String name;//群组名称
	private String descr;//描述
	private String authority;//菜单ID的JSON数组，如["1","2"]
	private String trackid;//轨迹ID
	private List<Resource> resourceList = new ArrayList<Resource>();//根据authority自动补齐，不参与数据库操作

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
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getAuthority() {
		return authority;
	}
	/**
	 * Also rebuilds resourceList from the menu through GlobalConfig.getResource. Unknown ids are
	 * skipped; text that does not parse (such as "null") gives an empty list.
	 */
	public void setAuthority(String authority) {
		this.authority = authority;
		List<Resource> list = new ArrayList<Resource>();
		try {
			ResourceList r = new ObjectMapper().readValue("{\"authority\":" + authority + "}", ResourceList.class);
			for (Resource res : r.getAuthority()) {
				Resource menu = GlobalConfig.getResource(res.getId());
				if (menu != null) {
					list.add(menu);
				}
			}
		} catch (Exception e) {
			// 解析失败时菜单为空
		}
		this.resourceList = list;
	}
	public String getTrackid() {
		return trackid;
	}
	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
	public List<Resource> getResourceList() {
		return resourceList;
	}
}
