/*
 * Service contract for groups and their user memberships, with the same operations as GroupMapper
 * but void inserts and updates. Count, insert and delete of memberships all take a
 * UserGroupMapping, so a caller can count first to detect an existing mapping before inserting.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.Group;
import cn.com.ixvolio.online.entity.UserGroupMapping;

import java.util.List;
import java.util.Map;

public interface GroupService {
    /**
     * 插入
     */
    void insertGroup(Group record);

    /**
     * 通过主键获取
     */
    Group selectGroup(String id);

    /**
     * 通过主键跟新
     */
    void updateGroup(Group record);

    /**
     * 查询总数
     */
    int countGroup(Map map);

    /**
     * 查询列表
     */
    List<Group> selectGroupList(Map map);

    /**
     * 删除群组
     */
    void deleteGroup(String id);

    /**
     * 群组中用户的数量
     */
    int countUserGroupMapping(UserGroupMapping record);

    /**
     * 群组中插入用户
     */
    void insertUserGroupMapping(UserGroupMapping record);

    /**
     * 删除用户
     */
    void deleteUserGroupMapping(UserGroupMapping record);
}
