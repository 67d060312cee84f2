/*
 * Converts certificates between PEM text and bare base64.
 */
package cn.com.ixvolio.online.helper;

public class CertUtil {

    /**
     * 去除pem证书前、后缀及换行，得到base64编码；已是base64的原样返回。
     */
    public static String pemToBase64String(String pem) {
        // Removes the BEGIN and END markers first, then every whitespace character, so line breaks
        // inside the base64 body disappear too.
        return pem.replaceAll("-----(BEGIN|END) CERTIFICATE-----", "").replaceAll("\\s", "");
    }

    /**
     * Wraps a base64 certificate as PEM with 64-character lines; PEM input is returned as is.
     */
    public static String toPemString(String base64) {
        if (base64.startsWith("-----BEGIN CERTIFICATE-----")) {
            return base64;
        }
        String b64 = base64.replaceAll("\\s", "");
        StringBuilder sb = new StringBuilder("-----BEGIN CERTIFICATE-----\n");
        // Steps by 64: a 150-character body becomes lines of 64, 64 and 22 characters, each ending
        // in a newline.
        for (int i = 0; i < b64.length(); i += 64) {
            sb.append(b64, i, Math.min(i + 64, b64.length())).append('\n');
        }
        return sb.append("-----END CERTIFICATE-----").toString();
    }
}
