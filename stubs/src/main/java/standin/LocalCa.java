package standin;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.util.io.Streams;

/**
 * Stand-in for the outside CA servers: one local test CA (RSA key and self-signed certificate in
 * localca/ on the classpath) that issues, renews and revokes real X.509 certificates for the CA/RA
 * client stand-ins. Issued certificates are kept in memory by serial.
 */
public final class LocalCa {

    public static final KeyUsage SIGN = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
    public static final KeyUsage ENC = new KeyUsage(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement);
    /** The served spongycastle provider (RSA, EC and SM2/SM3/SM4). */
    public static final Provider PROVIDER = new BouncyCastleProvider();
    public static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<BigInteger, X509CertificateHolder> ISSUED = new ConcurrentHashMap<>();
    private static final Set<BigInteger> REVOKED = ConcurrentHashMap.newKeySet();
    private static final X509CertificateHolder CA_CERT;
    private static final PrivateKey CA_KEY;

    static {
        try {
            CA_CERT = new X509CertificateHolder(decode(resource("localca/ca.crt")));
            CA_KEY = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(resource("localca/ca.key"))));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private LocalCa() {
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = LocalCa.class.getClassLoader().getResourceAsStream(name)) {
            return new String(Streams.readAll(in), "US-ASCII");
        }
    }

    /** PEM (any armour) or bare Base64 to DER. */
    public static byte[] decode(String pemOrBase64) {
        return Base64.getMimeDecoder().decode(pemOrBase64.replaceAll("-----[^-]*-----", "").replaceAll("\\s", ""));
    }

    /** Adds the attribute when the value is not empty. */
    public static void addRdn(X500NameBuilder builder, ASN1ObjectIdentifier oid, String value) {
        if (value != null && !value.isEmpty()) {
            builder.addRDN(oid, value);
        }
    }

    /** Bare Base64 DER (one line) of a certificate. */
    public static String toBase64(X509CertificateHolder cert) throws GeneralSecurityException {
        try {
            return Base64.getEncoder().encodeToString(cert.getEncoded());
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** Reads a PKCS#10 (PEM or Base64) and checks its signature. */
    public static PKCS10CertificationRequest readCsr(String pemOrBase64) throws GeneralSecurityException {
        boolean valid;
        PKCS10CertificationRequest csr;
        try {
            csr = new PKCS10CertificationRequest(decode(pemOrBase64));
            valid = csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(PROVIDER)
                    .build(csr.getSubjectPublicKeyInfo()));
        } catch (Exception e) {
            throw new GeneralSecurityException("bad PKCS#10: " + e.getMessage(), e);
        }
        if (!valid) {
            throw new GeneralSecurityException("bad PKCS#10 signature");
        }
        return csr;
    }

    /** Reads a certificate (PEM or Base64). */
    public static X509CertificateHolder readCertificate(String pemOrBase64) throws GeneralSecurityException {
        try {
            return new X509CertificateHolder(decode(pemOrBase64));
        } catch (Exception e) {
            throw new GeneralSecurityException("bad certificate: " + e.getMessage(), e);
        }
    }

    /** Certifies the given subject and public key, and records the new serial. */
    public static X509CertificateHolder issue(X500Name subject, SubjectPublicKeyInfo key, KeyUsage usage,
            Date notBefore, Date notAfter) throws GeneralSecurityException {
        BigInteger serial = new BigInteger(64, RANDOM).setBit(63);
        try {
            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(CA_CERT.getSubject(), serial,
                    notBefore, notAfter, subject, key);
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true, usage);
            X509CertificateHolder cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(CA_KEY));
            ISSUED.put(serial, cert);
            return cert;
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * New certificate (new serial and validity) for the subject of an issued one, with the given
     * key or, when null, the old one. Null when the serial is unknown or revoked.
     */
    public static X509CertificateHolder renew(BigInteger serial, SubjectPublicKeyInfo key, Date notBefore,
            Date notAfter) throws GeneralSecurityException {
        X509CertificateHolder old = ISSUED.get(serial);
        if (old == null || REVOKED.contains(serial)) {
            return null;
        }
        return issue(old.getSubject(), key != null ? key : old.getSubjectPublicKeyInfo(),
                KeyUsage.fromExtensions(old.getExtensions()), notBefore, notAfter);
    }

    /** False when the serial is unknown or already revoked. */
    public static boolean revoke(BigInteger serial) {
        return ISSUED.containsKey(serial) && REVOKED.add(serial);
    }
}
