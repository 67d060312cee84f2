/*
 * Service contract for Ra records. Insertion takes a whole list at once. getRaList declares the
 * java.security CertificateException, which callers must handle.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.online.entity.Ra;

import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;

public interface RaService {
    /**
     * 插入
     */
    void insertRaList(List<Ra> raList);

    /**
     * 通过主键获取
     */
    Ra selectRa(String id);

    /**
     * 通过主键更新
     */
    void updateRa(Ra ra);

    /**
     * 获取RA列表
     */
    List<Ra> getRaList(Map bizParam) throws CertificateException;
}
