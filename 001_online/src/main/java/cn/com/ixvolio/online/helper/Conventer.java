package cn.com.ixvolio.online.helper;

import java.math.BigInteger;

public class Conventer {

    /**
     * The bytes as an unsigned big-endian integer.
     */
    public static BigInteger byteConvertInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }
}
