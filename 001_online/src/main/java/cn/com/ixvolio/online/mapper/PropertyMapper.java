/*
 * Declares storage for RegProperty records, keyed by Integer rather than String. Besides
 * single-row insert, fetch, update, and count and list filtered by a Map, it offers list-based
 * batch insert and update, a Map-driven batchInsert, and deletion of properties by apply id.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.RegProperty;

import java.util.List;
import java.util.Map;

public interface PropertyMapper extends SqlMapper{
    /**
     * 批量插入
     */
    int batchProperty(List<RegProperty> list);

    /**
     * 批量更新
     */
    int batchUpdateProperty(List<RegProperty> list);

    /**
     * 插入
     */
    int insert(RegProperty record);

    /**
     * 通过主键获取
     */
    RegProperty selectByPrimaryKey(Integer id);

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(RegProperty record);

    /**
     * 查询总数
     */
    int countByMap(Map map);

    /**
     * 查询列表
     */
    List<RegProperty> selectByMap(Map map);

    void deletePropertyByApplyId(String applyId);

    void batchInsert(Map param);
}
