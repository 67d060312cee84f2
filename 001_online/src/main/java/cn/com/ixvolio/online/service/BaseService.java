/*
 * Builds the default registration-field list for subclasses. The list holds an alias field
 * followed by the first four fixed RegTemplate fields, each flagged 1. A new list is created on
 * each call.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.RegProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类
 */
public class BaseService {

    /**
     * 默认注册项
     */
    public List<RegProperty> getDefaultRegProperties() {
        List<RegProperty> regPropertyList = new ArrayList<>();
        // Copies only the first four RegTemplate rows (telephone, paperType, paperNo, commonName).
        // Each row's columns map in order to name, type, label and shortName.
        for (int i = 0; i < 4; i++) {
            RegProperty regProperty = new RegProperty();
            regProperty.setName(CommonCertService.RegTemplate[i][0]);
            regProperty.setType(CommonCertService.RegTemplate[i][1]);
            regProperty.setLabel(CommonCertService.RegTemplate[i][2]);
            regProperty.setShortName(CommonCertService.RegTemplate[i][3]);
            regProperty.setFlag(1);
            regPropertyList.add(regProperty);
        }

        //别名
        RegProperty aliasProperty = new RegProperty();
        aliasProperty.setType("text");
        aliasProperty.setShortName("cert_alias");
        aliasProperty.setName("cert_alias");
        aliasProperty.setLabel("别名");
        aliasProperty.setFlag(1);
        // Inserting at index 0 puts the alias first, so the returned list has five entries:
        // cert_alias, telephone, paperType, paperNo, commonName.
        regPropertyList.add(0, aliasProperty);

        return regPropertyList;
    }

}
