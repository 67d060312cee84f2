/*
 * Declares storage for ShecaEnvsn records: bulk import from an untyped List, fetch and update by
 * String key, and count and list filtered by a Map. genNextEnvsn takes no arguments and returns a
 * single record.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.ShecaEnvsn;

import java.util.List;
import java.util.Map;

public interface ShecaEnvsnMapper extends SqlMapper {
    /**
     * 批量插入
     */
    int importSnList(List shecaEnvsns);

    /**
     * 通过主键获取
     */
    ShecaEnvsn selectByPrimaryKey(String id);

    /**
     * sn最大的记录
     */
    ShecaEnvsn genNextEnvsn();

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(ShecaEnvsn record);

    /**
     * 查询总数
     */
    int countShecaEnvsn(Map map);

    /**
     * 查询列表
     */
    List<ShecaEnvsn> selectShecaEnvsnList(Map map);

}
