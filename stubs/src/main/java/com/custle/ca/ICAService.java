package com.custle.ca;

import com.custle.ca.vo.ApplyCertVO;
import com.custle.ca.vo.DownloadCertVO;
import com.custle.ca.vo.RenewCertVO;
import com.custle.ca.vo.retruninfo.CertAndKeyInfo;

// Stand-in for the outside CA SDK (Custle, SHECA): the CA service; failures come back as returnCode != 0.
public interface ICAService {

    void init(String raNumber, String raCert, String raCertPin, String communicateCert, String serviceUrl);

    CertAndKeyInfo applyCertSM2(ApplyCertVO vo);

    CertAndKeyInfo applyCertRSA(ApplyCertVO vo);

    CertAndKeyInfo downloadEccCert(DownloadCertVO vo);

    CertAndKeyInfo downloadCert(DownloadCertVO vo);

    CertAndKeyInfo renewEccCert(RenewCertVO vo);

    CertAndKeyInfo renewCert(RenewCertVO vo);
}
