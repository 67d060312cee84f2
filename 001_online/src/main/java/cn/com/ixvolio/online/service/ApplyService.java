/*
 * Declares the certificate-application workflow over Apply records. Integer constants name the
 * states an application can hold: initial review, awaiting signature, certified, approved awaiting
 * payment, rejected, expired, expired awaiting signature, update entry, refund requested and
 * refunded. The methods cover lookup, listing and counting, audit, issue, renewal, delay,
 * revocation and subject lookup. issueApply and renewApply return String maps and declare
 * remote-client, I/O and business exceptions. getCertificateSubject takes the name of a CA service
 * implementation together with the Apply.
 */
package cn.com.ixvolio.online.service;

import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.exception.BusinessException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ApplyService {
    // 申请初审中
    Integer APPLY = 0;

    // 申请待签名
    Integer APPLY_SIGNATRUE = 1;

    // 已认证
    Integer APPLY_AUDITED = 2;

    // 申请已通过审核待支付
    Integer APPLY_PAY = 3;

    // 已拒绝
    Integer APPLY_REJECT = 4;

    // 已过期
    Integer APPLY_DELAY = 5;

    // 已过期待签名
    Integer APPLY_DELAY_SIGN = 7;

    // 更新信息录入
    Integer APPLY_UPDATE = 8;

    // 申请退款
    Integer APPLY_REFUND = 9;

    // 退款成功
    Integer APPLY_REFUNDED = 10;

    Apply selectApplyById(String applyId);

    void auditApply(Apply apply) throws UniraClientException;

    Map<String, String> issueApply(Map<String, String> map, Apply apply) throws UniraClientException, IOException, BusinessException;

    void insertApply(Apply apply);

    String getCertificateSubject(String caServiceImplName, Apply apply) throws BusinessException;

    void updateApply(Apply apply);

    void revokeApply(Apply apply) throws BusinessException;

    void delayApply(Apply apply);

    Map<String, String> renewApply(Apply apply) throws UniraClientException, BusinessException, IOException;

    List<Apply> selectApplys(Map param);

    Apply selectApply(Map param);

    int countApplys(Map param);

    /**
     * Returns Apply records for the criteria map, not raw CSR data.
     */
    List<Apply> gencsr(Map param);

    RegProperty getRegProperty(Integer id);
}
