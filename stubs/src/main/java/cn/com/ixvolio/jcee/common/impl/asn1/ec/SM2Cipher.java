// Stand-in for the outside jcee crypto SDK: SM2 ciphertext SEQUENCE{x, y, hash, cipherText} (GM/T 0009).
package cn.com.ixvolio.jcee.common.impl.asn1.ec;

import java.math.BigInteger;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;

public class SM2Cipher extends ASN1Object {

    private final BigInteger x;
    private final BigInteger y;
    private final byte[] hash;
    private final byte[] cipherText;

    public SM2Cipher(BigInteger x, BigInteger y, byte[] hash, byte[] cipherText) {
        this.x = x;
        this.y = y;
        this.hash = hash;
        this.cipherText = cipherText;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(x));
        v.add(new ASN1Integer(y));
        v.add(new DEROctetString(hash));
        v.add(new DEROctetString(cipherText));
        return new DERSequence(v);
    }
}
