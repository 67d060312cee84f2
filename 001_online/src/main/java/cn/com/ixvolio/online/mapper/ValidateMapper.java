/*
 * Declares storage for Validate records keyed by Integer: insert, fetch and update by primary key,
 * plus list and count queries filtered by a caller-supplied Map.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.Validate;

import java.util.List;
import java.util.Map;

public interface ValidateMapper extends SqlMapper {

    /**
     * 插入
     */
    int insert(Validate record);

    /**
     * 通过主键获取
     */
    Validate selectByPrimaryKey(Integer id);

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(Validate record);

    /**
     * 查询总数
     */
    int countByMap(Map map);

    /**
     * 查询列表
     */
    List<Validate> selectByMap(Map map);
}
