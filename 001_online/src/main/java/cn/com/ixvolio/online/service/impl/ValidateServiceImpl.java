/*
 * Delegates validate records to ValidateMapper: insert, lookup by integer id, update, and count
 * and list queries driven by a filter map. Inserts and updates run inside Spring transactions.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.online.entity.Validate;
import cn.com.ixvolio.online.mapper.ValidateMapper;
import cn.com.ixvolio.online.service.ValidateService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ValidateServiceImpl implements ValidateService {

    private Logger errlogger = Logger.getLogger("spark-error");
    @Autowired
    private ValidateMapper validateMapper;

    @Transactional
    @Override
    public void insertValidate(Validate validate) {
        this.validateMapper.insert(validate);
    }

    @Override
    public Validate selectValidate(Integer id) {
         return validateMapper.selectByPrimaryKey(id) ;
    }

    @Transactional
    @Override
    public void updateValidate(Validate validate) {
        this.validateMapper.updateByPrimaryKey(validate);
    }

    @Override
    public int countValidate(Map map) {
        return this.validateMapper.countByMap(map);
    }

    @Override
    public List<Validate> selectValidateList(Map map) {
        return validateMapper.selectByMap(map);
    }


}
