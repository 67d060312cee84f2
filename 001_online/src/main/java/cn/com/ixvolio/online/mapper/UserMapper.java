/*
 * Declares storage for User records: three single-row lookups (by account id, username or openid),
 * insert, update, delete by key, and list and count filtered by a Map.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.User;

import java.util.List;
import java.util.Map;

public interface UserMapper extends SqlMapper {

    void deleteByPrimaryKey(String applyId);

    User selectUserByAccountId(String id);

    User selectUserByUsername(String username);

    User selectUserByOpenid(String openid);

    void updateByPrimaryKey(User user);

    void insertUser(User user);

    List<User> selectUsers(Map param);

    int countUsers(Map param);
}
