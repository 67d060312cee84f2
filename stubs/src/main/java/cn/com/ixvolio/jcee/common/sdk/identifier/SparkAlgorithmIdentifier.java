// Stand-in for the outside jcee crypto SDK: algorithm OID to name.
package cn.com.ixvolio.jcee.common.sdk.identifier;

public class SparkAlgorithmIdentifier {

    /** Name for the OID, or null when unknown; the callers ask only for SM3withSM2. */
    public static String getAlgorithmName(String oid) {
        return "1.2.156.10197.1.501".equals(oid) ? "SM3withSM2" : null;
    }
}
