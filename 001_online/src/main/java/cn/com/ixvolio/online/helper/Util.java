package cn.com.ixvolio.online.helper;

public class Util {

    /**
     * The int as 4 little-endian bytes, the layout of the C structures of the key blob.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }
}
