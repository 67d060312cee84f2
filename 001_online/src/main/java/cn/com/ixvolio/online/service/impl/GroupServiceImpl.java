/*
 * Thin Spring service over GroupMapper for group CRUD, counting and listing by a criteria map. It
 * also handles user-to-group membership, which keeps the user's role in step with the mapping:
 * adding a mapping sets the user's role to 1 and removing one sets it to 0. Each membership method
 * runs the user update and the mapping change in one transaction.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.online.entity.Group;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.entity.UserGroupMapping;
import cn.com.ixvolio.online.mapper.GroupMapper;
import cn.com.ixvolio.online.mapper.UserMapper;
import cn.com.ixvolio.online.service.GroupService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GroupServiceImpl implements GroupService {
    private Logger errlogger = Logger.getLogger("spark-error");
	
	@Autowired
	private GroupMapper groupMapper;
	
	@Autowired
	private UserMapper userMapper;
	
	@Override
	@Transactional
	public void insertGroup(Group group) {
		this.groupMapper.insert(group);		
	}

	@Override
	public Group selectGroup(String id) {
		return this.groupMapper.selectByPrimaryKey(id);
	}

	@Override
	@Transactional
	public void updateGroup(Group group) {
		this.groupMapper.updateByPrimaryKey(group);
		
	}

	@Override
	public int countGroup(Map map) {
		return this.groupMapper.countByMap(map);
	}

	@Override
	public List<Group> selectGroupList(Map map) {
		return this.groupMapper.selectByMap(map);
	}

	@Override
	public void deleteGroup(String id) {
		this.groupMapper.deleteGroup(id);
	}

	@Override
	@Transactional
	public void insertUserGroupMapping(UserGroupMapping mapping) {
	    // The user is looked up by the mapping's user id as an account id. If none is found, the
	    // NullPointerException aborts the transaction before the mapping is inserted.
	    User u = this.userMapper.selectUserByAccountId(mapping.getUserId());
	    u.setRole(1);
	    this.userMapper.updateByPrimaryKey(u);
		// Runs after the role update inside the same transaction, so a failed insert rolls the
		// role change back too.
		this.groupMapper.insertUserGroupMapping(mapping);
	}

	@Override
	@Transactional
	public void deleteUserGroupMapping(UserGroupMapping mapping) {
	    User u = this.userMapper.selectUserByAccountId(mapping.getUserId());
	    // The role goes straight to 0 and no count of the user's remaining mappings is consulted.
	    u.setRole(0);
	    this.userMapper.updateByPrimaryKey(u);
		this.groupMapper.deleteUserGroupMapping(mapping);
	}

	@Override
	public int countUserGroupMapping(UserGroupMapping mapping) {
		return this.groupMapper.countUserGroupMapping(mapping);
	}

}
