/*
 * Sends certificate requests to the SHECA back end through the ICAService from CAServiceFactory.
 * setConfig must run first: it parses a JSON ShecaConfig and uses it to initialise that service.
 * The static shecaRegTemplate table shapes the form from getTemplateContent and decides which
 * Apply properties apply copies onto an ApplyCertVO. apply and renew each take a ShecaEnvsn serial
 * from the mapper and send the request. On success they store that serial as the Apply's client
 * id, which issue later downloads by, and set the serial's status to 1.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.jcee.common.impl.asn1.ec.SM2Cipher;
import cn.com.ixvolio.jcee.common.impl.asn1.ec.SM2PublicKey;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.online.X500NameTransfromer;
import cn.com.ixvolio.online.config.ShecaConfig;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.ShecaEnvsn;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.exception.ShecaEnvsnException;
import cn.com.ixvolio.online.helper.Conventer;
import cn.com.ixvolio.online.helper.CoverTool;
import cn.com.ixvolio.online.mapper.ShecaEnvsnMapper;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.CommonCertService;

import com.custle.ca.CAServiceFactory;
import com.custle.ca.ICAService;
import com.custle.ca.vo.ApplyCertVO;
import com.custle.ca.vo.DownloadCertVO;
import com.custle.ca.vo.RenewCertVO;
import com.custle.ca.vo.retruninfo.CertAndKeyInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShecaServiceImpl implements CommonCertService {
	private static Logger logger = Logger.getLogger(ShecaServiceImpl.class);
	/**
	 * Each row is {Apply property name, form field type, display label, short name}. Column 0 must
	 * match a String setter on ApplyCertVO once its first letter is capitalised, because apply
	 * calls that setter by reflection. Column 3 becomes the RegProperty short name in
	 * getTemplateContent.
	 */
	public static String[][] shecaRegTemplate = {
			{"commonName", "text", "名称", "CN"},
			{"country", "text", "国家", "C"},
			{"province", "text", "省", "ST"},
			{"locality", "text", "市", "L"},
			{"orgName", "text", "组织", "O"},
			{"orgUnitName", "text", "组织机构", "OU"},
			{"email", "text", "电子邮件", "E"},
			{"address", "text", "地址", "STREET"},
			{"postalCode", "text", "邮编", "PostalCode"},
			{"telephone", "text", "电话", "TelephoneNumber"},
			{"fax", "text", "传真", "FAX"},
			{"paperType", "text", "证件类型", "PT"},
			{"paperNo", "text", "证件号", "PNO"}
	};

	@Autowired
	private ApplyService applyService;
	@Autowired
	private ShecaEnvsnMapper shecaEnvsnMapper;

	/**
	 * Created when the bean is constructed. The request methods call it directly and rely on
	 * setConfig having already passed it the RA number, certificates, PIN and service URL.
	 */
	private ICAService caService = CAServiceFactory.getCAService(CAServiceFactory.SHECA);
	private boolean isInit = false;
	/**
	 * Null until setConfig runs; getValidityMonth allows for that and falls back to its default.
	 */
	private ShecaConfig config;

	@Override
	public boolean isInit() {
		return isInit;
	}

	@Override
	public void setConfig(String configString) {
		// If the JSON is malformed, Gson throws before config is replaced or caService is
		// initialised.
		Gson gson = new GsonBuilder().create();
		config = gson.fromJson(configString, ShecaConfig.class);
		caService.init(
				config.getRaNumber(),
				config.getRaCert(),
				config.getRaCertPin(),
				config.getCommnunicateCert(),
				config.getServiceUrl());
	}
	
	/**
	 * Returns the configured validMonth as text, or "3" when config is absent or the value is null
	 * or empty. apply parses this with Integer.parseInt, so a non-numeric value such as "3m" ends
	 * in a NumberFormatException that apply wraps in a BusinessException. renew passes the text
	 * through unchanged.
	 */
	private String getValidityMonth() {
		if (config != null && config.getValidMonth() != null && !"".equals(config.getValidMonth())) {
			return config.getValidMonth();
		}
		return "3";
	}

	/**
	 * Builds the subject DN from the apply's properties in list order. It keeps only properties
	 * whose short name X500NameTransfromer maps to a non-null name, and adds each one as an RDN
	 * under that name's BCStyle OID. It returns the X500Name string form.
	 */
	@Override
	public String genSubjectDn(Apply apply) {
		List<RegProperty> regPropertyList = apply.getCertPropertyList();

		X500NameBuilder x500NameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
		
		boolean coverPrivate = apply.getTemplate().getCoverSwitch().intValue() == 1;

		for (RegProperty reg : regPropertyList) {
			String shortName = reg.getShortName();
			logger.debug("gen subject: short name=" + shortName);
			String bcShortName = X500NameTransfromer.tranform(shortName);
			if (bcShortName != null) {
				String value = reg.getValue();
				// Only the TelephoneNumber value is masked, and only when the template's
				// coverSwitch is 1; every other value goes in as entered.
				if ("TelephoneNumber".equals(shortName) && coverPrivate) {
					// 电话需要遮蔽
					value = CoverTool.coverString(3, 4, reg.getValue());
				}
				x500NameBuilder.addRDN(BCStyle.INSTANCE.attrNameToOID(bcShortName), value);
			}
		}

		X500Name subject = x500NameBuilder.build();
		logger.debug("final subject = " + subject.toString());
		return subject.toString();
	}

	/**
	 * Ignores templateId and always returns 14 entries, each with flag 1: the cert_alias field at
	 * index 0, followed by the 13 template rows in table order.
	 */
	@Override
	public List<RegProperty> getTemplateContent(String templateId) throws BusinessException {
		List<RegProperty> regPropertyList = new ArrayList<>();
		
		for (int i=0; i<shecaRegTemplate.length; i++) {
			RegProperty regProperty = new RegProperty();
			regProperty.setName(shecaRegTemplate[i][0]);
			regProperty.setType(shecaRegTemplate[i][1]);
			regProperty.setLabel(shecaRegTemplate[i][2]);
			regProperty.setShortName(shecaRegTemplate[i][3]);
			regProperty.setFlag(1);
			regPropertyList.add(regProperty);
		}
		RegProperty aliasProperty = new RegProperty();
		aliasProperty.setType("text");
		aliasProperty.setShortName("cert_alias");
		aliasProperty.setName("cert_alias");
		aliasProperty.setLabel("别名");
		aliasProperty.setFlag(1);
		// Inserting at index 0 shifts the template rows down one place, so the alias is listed
		// first.
		regPropertyList.add(0, aliasProperty);

		return regPropertyList;
	}

	/**
	 * Submits a new certificate request and returns the certificates under signCert, encCert and
	 * encKey. The last two appear only when the back end returns non-empty values. Any failure,
	 * including a non-zero return code, ends in a BusinessException whose message starts with
	 * "ShecaServiceImpl-apply ". The Apply and the serial record are written only after a zero
	 * return code.
	 */
	@Override
	@Transactional
	public Map<String, String> apply(Apply apply) throws BusinessException {
		Map<String,String> resultMap = new HashMap<>();
		try {
			List<RegProperty> applyCertPropertyList = apply.getCertPropertyList();
			ApplyCertVO applyVo = new ApplyCertVO();
			// Copies each property whose name appears in column 0 of shecaRegTemplate onto the VO.
			// Names outside the table, such as cert_alias, are skipped.
			for (int i = 0; i < applyCertPropertyList.size(); i++) {
				String propertyName = applyCertPropertyList.get(i).getName();
				boolean exists = false;
				for (int j = 0; j < shecaRegTemplate.length; j++) {
					if (propertyName.equals(shecaRegTemplate[j][0])) {
						exists = true;
					}
				}
				if (exists) {
					// Builds the setter name by upper-casing the first letter, so "orgUnitName"
					// becomes "setOrgUnitName". getMethod throws NoSuchMethodException if
					// ApplyCertVO has no such method taking a String, and the catch below turns
					// that into a BusinessException.
					String firstLetter = propertyName.substring(0, 1).toUpperCase();
					String setter = "set" + firstLetter + propertyName.substring(1);
					Method method = ApplyCertVO.class.getMethod(setter, String.class);
					method.invoke(applyVo, applyCertPropertyList.get(i).getValue());
				}
			}
			applyVo.setPkcs10(apply.getP10());
			// Takes a serial from the mapper. getShecaEnvSn throws when none is available, which
			// stops the request before the back end is called.
			applyVo.setEnvSn(getShecaEnvSn());
			applyVo.setValidMonth(Integer.parseInt(getValidityMonth()));
			applyVo.setNotBefore(new Date());
			applyVo.setCertType(apply.getTemplate().getCertType() + "");
			// The serial is kept as the client id so that issue can download by it later; the
			// Apply itself is persisted only after success.
			apply.setClientId(applyVo.getEnvSn()); // 记录一下Sn

			applyVo.setPublicKeySource("2");

			applyVo.setIsNewSubscriber(true);
			
			// Masks the paper number (CoverTool arguments 8 and 6) when coverSwitch is 1. This
			// runs after the reflective copy, so it replaces the value that copy set.
			if (apply.getTemplate().getCoverSwitch().intValue() == 1) {
				// 证件号做遮蔽
				applyVo.setPaperNo(CoverTool.coverString(8, 6, applyVo.getPaperNo()));
			}

			logger.error("sheca apply servcie P10："+apply.getP10());
			logger.error("sheca apply servcie：CommonName:"+applyVo.getCommonName());
			CertAndKeyInfo certAndKeyInfo = null;
			// Only the exact string "SM2" selects the SM2 call. Any other algorithm value, null
			// included, goes to the RSA call with a different cert app type.
			if ("SM2".equals(apply.getAlgorithm())) {
                applyVo.setCertAppType("单位身份证书II_SHECA_SM2");
                certAndKeyInfo =caService.applyCertSM2(applyVo);
				if (certAndKeyInfo.getReturnCode() == 0) {
					resultMap.put("signCert",certAndKeyInfo.getSignCert());
					if (certAndKeyInfo.getEncCert() != null && !"".equals(certAndKeyInfo.getEncCert())) {
						resultMap.put("encCert",certAndKeyInfo.getEncCert());
					}

					// For SM2 the encryption key is rebuilt from the returned public key, session
					// key and encrypted private key. An empty result means the back end sent no
					// key, and encKey is then left out of the map.
					String encKey = constructPriKeyStructure(certAndKeyInfo);

					if (!"".equals(encKey)) {
						resultMap.put("encKey",encKey);
					}
				} else {
					logger.error("sheca apply servcie SM2 return code:" + certAndKeyInfo.getReturnCode());
					logger.error("sheca apply servcie SM2 return errmsg:" + certAndKeyInfo.getErrorMsg());
					resultMap.put("ex", certAndKeyInfo.getErrorMsg());
				}
			}else {
				applyVo.setCertAppType("单位身份证书II_SHECA G2(256)");
				certAndKeyInfo =caService.applyCertRSA(applyVo);
				if (certAndKeyInfo.getReturnCode() == 0) {
					resultMap.put("signCert",certAndKeyInfo.getSignCert());
					if (certAndKeyInfo.getEncCert() != null && !"".equals(certAndKeyInfo.getEncCert())) {
						resultMap.put("encCert",certAndKeyInfo.getEncCert());
					}
					if (certAndKeyInfo.getEncKey() != null && !"".equals(certAndKeyInfo.getEncKey())) {
						resultMap.put("encKey",certAndKeyInfo.getEncKey());
					}

					// For the encrypted key only "***" or null is printed, never the key text.
					System.out.println("签名证书"+certAndKeyInfo.getSignCert()+"签名证书");
					System.out.println("加密证书"+certAndKeyInfo.getEncCert()+"加密证书");
					System.out.println("加密证书私钥"+(certAndKeyInfo.getEncKey() != null ? "***" : null)+"加密证书私钥");
				} else {
					logger.error("sheca apply servcie RSA return code:" + certAndKeyInfo.getReturnCode());
					logger.error("sheca apply servcie RSA return errmsg:" + certAndKeyInfo.getErrorMsg());
					resultMap.put("ex", certAndKeyInfo.getErrorMsg());
				}
			}

			// On a non-zero code the "ex" entry set above never reaches the caller, because this
			// branch throws instead of returning the map.
			if (certAndKeyInfo == null || certAndKeyInfo.getReturnCode() != 0) {
				throw new BusinessException("ShecaServiceImpl-apply " + certAndKeyInfo.getErrorMsg());
			} else {

				// Saves the Apply with its new client id, then sets the serial's status to 1
				// within the same transaction.
				applyService.updateApply(apply);
				ShecaEnvsn se  = new ShecaEnvsn();
				se.setSn(applyVo.getEnvSn());
				se.setStatus(1);
				shecaEnvsnMapper.updateByPrimaryKey(se);
			}
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("ShecaServiceImpl-apply " + e.getMessage());
		}
	}

	/**
	 * Returns the sn of the record from genNextEnvsn. Its status is not changed here; only apply
	 * or renew change it, once the back end accepts the request.
	 */
	private String getShecaEnvSn() throws BusinessException {
		ShecaEnvsn envsn = shecaEnvsnMapper.genNextEnvsn();
		if (envsn == null) {
			throw new ShecaEnvsnException("No ShecaEnvSn");
		}
		return envsn.getSn();
	}

	/**
	 * Unlike apply and renew, this method never throws: any exception, including one from apply,
	 * is logged and returned under "ex". If the Apply has no client id it calls apply first. It
	 * returns that result straight away if it already holds the certificate the template's
	 * certType expects (encCert for 2, signCert for 1). Otherwise, and for any other certType, it
	 * downloads by the client id that apply just stored.
	 */
	@Override
	public Map<String, String> issue(Apply apply)
			throws BusinessException {
		Map<String, String> resultMap = new HashMap<>();

		try {
			logger.debug("Apply client id = " + apply.getClientId());
			if (apply.getClientId() == null) {
				Map<String, String> applyMap = this.apply(apply);
				if (apply.getTemplate().getCertType().intValue() == 2
						&& applyMap.get("encCert") != null) {
					return applyMap;
				} else if (apply.getTemplate().getCertType().intValue() == 1
						&& applyMap.get("signCert") != null) {
					return applyMap;
				}
			}
			CertAndKeyInfo certAndKeyInfo;
			// The download request uses the template's certType and the client id as envSn. The
			// SM2 path rebuilds encKey with constructPriKeyStructure, while the RSA path passes on
			// the back end's encKey as it is.
			if ("SM2".equals(apply.getAlgorithm())) {
				DownloadCertVO downloadCertVO = new DownloadCertVO();
				downloadCertVO.setCertType(apply.getTemplate().getCertType() + "");
				downloadCertVO.setEnvSn(apply.getClientId());

				certAndKeyInfo = caService.downloadEccCert(downloadCertVO);
				if (certAndKeyInfo.getReturnCode() == 0) {
					resultMap.put("signCert", certAndKeyInfo.getSignCert());  //签名证书
					if (certAndKeyInfo.getEncCert() != null
							&& !"".equals(certAndKeyInfo.getEncCert())
							) {
						resultMap.put("encCert", certAndKeyInfo.getEncCert());  //加密证书
					}

					String encKey = constructPriKeyStructure(certAndKeyInfo);

					if (!"".equals(encKey)) {
						resultMap.put("encKey",encKey);
					}
				} else {
					logger.error("sheca issue servcie SM2 return code:" + certAndKeyInfo.getReturnCode());
					logger.error("sheca issue servcie SM2 return errmsg:" + certAndKeyInfo.getErrorMsg());
					resultMap.put("ex", certAndKeyInfo.getErrorMsg());
				}
			} else {
				
				DownloadCertVO downloadCertVO = new DownloadCertVO();
				downloadCertVO.setCertType(apply.getTemplate().getCertType() + "");
				downloadCertVO.setEnvSn(apply.getClientId());

				certAndKeyInfo = caService.downloadCert(downloadCertVO);
				if (certAndKeyInfo.getReturnCode() == 0) {
					resultMap.put("signCert", certAndKeyInfo.getSignCert());  //签名证书
					if (certAndKeyInfo.getEncCert() != null
							&& !"".equals(certAndKeyInfo.getEncCert())
							) {
						resultMap.put("encCert", certAndKeyInfo.getEncCert());  //加密证书
					}
					if (certAndKeyInfo.getEncKey() != null
							&& !"".equals(certAndKeyInfo.getEncKey())) {
						resultMap.put("encKey", certAndKeyInfo.getEncKey());
					}

				} else {
					logger.error("sheca issue servcie RSA return code:" + certAndKeyInfo.getReturnCode());
					logger.error("sheca issue servcie RSA return errmsg:" + certAndKeyInfo.getErrorMsg());
					resultMap.put("ex", certAndKeyInfo.getErrorMsg());
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			resultMap.put("ex", e.getMessage());
		}
		return resultMap;
	}

	/**
	 * Renews an existing certificate under a new serial. The old certificate's serial number is
	 * sent as lower-case hex (serial 255 becomes "ff"), with renewType "1" and the validity month
	 * as text. On success the Apply's client id is replaced by the new serial. Any failure becomes
	 * a BusinessException prefixed "sheca renew certificate failure!!".
	 */
	@Override
	@Transactional
	public Map<String, String> renew(Apply apply)
			throws BusinessException {
		Map<String, String> resultMap = new HashMap<>();
		try {
			RenewCertVO renewvo = new RenewCertVO();
			// apply.getCertificate() must hold a Base64 certificate; if parsing fails, the catch
			// below handles it.
			X509Certificate x509Certificate = CertificateConverter.fromBase64(apply.getCertificate());
			renewvo.setCertSn(x509Certificate.getSerialNumber().toString(16));
			renewvo.setEnvSn(getShecaEnvSn());
			renewvo.setPkcs10(apply.getP10());
			renewvo.setRenewType("1");
			renewvo.setValidityMonth(getValidityMonth());
			renewvo.setCertType(apply.getTemplate().getCertType() + "");
			CertAndKeyInfo certAndKeyInfo = null;

			if ("SM2".equals(apply.getAlgorithm())) {
				certAndKeyInfo = caService.renewEccCert(renewvo);

				if (certAndKeyInfo.getReturnCode() == 0) {
					resultMap.put("signCert", certAndKeyInfo.getSignCert()); //签名证书
					if (certAndKeyInfo.getEncCert() != null
							&& !"".equals(certAndKeyInfo.getEncCert())
							) {
						resultMap.put("encCert", certAndKeyInfo.getEncCert()); //加密证书
					}

					String encKey = constructPriKeyStructure(certAndKeyInfo);

					if (!"".equals(encKey)) {
						resultMap.put("encKey", encKey);
					}
				} else {
					logger.error("sheca renew servcie SM2 return code:" + certAndKeyInfo.getReturnCode() + certAndKeyInfo.getErrorMsg());
				}
			} else {
				certAndKeyInfo = caService.renewCert(renewvo);

				if (certAndKeyInfo.getReturnCode() == 0) {
					resultMap.put("signCert", certAndKeyInfo.getSignCert());      //签名证书
					if (certAndKeyInfo.getEncCert() != null
							&& !"".equals(certAndKeyInfo.getEncCert())
							) {
						resultMap.put("encCert", certAndKeyInfo.getEncCert());  //加密证书
					}
					if (certAndKeyInfo.getEncKey() != null
							&& !"".equals(certAndKeyInfo.getEncKey())
							) {
						resultMap.put("encKey",certAndKeyInfo.getEncKey());
					}

				} else {
					logger.error("sheca renew servcie RSA return code:" + certAndKeyInfo.getReturnCode() + certAndKeyInfo.getErrorMsg());

				}
			}
			// Unlike apply, the failing branches above add no "ex" entry, so the error message
			// reaches the caller only through this exception.
			if (certAndKeyInfo == null || certAndKeyInfo.getReturnCode() != 0) {
				throw new BusinessException("ShecaServiceImpl-renew " + certAndKeyInfo.getErrorMsg());
			} else {
				// Set only after success, so a failed renewal leaves the Apply pointing at its
				// previous serial.
				apply.setClientId(renewvo.getEnvSn());
				applyService.updateApply(apply);
				ShecaEnvsn se  = new ShecaEnvsn();
				se.setSn(renewvo.getEnvSn());
				se.setStatus(1);
				shecaEnvsnMapper.updateByPrimaryKey(se);
			}

		} catch (Exception e) {
			logger.error("sheca renew servcie renew.getCertificate() : " +  apply.getCertificate());
			logger.error("sheca renew servcie return code:" + e.getMessage());
			throw new BusinessException("sheca renew certificate failure!!" + e.getMessage());
		}
		return resultMap;
	}

	@Override
	public void revoke(Apply apply) throws BusinessException {

	}

	//SM2 加密私钥结构构造
	private String constructPriKeyStructure(CertAndKeyInfo certAndKeyInfo) throws IOException {

		// Packs the SM2 encryption key material into a DER SEQUENCE of the algorithm identifier,
		// SM2Cipher, SM2PublicKey and encrypted private key, and returns it as Base64. Returns ""
		// when the X coordinate is null or empty, which callers treat as no key.
		if (certAndKeyInfo.getEncPulicKeyX() == null || "".equals(certAndKeyInfo.getEncPulicKeyX())) {
			return "";
		}

		// 公钥
		byte[] pubey = new byte[65];
		// Builds a 65-byte uncompressed point: tag 0x04, then X in bytes 1-32 and Y in bytes
		// 33-64. Each decoded coordinate must be at least 32 bytes or arraycopy throws; bytes past
		// the first 32 are dropped.
		pubey[0] = 0x04;
		byte[] XX = Base64.decode(certAndKeyInfo.getEncPulicKeyX());
		byte[] YY = Base64.decode(certAndKeyInfo.getEncPulicKeyY());
		System.arraycopy(XX, 0, pubey, 1, 32);
		System.arraycopy(YY, 0, pubey, 33, 32);
		SM2PublicKey sm2pubkey = new SM2PublicKey(pubey);

		//对称算法密钥
		byte[] sessionkey = Base64.decode(certAndKeyInfo.getEncSessionKey());
		// The decoded session key is read with x in bytes 0-31 and y in bytes 32-63, and Conventer
		// turns each into a BigInteger.
		byte[] sx = new byte[32];
		System.arraycopy(sessionkey, 0, sx, 0, 32);
		byte[] sy = new byte[32];
		System.arraycopy(sessionkey, 32, sy, 0, 32);
		BigInteger x = Conventer.byteConvertInteger(sx);
		BigInteger y = Conventer.byteConvertInteger(sy);

		//hash值
		byte[] hash = new byte[32];
		// Bytes 64-95 are taken as the hash. Bytes 96-99 are skipped and the ciphertext starts at
		// byte 100. A 116-byte session key therefore gives a 16-byte ciphertext, and any session
		// key shorter than 100 bytes throws.
		System.arraycopy(sessionkey, 64, hash, 0, 32);
		//密文值
		byte[] cipher = new byte[sessionkey.length - 100];
		System.arraycopy(sessionkey, 100, cipher, 0, cipher.length);
		SM2Cipher sm2Cipher = new SM2Cipher(x, y, hash, cipher);

		//密钥对中的私钥
		byte[] pkey = Base64.decode(certAndKeyInfo.getEncPrivateKey().getBytes());
		// The encrypted private key bytes are wrapped unchanged as a BIT STRING.
		DERBitString encryptedPrivateKey = new DERBitString(pkey);

		//私钥结构
		final AlgorithmIdentifier SM4_ALGORITHM = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104"));
		ASN1EncodableVector v2 = new ASN1EncodableVector();
		v2.add(SM4_ALGORITHM);
		v2.add(sm2Cipher);
		v2.add(sm2pubkey);
		v2.add(encryptedPrivateKey);
		DERSequence seq2 = new DERSequence(v2);
		// An IOException from encoding propagates to the callers, whose catch blocks handle any
		// Exception.
		byte[] bseq2 = seq2.getEncoded();
		return new String(Base64.encode(bseq2));

	}
}
