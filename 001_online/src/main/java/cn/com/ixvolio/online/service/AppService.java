/*
 * Service contract for App records with the same operations as AppMapper, but insert and update
 * return void, so callers never see affected-row counts.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.App;

import java.util.List;
import java.util.Map;

public interface AppService {
    /**
     * 插入
     */
    void insertApp(App record);

    /**
     * 通过主键获取
     */
    App selectApp(String id);

    /**
     * 通过主键更新
     */
    void updateApp(App record);

    /**
     * 查询总数
     */
    int countApp(Map map);

    /**
     * 查询列表
     */
    List<App> selectAppList(Map map);

}
