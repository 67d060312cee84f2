package cn.com.ixvolio.cca.ccasdk;

import cn.com.ixvolio.cca.ccaapi.unified.request.UCertificateRequest;
import cn.com.ixvolio.cca.ccaapi.unified.request.UIssueRequest;
import cn.com.ixvolio.cca.ccaapi.unified.request.URevokeRequest;
import cn.com.ixvolio.cca.ccaapi.unified.request.USubject;
import cn.com.ixvolio.cca.ccaapi.unified.request.UUpdateRequest;
import cn.com.ixvolio.cca.ccaapi.unified.response.UBaseResponse;
import cn.com.ixvolio.cca.ccaapi.unified.response.UIssueResponse;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import standin.LocalCa;

/**
 * Stand-in for the outside CA server client SDK (CCA). No network: the local test CA
 * (standin.LocalCa) issues, updates and revokes the certificates. Issue failures are thrown;
 * update and revoke of an unknown or revoked serial answer ret 1.
 */
public class CCAClient {

    private static final int RET_NOT_FOUND = 1;

    /** The URL and credentials only name the CA server this stands in for. */
    public CCAClient(String serviceUrl) {
    }

    public void init(String appId, String appKey) {
    }

    public UIssueResponse issueCertificate(UIssueRequest request) throws GeneralSecurityException {
        UCertificateRequest cr = request.getCertificateRequest();
        PKCS10CertificationRequest csr = LocalCa.readCsr(cr.getSubjectPublicKey().getValue());
        X500Name subject = toX500Name(cr.getSubject());
        if (subject.getRDNs().length == 0) {
            subject = csr.getSubject();
        }
        X509CertificateHolder cert = LocalCa.issue(subject, csr.getSubjectPublicKeyInfo(), LocalCa.SIGN,
                cr.getValidity().getNotBefore(), cr.getValidity().getNotAfter());
        return new UIssueResponse(0, LocalCa.toBase64(cert));
    }

    /** Certifies the new PKCS#10 key under the subject of the certificate with the given serial. */
    public UIssueResponse updateCertificate(UUpdateRequest request) throws GeneralSecurityException {
        UCertificateRequest cr = request.getCertificateRequest();
        PKCS10CertificationRequest csr = LocalCa.readCsr(cr.getSubjectPublicKey().getValue());
        X509CertificateHolder cert = LocalCa.renew(new BigInteger(request.getSigningCertificateSerial(), 16),
                csr.getSubjectPublicKeyInfo(), cr.getValidity().getNotBefore(), cr.getValidity().getNotAfter());
        return cert == null ? new UIssueResponse(RET_NOT_FOUND, null) : new UIssueResponse(0, LocalCa.toBase64(cert));
    }

    public UBaseResponse revokeCertificate(URevokeRequest request) {
        boolean revoked = LocalCa.revoke(new BigInteger(request.getSigningCertificateSerial(), 16));
        return new UBaseResponse(revoked ? 0 : RET_NOT_FOUND);
    }

    private static X500Name toX500Name(USubject s) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        LocalCa.addRdn(builder, BCStyle.CN, s.getCn());
        LocalCa.addRdn(builder, BCStyle.TELEPHONE_NUMBER, s.getTelephoneNumber());
        LocalCa.addRdn(builder, BCStyle.E, s.getE());
        LocalCa.addRdn(builder, BCStyle.OU, s.getOu());
        LocalCa.addRdn(builder, BCStyle.O, s.getO());
        LocalCa.addRdn(builder, BCStyle.STREET, s.getStreet());
        LocalCa.addRdn(builder, BCStyle.ST, s.getSt());
        LocalCa.addRdn(builder, BCStyle.L, s.getL());
        LocalCa.addRdn(builder, BCStyle.C, s.getC());
        return builder.build();
    }
}
