/*
 * Declares storage for Ra records: insert, fetch and update by String primary key, plus count and
 * list queries filtered by a caller-supplied Map.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.Ra;

import java.util.List;
import java.util.Map;

public interface RaMapper extends SqlMapper {
    /**
     * 插入
     */
    int insert(Ra record);

    /**
     * 通过主键获取
     */
    Ra selectByPrimaryKey(String id);

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(Ra record);

    /**
     * 查询总数
     */
    int countByMap(Map map);

    /**
     * 查询列表
     */
    List<Ra> selectByMap(Map map);
}
