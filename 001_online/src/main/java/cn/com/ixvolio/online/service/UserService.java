/*
 * Service contract for User records with the same method names and signatures as UserMapper:
 * lookups by account id, username or openid, insert, update, delete, and list and count filtered
 * by a Map.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.User;

import java.util.List;
import java.util.Map;

public interface UserService {
    void deleteByPrimaryKey(String id);

    User selectUserByAccountId(String id);

    User selectUserByUsername(String username);

    User selectUserByOpenid(String openid);

    void updateByPrimaryKey(User user);

    void insertUser(User user);

    List<User> selectUsers(Map param);

    int countUsers(Map param);

}
