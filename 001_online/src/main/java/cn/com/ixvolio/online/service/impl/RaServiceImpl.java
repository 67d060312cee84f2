/*
 * Manages RA records through RaMapper and keeps their templates in step. insertRaList writes a
 * batch in one transaction, and updateRa copies the RA's status onto its templates through
 * TemplateMapper.updateByRaId. getRaList loads RAs by a criteria map and, for the stored operator
 * and CA root certificates, parses each Base64 certificate into a UserCert summary for display.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateExtensionUtil;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateStandardizedUtil;
import cn.com.ixvolio.online.helper.StringConverter;
import cn.com.ixvolio.online.entity.Ra;
import cn.com.ixvolio.online.entity.UserCert;
import cn.com.ixvolio.online.helper.DNStringUtil;
import cn.com.ixvolio.online.mapper.RaMapper;
import cn.com.ixvolio.online.mapper.TemplateMapper;
import cn.com.ixvolio.online.service.RaService;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * RA 管理
 */
@Service
public class RaServiceImpl implements RaService {
    private Logger errlogger = Logger.getLogger("spark-error");
	private static Map<String, Integer> statusMap = new HashMap<String, Integer>();

	@Autowired
	private RaMapper raMapper;
	
	@Autowired
	private TemplateMapper templateMapper;
	
	@Override
	@Transactional
	public void insertRaList(List<Ra> raList) {
		// All inserts share one transaction, so one failed insert rolls back the RAs inserted
		// before it.
		for (Ra ra : raList) {
		    this.raMapper.insert(ra);
		}
	}


	@Override
	public Ra selectRa(String raId) {
		return this.raMapper.selectByPrimaryKey(raId);
	}


	@Override
	@Transactional
	public void updateRa(Ra ra) {
		 this.raMapper.updateByPrimaryKey(ra);
		 // updateByRaId receives the keys "raId" and "status", so every template of this RA takes
		 // the RA's new status in the same transaction.
		 Map<String, Object> param = new HashMap<String, Object>();
		 param.put("raId", ra.getId());
		 param.put("status", ra.getStatus());
		 this.templateMapper.updateByRaId(param);
	}


	@Override
	public List<Ra> getRaList(Map map) throws CertificateException{		
		List<Ra> raList = this.raMapper.selectByMap(map);
		for (Ra ra : raList) {
			UserCert uc = new UserCert();
			// Null values and values of 100 characters or fewer are treated as no certificate, so
			// no operator summary is set.
			if (ra.getCertificate() != null && ra.getCertificate().length() > 100) {
				String subject = CertificateStandardizedUtil.getSubject(ra.getCertificate());
				String issuer = CertificateStandardizedUtil.getIssuer(ra.getCertificate());
				// Commas in the displayed subject and issuer become semicolons, so "CN=a,O=b"
				// shows as "CN=a;O=b".
				uc.setSubject(subject.replaceAll(",", ";"));
				uc.setIssuer(issuer.replaceAll(",", ";"));

				X509Certificate x509Certificate = CertificateConverter.fromBase64(ra.getCertificate());
				// CN is read from the unmodified comma-separated subject, before the semicolon
				// replacement.
				uc.setCertCn(DNStringUtil.getMapFromDN(subject).get("CN"));
				// The serial number is given in decimal, not hex.
				uc.setCertSn(x509Certificate.getSerialNumber().toString(10));
				uc.setCertNotAfter(x509Certificate.getNotAfter());
				uc.setCertNotBefore(x509Certificate.getNotBefore());
				ra.setOperator(uc);
			}
			// The CA root gets the same length check and the same parsing as the operator
			// certificate, stored through setCa.
			if (ra.getCaRoot() != null && ra.getCaRoot().length() > 100) {
				UserCert ca = new UserCert();
				String subject = CertificateStandardizedUtil.getSubject(ra.getCaRoot());
				String issuer = CertificateStandardizedUtil.getIssuer(ra.getCaRoot());
				ca.setSubject(subject.replaceAll(",", ";"));
				ca.setIssuer(issuer.replaceAll(",", ";"));

				X509Certificate x509Certificate = CertificateConverter.fromBase64(ra.getCaRoot());
				ca.setCertCn(DNStringUtil.getMapFromDN(subject).get("CN"));
				ca.setCertSn(x509Certificate.getSerialNumber().toString(10));
				ca.setCertNotAfter(x509Certificate.getNotAfter());
				ca.setCertNotBefore(x509Certificate.getNotBefore());
				ra.setCa(ca);
			}
		}
		return raList;
	}


	/**
	 * PEM text is recognised by its BEGIN header, and anything else is parsed as bare Base64. The
	 * result is the key identifier computed from the certificate's public key, as a hex string.
	 */
	private String parseKeyId(String certificate)
			throws CertificateException, IOException {
		X509Certificate x509Certificate = null;
		if (!certificate.startsWith("-----BEGIN CERTIFICATE-----")) {
			x509Certificate = CertificateConverter.fromBase64(certificate);
		} else {
			x509Certificate = CertificateConverter.fromPEMString(certificate);
		}
		return StringConverter.toHexadecimal(
				CertificateExtensionUtil.getKeyIdentifier(x509Certificate.getPublicKey()));
	}


}
