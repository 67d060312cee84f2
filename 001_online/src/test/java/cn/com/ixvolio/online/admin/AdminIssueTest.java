/*
 * Runs the admin certificate-issue flow against the local test CA. The init page offers the pkcs10
 * action and the issue page lists the seed SHECA template. An install post with an SM2 PKCS#10
 * request then returns JSON with a signing certificate, an encryption certificate and a key blob.
 * The test checks that both certificates share one subject, that the signing one carries the
 * request's key, and that the blob holds the encryption key's coordinates.
 */
package cn.com.ixvolio.online.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import com.google.gson.Gson;

import standin.LocalCa;

public class AdminIssueTest extends AdminWebBase {

    @Test
    public void adminIssueReturnsTheSm2CertificatePair() throws Exception {
        has(page(get("/admin/cert/init")), "action=pkcs10");
        has(page(get("/admin/cert/issue").param("action", "pkcs10")), "\"id\":\"" + SHECA + "\"");

        // The SM2 curve and the SM3withSM2 signer are both taken from LocalCa.PROVIDER, not the
        // default provider.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", LocalCa.PROVIDER);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair keyPair = generator.generateKeyPair();
        String csr = Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(
                new X500Name("CN=x"), keyPair.getPublic()).build(new JcaContentSignerBuilder("SM3withSM2")
                .setProvider(LocalCa.PROVIDER).build(keyPair.getPrivate())).getEncoded());
        Map<?, ?> answer = new Gson().fromJson(page(post("/admin/cert/issue").param("action", "install")
                .param("csr", csr)), Map.class);

        X509CertificateHolder sign = LocalCa.readCertificate((String) answer.get("certificatea"));
        X509CertificateHolder enc = LocalCa.readCertificate((String) answer.get("certificatee"));
        // The regex accepts anything after the fixed CN prefix.
        assertTrue(sign.getSubject().toString().matches("C=CN,O=组织,CN=测试证书.*"));
        assertArrayEquals(keyPair.getPublic().getEncoded(), sign.getSubjectPublicKeyInfo().getEncoded());
        assertEquals(sign.getSubject(), enc.getSubject());
        // Gson parses JSON numbers into Double when the target is a Map, so status 0 compares as
        // 0.0.
        assertEquals(0.0, answer.get("status"));
        // the key blob (ints little-endian): version 1, algorithm 1025, 256 bits, then the encryption key's X and Y
        ByteBuffer blob = ByteBuffer.wrap(Base64.getMimeDecoder().decode((String) answer.get("ekeyblob")))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, blob.getInt(0));
        assertEquals(1025, blob.getInt(4));
        assertEquals(256, blob.getInt(8));
        byte[] point = enc.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(); // 04 || X || Y
        // The point drops its 04 prefix. Bytes 1 to 32 are X, expected at blob offset 112, and
        // bytes 33 to 64 are Y, at offset 176.
        assertArrayEquals(Arrays.copyOfRange(point, 1, 33), Arrays.copyOfRange(blob.array(), 112, 144));
        assertArrayEquals(Arrays.copyOfRange(point, 33, 65), Arrays.copyOfRange(blob.array(), 176, 208));
    }
}
