/*
 * Declares insert, fetch by String primary key, and update for Param records, with no list or
 * count query.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.Param;

public interface ParamMapper extends SqlMapper{
    /**
     * 插入
     */
    int insert(Param record);

    /**
     * 通过主键获取
     */
    Param selectByPrimaryKey(String id);

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(Param record);
}
