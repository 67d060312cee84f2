/*
 * Service contract over ShecaEnvsn records: typed bulk import, fetch by String id, and count and
 * list filtered by a Map, with no update or next-number call.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.ShecaEnvsn;

import java.util.List;
import java.util.Map;

public interface ShecaEnvsnService {
    /**
     * 批量插入
     */
    void importSnList(List<ShecaEnvsn> shecaEnvsns);

    /**
     * 通过主键获取
     */
    ShecaEnvsn selectShecaEnvsn(String id);

    /**
     * 查询总数
     */
    int countShecaEnvsn(Map params);

    /**
     * 查询列表
     */
    List<ShecaEnvsn> selectShecaEnvsnList(Map params);

}
