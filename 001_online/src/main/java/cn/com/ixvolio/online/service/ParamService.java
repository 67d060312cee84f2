/*
 * Service contract for Param records: insert, fetch by String id, and update, with no listing.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.Param;

public interface ParamService {
    /**
     * 插入
     */
    void insertParam(Param param);

    /**
     * 通过主键获取
     */
    Param selectParam(String id);

    /**
     * 通过主键更新
     */
    void updateParam(Param param);

}
