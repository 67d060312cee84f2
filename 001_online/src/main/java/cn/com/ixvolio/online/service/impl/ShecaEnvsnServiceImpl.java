/*
 * Wraps ShecaEnvsnMapper for ShecaEnvsn records keyed by sn. Each method hands its argument to
 * exactly one mapper call and returns that call's result unchanged, with no checks or conversion
 * of its own.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.online.entity.ShecaEnvsn;
import cn.com.ixvolio.online.mapper.ShecaEnvsnMapper;
import cn.com.ixvolio.online.service.ShecaEnvsnService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShecaEnvsnServiceImpl implements ShecaEnvsnService {

	@Autowired
	private ShecaEnvsnMapper shecaEnvsnMapper;

	/**
	 * The bulk import runs inside one Spring transaction, so the whole list is written as a single
	 * unit of work; the three lookups below run without a transaction of their own.
	 */
	@Override
	@Transactional
	public void importSnList(List<ShecaEnvsn> snList) {
		shecaEnvsnMapper.importSnList(snList);
	}

	@Override
	public ShecaEnvsn selectShecaEnvsn(String sn) {
		return shecaEnvsnMapper.selectByPrimaryKey(sn);
	}

	@Override
	public int countShecaEnvsn(Map map) {
		return shecaEnvsnMapper.countShecaEnvsn(map);
	}

	@Override
	public List<ShecaEnvsn> selectShecaEnvsnList(Map map) {
		return shecaEnvsnMapper.selectShecaEnvsnList(map);
	}

}
