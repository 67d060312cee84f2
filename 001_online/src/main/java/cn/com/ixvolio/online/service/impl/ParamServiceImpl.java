/*
 * Transactional Spring wrapper over ParamMapper for inserting, reading by id and updating Param
 * records. Each method passes its argument straight to the mapper.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.online.entity.Param;
import cn.com.ixvolio.online.mapper.ParamMapper;
import cn.com.ixvolio.online.service.ParamService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ParamServiceImpl implements ParamService {
    private Logger errlogger = Logger.getLogger("spark-error");
	@Autowired
	private ParamMapper paramMapper;
	
	@Override
	@Transactional
	public void insertParam(Param param) {
		this.paramMapper.insert(param);
		
	}

	@Override
	public Param selectParam(String id) {
		return this.paramMapper.selectByPrimaryKey(id);
	}

	@Override
	@Transactional
	public void updateParam(Param param) {
		this.paramMapper.updateByPrimaryKey(param);		
	}

}
