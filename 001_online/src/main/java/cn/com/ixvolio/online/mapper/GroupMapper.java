/*
 * Declares storage for Group records and for the UserGroupMapping link between users and groups.
 * Groups use a String primary key with insert, fetch, update, delete, and count and list queries
 * filtered by a Map. Membership rows are counted, inserted and deleted by passing a whole
 * UserGroupMapping, so one record object can drive a membership check, an add or a removal.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.Group;
import cn.com.ixvolio.online.entity.UserGroupMapping;

import java.util.List;
import java.util.Map;

public interface GroupMapper extends SqlMapper {
    /**
     * 插入
     */
    int insert(Group record);

    /**
     * 通过主键获取
     */
    Group selectByPrimaryKey(String id);

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(Group record);

    /**
     * 查询总数
     */
    int countByMap(Map map);

    /**
     * 查询列表
     */
    List<Group> selectByMap(Map map);

    /**
     * 删除群组
     */
    void deleteGroup(String id);

    /**
     * 群组中插入用户
     */
    void insertUserGroupMapping(UserGroupMapping record);

    /**
     * 用户在群组中的数量
     */
    int countUserGroupMapping(UserGroupMapping record);

    /**
     * 从群组中删除用户
     */
    void deleteUserGroupMapping(UserGroupMapping record);
}
