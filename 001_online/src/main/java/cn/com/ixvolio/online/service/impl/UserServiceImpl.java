/*
 * Looks up and stores users through UserMapper. Lookups by account id also give the user Spring
 * Security authorities derived from the numeric role. Lookups by username or openid return the
 * mapper's User without setting authorities. Inserting a user with role 3 makes GlobalConfig
 * reload its admin list, so the cached list includes the new account.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.online.authority.OnlineAuthority;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.mapper.UserMapper;
import cn.com.ixvolio.online.service.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserServiceImpl implements UserService {

    @Autowired
    private UserMapper userMapper;

    @Override
    public void deleteByPrimaryKey(String accountId) {

    }

    @Override
    public User selectUserByAccountId(String accountId) {
        User user = userMapper.selectUserByAccountId(accountId);
        return setUserAuthorities(user);
    }

    /**
     * Maps role 0 to ROLE_USER, 1 to ROLE_AUDITOR, 2 to ROLE_OPERATOR and 3 to ROLE_ADMIN, giving
     * at most one authority. Any other role value gets an empty list. A null user is returned
     * unchanged.
     */
    private User setUserAuthorities(User user) {
        if (user != null) {
            List<GrantedAuthority> galist = new ArrayList<GrantedAuthority>();
            if (user.getRole() == 0) {
                GrantedAuthority ga = new OnlineAuthority("ROLE_USER");
                galist.add(ga);
            }
            if (user.getRole() == 1) {
                GrantedAuthority ga = new OnlineAuthority("ROLE_AUDITOR");
                galist.add(ga);
            }
            if (user.getRole() == 2) {
                GrantedAuthority ga = new OnlineAuthority("ROLE_OPERATOR");
                galist.add(ga);
            }
            if (user.getRole() == 3) {
                GrantedAuthority ga = new OnlineAuthority("ROLE_ADMIN");
                galist.add(ga);
            }
            user.setAuthorities(galist);


        }
        return user;
    }

    @Override
    public User selectUserByUsername(String username) {
        return userMapper.selectUserByUsername(username);
    }

    @Override
    public User selectUserByOpenid(String openid) {
        return userMapper.selectUserByOpenid(openid);
    }

    @Transactional
    @Override
    public void updateByPrimaryKey(User record) {
        userMapper.updateByPrimaryKey(record);
    }

    @Override
    public void insertUser(User user) {

        userMapper.insertUser(user);
        //如果是管理员，那么则全部重新载入所有管理员账号
        if (user.getRole() == 3) {
            GlobalConfig.getInstance().loadAdminList();
        }
    }

    @Override
    public List<User> selectUsers(Map map) {
        return userMapper.selectUsers(map);
    }

    @Override
    public int countUsers(Map map) {
        return userMapper.countUsers(map);
    }

}
