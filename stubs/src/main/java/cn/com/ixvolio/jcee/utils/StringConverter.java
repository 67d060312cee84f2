// Stand-in for the outside jcee crypto SDK: uppercase hex encoding.
package cn.com.ixvolio.jcee.utils;

import org.apache.commons.codec.binary.Hex;

public final class StringConverter {

    public static String toHexadecimal(byte[] data) {
        return Hex.encodeHexString(data, false);
    }
}
