/*
 * Declares storage calls for Apply records: lookup by id or by a Map of criteria, listing and
 * counting, insert, delete, and several update variants (status-only, delay and Map-driven).
 */
package cn.com.ixvolio.online.mapper;

import cn.com.ixvolio.online.entity.Apply;

import java.util.List;
import java.util.Map;

public interface ApplyMapper extends SqlMapper {

    void deleteApply(String applyId);

    Apply selectApplyById(String id);

    int updateApplyStatus(Apply apply);

    void updateApply(Apply apply);

    void insertApply(Apply apply);

    List<Apply> selectApplys(Map param);

    Apply selectApply(Map param);

    int countApplys(Map param);

    void updateNone(Map param);

    void delayApply(Apply apply);
}
