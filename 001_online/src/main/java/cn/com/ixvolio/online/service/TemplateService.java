/*
 * Service contract for Template records: insert, fetch and update by String id, count and list
 * filtered by a Map, and getDefaultTemplate, which takes no arguments and returns one Template.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.Template;

import java.util.List;
import java.util.Map;

public interface TemplateService {
    /**
     * 插入数据库
     */
    void insertTemplate(Template template);

    /**
     * 通过主键获取
     */
    Template selectTemplate(String id);

    /**
     * 通过主键更新
     */
    void updateTemplate(Template template);

    /**
     * 查询总数
     */
    int countTemplate(Map map);

    /**
     * 查询列表
     */
    List<Template> selectTemplateList(Map map);

    /**
     * 查询默认模板
     */
    Template getDefaultTemplate();
}
