/*
 * Converts between hex strings and byte arrays using the upper-case digit table Digital, and
 * left-pads the binary string form of an int.
 */
package cn.com.ixvolio.online.helper;

public final class StringConverter {

    private static final String Digital = "0123456789ABCDEF";

    /**
     * @功能说明 将十六进制字符串转换成二进制数据
     */
    public static byte[] toBinary(String hexString) {
        // Two characters make one byte and an odd final character is ignored. The input is
        // upper-cased first, so "7f" gives 7*16+15 = 127, while "FF" gives 255, stored as byte -1.
        // Characters outside 0-9 and A-F are not rejected.
        byte[] bytes = new byte[hexString.length() / 2];
        hexString = hexString.toUpperCase();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            int temp = Digital.indexOf(hexString.substring(2 * i, 2 * i + 1)) * 16;
            temp += Digital.indexOf(hexString.substring(2 * i + 1, 2 * i + 2));
            bytes[i] = (byte) (temp & 0xff);
        }
        return bytes;
    }

    /**
     * @功能说明 将二进制数组转换成十六进制字符串
     * @param bytes 二进制数
     */
    public static String toHexadecimal(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte aByte : bytes) {
            // Masking with 0xf0 before the shift keeps the high nibble non-negative for negative
            // bytes, so byte -1 gives "FF" and 10 gives "0A".
            int bit = (aByte & 0x0f0) >> 4;
            sb.append(Digital.substring(bit, bit + 1));
            bit = aByte & 0x0f;
            sb.append(Digital.substring(bit, bit + 1));
        }
        return sb.toString();
    }

    /**
     * 生成十进制对应的二进制字符串.
     */
    public static String decimalToBinaryString(int dec, int length) {
        String strTemp = Integer.toBinaryString(dec);
        String binaryString;
        int tempLength = strTemp.length();
        // Pads with leading zeros up to length but never truncates, so (5, 8) gives "00000101"; a
        // negative dec gives its full 32-bit two's-complement form.
        if (tempLength < length) {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < length - tempLength; i++) {
                buff.append("0");
            }
            buff.append(strTemp);
            binaryString = buff.toString();
        } else {
            binaryString = strTemp;
        }
        return binaryString;
    }
}
