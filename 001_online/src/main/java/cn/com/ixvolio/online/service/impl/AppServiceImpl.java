/*
 * Thin layer over AppMapper for App records. insertApp and updateApp run inside Spring
 * transactions. The key lookup, the count and the list pass their id or criteria map straight to
 * the mapper and return its result unchanged.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.online.entity.App;
import cn.com.ixvolio.online.mapper.AppMapper;
import cn.com.ixvolio.online.service.AppService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AppServiceImpl implements AppService {
    private Logger errlogger = Logger.getLogger("spark-error");
    @Autowired
    private AppMapper appMapper;

    @Override
    @Transactional
    public void insertApp(App app) {
        appMapper.insert(app);
    }

    @Override
    public App selectApp(String appId){
        return appMapper.selectByPrimaryKey(appId);
    }

    @Override
    @Transactional
    public void updateApp(App app){
        appMapper.updateByPrimaryKey(app);
    }

    @Override
    public int countApp(Map map){
        return appMapper.countByMap(map);
    }

    @Override
    public List<App> selectAppList(Map map){
        return appMapper.selectByMap(map);
    }
}
