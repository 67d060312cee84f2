// Stand-in for the outside jcee crypto SDK: certificate parsing (PEM or bare Base64).
package cn.com.ixvolio.jcee.common.sdk.utils;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.jce.provider.X509CertificateObject;

import standin.LocalCa;

public class CertificateConverter {

    /** sm2p256v1 curve */
    private static final ASN1ObjectIdentifier SM2_CURVE = new ASN1ObjectIdentifier("1.2.156.10197.1.301");

    public static X509Certificate fromBase64(String base64) throws CertificateException {
        if (base64 == null) {
            throw new CertificateException("certificate is null");
        }
        byte[] der;
        Certificate cert;
        try {
            der = LocalCa.decode(base64);
            cert = Certificate.getInstance(der);
        } catch (Exception e) {
            throw new CertificateException("bad certificate: " + e.getMessage(), e);
        }
        AlgorithmIdentifier alg = cert.getSubjectPublicKeyInfo().getAlgorithm();
        ASN1Encodable params = alg.getParameters();
        if (SM2_CURVE.equals(alg.getAlgorithm()) || (params != null && SM2_CURVE.equals(params.toASN1Primitive()))) {
            return new Sm2Certificate(cert);
        }
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    public static X509Certificate fromPEMString(String pem) throws CertificateException {
        return fromBase64(pem);
    }

    public static String toPEMString(String certificate) {
        String b64 = java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(LocalCa.decode(certificate));
        return "-----BEGIN CERTIFICATE-----\n" + b64 + "\n-----END CERTIFICATE-----";
    }

    /** SM2 certificate (the JDK cannot parse it): its key reports the algorithm "SM2". */
    private static class Sm2Certificate extends X509CertificateObject {
        private final PublicKey key;

        Sm2Certificate(Certificate c) throws CertificateException {
            super(c);
            try {
                key = new Sm2PublicKey(c.getSubjectPublicKeyInfo().getEncoded("DER"));
            } catch (java.io.IOException e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    private static class Sm2PublicKey implements PublicKey {
        private final byte[] encoded;

        Sm2PublicKey(byte[] encoded) {
            this.encoded = encoded;
        }

        public String getAlgorithm() {
            return "SM2";
        }

        public String getFormat() {
            return "X.509";
        }

        public byte[] getEncoded() {
            return encoded.clone();
        }
    }
}
