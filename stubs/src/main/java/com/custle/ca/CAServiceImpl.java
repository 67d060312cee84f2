package com.custle.ca;

import com.custle.ca.vo.ApplyCertVO;
import com.custle.ca.vo.DownloadCertVO;
import com.custle.ca.vo.RenewCertVO;
import com.custle.ca.vo.retruninfo.CertAndKeyInfo;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.util.PublicKeyFactory;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.util.BigIntegers;

import standin.LocalCa;

/**
 * Stand-in for the outside CA SDK (Custle, SHECA): the CA service. No network: standin.LocalCa
 * certifies the PKCS#10 key; a dual certificate (certType "2") also gets an encryption key pair
 * made here (SM2 or RSA, through the spongycastle provider), its certificate, and the private key
 * sealed for the subscriber's signing key. Results are kept in memory by envelope serial (envSn).
 */
class CAServiceImpl implements ICAService {

    /**
     * Results live only in this JVM and are lost on restart; a later apply or renew with the same
     * envSn replaces the earlier result.
     */
    private static final Map<String, CertAndKeyInfo> RESULTS = new ConcurrentHashMap<>();

    /** The settings only name the CA server this stands in for. */
    @Override
    public void init(String raNumber, String raCert, String raCertPin, String communicateCert, String serviceUrl) {
    }

    @Override
    public CertAndKeyInfo applyCertSM2(ApplyCertVO vo) {
        return apply(vo, true);
    }

    @Override
    public CertAndKeyInfo applyCertRSA(ApplyCertVO vo) {
        return apply(vo, false);
    }

    @Override
    public CertAndKeyInfo downloadEccCert(DownloadCertVO vo) {
        return download(vo);
    }

    @Override
    public CertAndKeyInfo downloadCert(DownloadCertVO vo) {
        return download(vo);
    }

    @Override
    public CertAndKeyInfo renewEccCert(RenewCertVO vo) {
        return renew(vo, true);
    }

    @Override
    public CertAndKeyInfo renewCert(RenewCertVO vo) {
        return renew(vo, false);
    }

    private CertAndKeyInfo apply(ApplyCertVO vo, boolean sm2) {
        try {
            PKCS10CertificationRequest csr = LocalCa.readCsr(vo.getPkcs10());
            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
            LocalCa.addRdn(subject, BCStyle.C, vo.getCountry());
            LocalCa.addRdn(subject, BCStyle.ST, vo.getProvince());
            LocalCa.addRdn(subject, BCStyle.L, vo.getLocality());
            LocalCa.addRdn(subject, BCStyle.O, vo.getOrgName());
            LocalCa.addRdn(subject, BCStyle.OU, vo.getOrgUnitName());
            LocalCa.addRdn(subject, BCStyle.CN, vo.getCommonName());
            LocalCa.addRdn(subject, BCStyle.E, vo.getEmail());
            LocalCa.addRdn(subject, BCStyle.STREET, vo.getAddress());
            LocalCa.addRdn(subject, BCStyle.POSTAL_CODE, vo.getPostalCode());
            LocalCa.addRdn(subject, BCStyle.TELEPHONE_NUMBER, vo.getTelephone());
            LocalCa.addRdn(subject, BCStyle.UNIQUE_IDENTIFIER, vo.getPaperNo());
            Calendar end = Calendar.getInstance();
            end.setTime(vo.getNotBefore());
            end.add(Calendar.MONTH, vo.getValidMonth());
            X509CertificateHolder sign = LocalCa.issue(subject.build(), csr.getSubjectPublicKeyInfo(), LocalCa.SIGN,
                    vo.getNotBefore(), end.getTime());
            return store(vo.getEnvSn(), sign, vo.getCertType(), sm2);
        } catch (Exception e) {
            return failed(e.toString());
        }
    }

    /** Certifies the new PKCS#10 key under the subject of the certificate certSn. */
    private CertAndKeyInfo renew(RenewCertVO vo, boolean sm2) {
        try {
            PKCS10CertificationRequest csr = LocalCa.readCsr(vo.getPkcs10());
            Calendar end = Calendar.getInstance();
            Date now = end.getTime();
            end.add(Calendar.MONTH, Integer.parseInt(vo.getValidityMonth()));
            // Only serials issued by LocalCa in this JVM are found, so renewing any other
            // certificate gives returnCode 1; a non-hex certSn also ends in returnCode 1 through
            // the catch.
            X509CertificateHolder sign = LocalCa.renew(new BigInteger(vo.getCertSn(), 16),
                    csr.getSubjectPublicKeyInfo(), now, end.getTime());
            if (sign == null) {
                return failed("certificate not found or revoked: " + vo.getCertSn());
            }
            return store(vo.getEnvSn(), sign, vo.getCertType(), sm2);
        } catch (Exception e) {
            return failed(e.toString());
        }
    }

    private CertAndKeyInfo download(DownloadCertVO vo) {
        // Both download methods share this lookup and ignore certType; it finds only results
        // stored by this process.
        CertAndKeyInfo info = RESULTS.get(vo.getEnvSn());
        return info != null ? info : failed("unknown envSn: " + vo.getEnvSn());
    }

    private static CertAndKeyInfo store(String envSn, X509CertificateHolder sign, String certType, boolean sm2)
            throws Exception {
        CertAndKeyInfo info = new CertAndKeyInfo();
        info.setSignCert(LocalCa.toBase64(sign));
        if ("2".equals(certType)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", LocalCa.PROVIDER);
            if (sm2) {
                generator.initialize(new ECGenParameterSpec("sm2p256v1"), LocalCa.RANDOM);
            } else {
                generator.initialize(2048, LocalCa.RANDOM);
            }
            KeyPair enc = generator.generateKeyPair();
            info.setEncCert(LocalCa.toBase64(LocalCa.issue(sign.getSubject(),
                    SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()), LocalCa.ENC,
                    sign.getNotBefore(), sign.getNotAfter())));
            if (sm2) {
                sealSm2(info, enc, sign.getSubjectPublicKeyInfo());
            } else {
                info.setEncKey(sealRsa(enc.getPrivate(), sign));
            }
        }
        RESULTS.put(envSn, info);
        return info;
    }

    /**
     * The private key under a new SM4 key, and that key SM2-encrypted to the signing key. The
     * engine gives C1 (04 || X1 || Y1) || C2 || C3; handed on as X1 || Y1 || C3 || len(C2) || C2.
     */
    private static void sealSm2(CertAndKeyInfo info, KeyPair enc, SubjectPublicKeyInfo signKey) throws Exception {
        ECPoint w = ((ECPublicKey) enc.getPublic()).getW();
        info.setEncPulicKeyX(base64(BigIntegers.asUnsignedByteArray(32, w.getAffineX())));
        info.setEncPulicKeyY(base64(BigIntegers.asUnsignedByteArray(32, w.getAffineY())));
        byte[] sessionKey = new byte[16];
        LocalCa.RANDOM.nextBytes(sessionKey);
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", LocalCa.PROVIDER);
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SM4"));
        info.setEncPrivateKey(base64(sm4.doFinal(
                BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) enc.getPrivate()).getS()))));
        SM2Engine engine = new SM2Engine();
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(signKey), LocalCa.RANDOM));
        byte[] c = engine.processBlock(sessionKey, 0, sessionKey.length);
        // For a 16-byte session key the engine output is 65 + 16 + 32 = 113 bytes, and the
        // 116-byte buffer holds 64 (X1 and Y1, from offset 1), 32 (C3, from offset 81), 4 (the
        // length) and 16 (C2, from offset 65).
        ByteBuffer out = ByteBuffer.allocate(100 + sessionKey.length);
        out.put(c, 1, 64).put(c, 65 + sessionKey.length, 32).putInt(sessionKey.length).put(c, 65, sessionKey.length);
        info.setEncSessionKey(base64(out.array()));
    }

    /** The PKCS#8 private key in CMS EnvelopedData for the signing certificate. */
    private static String sealRsa(PrivateKey key, X509CertificateHolder sign) throws Exception {
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(
                new JceKeyTransRecipientInfoGenerator(new JcaX509CertificateConverter().getCertificate(sign)));
        return base64(generator.generate(new CMSProcessableByteArray(key.getEncoded()),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(LocalCa.PROVIDER).build())
                .getEncoded());
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static CertAndKeyInfo failed(String message) {
        CertAndKeyInfo info = new CertAndKeyInfo();
        info.setReturnCode(1);
        info.setErrorMsg(message);
        return info;
    }
}
