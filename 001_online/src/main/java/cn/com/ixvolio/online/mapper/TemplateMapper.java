/*
 * Declares storage for Template records: insert, fetch and update by String key, and count and
 * list filtered by a Map. updateByRaId is a Map-driven update that returns nothing rather than a
 * row count.
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.Template;

import java.util.List;
import java.util.Map;

public interface TemplateMapper extends SqlMapper {
    /**
     * 插入
     */
    int insert(Template record);

    /**
     * 通过主键获取
     */
    Template selectByPrimaryKey(String id);

    /**
     * 通过主键更新
     */
    int updateByPrimaryKey(Template record);

    /**
     * 查询总数
     */
    int countByMap(Map map);

    /**
     * 查询列表
     */
    List<Template> selectByMap(Map map);

    /**
     * 按RA更新
     */
    void updateByRaId(Map map);
}
