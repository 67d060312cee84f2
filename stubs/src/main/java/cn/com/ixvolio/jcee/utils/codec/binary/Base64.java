// Stand-in for the outside jcee crypto SDK: lenient Base64 decoding (commons-codec).
package cn.com.ixvolio.jcee.utils.codec.binary;

public class Base64 {

    public static byte[] decodeBase64(byte[] data) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(data);
    }
}
