// Stand-in for the outside jcee crypto SDK: signature verification (JDK; SM3withSM2 by spongycastle SM2Signer).
package cn.com.ixvolio.jcee.common.sdk;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.crypto.util.PublicKeyFactory;

public class SparkSignature {

    /** GM/T 0009 default user ID */
    private static final byte[] SM2_ID = "1234567812345678".getBytes();

    private final Signature signature;
    private SM2Signer sm2;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    private SparkSignature(Signature signature) {
        this.signature = signature;
    }

    public static SparkSignature getInstance(String algorithm) throws NoSuchAlgorithmException {
        if ("SM3withSM2".equalsIgnoreCase(algorithm)) {
            return new SparkSignature(null);
        }
        return new SparkSignature(Signature.getInstance(algorithm));
    }

    public void initVerify(PublicKey key) throws InvalidKeyException {
        if (signature != null) {
            signature.initVerify(key);
            return;
        }
        try {
            sm2 = new SM2Signer();
            sm2.init(false, new ParametersWithID(PublicKeyFactory.createKey(key.getEncoded()), SM2_ID));
            data.reset();
        } catch (Exception e) {
            throw new InvalidKeyException("not an SM2 public key", e);
        }
    }

    public void update(byte[] b) throws SignatureException {
        if (signature != null) {
            signature.update(b);
        } else {
            data.write(b, 0, b.length);
        }
    }

    /** SM2 signatures are DER SEQUENCE{r, s} or raw 64-byte r||s; a malformed one gives false. */
    public boolean verify(byte[] sig) throws SignatureException {
        if (signature != null) {
            return signature.verify(sig);
        }
        BigInteger r, s;
        if (sig.length == 64) {
            r = new BigInteger(1, java.util.Arrays.copyOfRange(sig, 0, 32));
            s = new BigInteger(1, java.util.Arrays.copyOfRange(sig, 32, 64));
        } else {
            try {
                ASN1Sequence seq = ASN1Sequence.getInstance(sig);
                r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
                s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            } catch (Exception e) {
                return false;
            }
        }
        boolean ok = sm2.verifySignature(data.toByteArray(), r, s);
        data.reset();
        return ok;
    }
}
