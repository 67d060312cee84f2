// Stand-in for the outside jcee crypto SDK: SM2 public key as ASN.1 BIT STRING (GM/T 0009).
package cn.com.ixvolio.jcee.common.impl.asn1.ec;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERBitString;

public class SM2PublicKey extends ASN1Object {

    private final byte[] point;

    /** point: 04||X||Y */
    public SM2PublicKey(byte[] point) {
        this.point = point;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERBitString(point);
    }
}
