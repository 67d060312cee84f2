/*
 * Declares storage operations for App records: insert, fetch and update by String primary key,
 * plus count and list queries filtered by a caller-supplied Map.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.App;

import java.util.List;
import java.util.Map;

public interface AppMapper extends SqlMapper {
    /**
     * 插入
     */
    int insert(App record);

    /**
     * 通过主键获取
     */
    App selectByPrimaryKey(String id);

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(App record);

    /**
     * 查询总数
     */
    int countByMap(Map map);

    /**
     * 查询列表
     */
    List<App> selectByMap(Map map);
}
