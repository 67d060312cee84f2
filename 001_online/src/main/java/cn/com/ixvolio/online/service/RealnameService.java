/*
 * Real-name identity checks and SMS verification: verify returns a result map, while sending and
 * checking codes report success as booleans.
 */
package cn.com.ixvolio.online.service;

import java.util.Map;

public interface RealnameService {
    // 实名校验
    Map<String, Object> verify(String name, String idcard, String phone);

    // 发送验证码
    boolean sendMsg(String phone);

    // 短信验证校验验证码
    boolean verifyVCode(String phone, String vcode);

}
