// Stand-in for the outside jcee crypto SDK: algorithm OID to name.
package cn.com.ixvolio.jcee.common.sdk.identifier;

import java.util.HashMap;
import java.util.Map;

public class SparkAlgorithmIdentifier {

    private static final Map<String, String> NAMES = new HashMap<String, String>();
    static {
        NAMES.put("1.2.156.10197.1.501", "SM3withSM2");
        NAMES.put("1.2.156.10197.1.401", "SM3");
        NAMES.put("1.2.840.113549.1.1.5", "SHA1withRSA");
        NAMES.put("1.2.840.113549.1.1.11", "SHA256withRSA");
        NAMES.put("1.3.14.3.2.26", "SHA-1");
        NAMES.put("2.16.840.1.101.3.4.2.1", "SHA-256");
    }

    /** Name for the OID, or null when unknown. */
    public static String getAlgorithmName(String oid) {
        return NAMES.get(oid);
    }
}
