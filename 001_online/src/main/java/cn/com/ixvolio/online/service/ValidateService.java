/*
 * Service contract for Validate records keyed by Integer: insert, fetch and update by id, plus
 * list and count filtered by a caller-supplied Map.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.Validate;

import java.util.List;
import java.util.Map;

public interface ValidateService {
    /**
     * 插入
     */
    void insertValidate(Validate record);

    /**
     * 通过主键获取
     */
    Validate selectValidate(Integer id);

    /**
     * 通过主键更新
     */
    void updateValidate(Validate record);

    /**
     * 查询总数
     */
    int countValidate(Map map);

    /**
     * 查询列表
     */
    List<Validate> selectValidateList(Map map);
}
