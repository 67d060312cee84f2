/*
 * Loads the "conf" resource bundle for the default locale once, when the class is first used, and
 * copies every key into a static map that getString reads.
 */
package cn.com.ixvolio.online.helper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class PropertiesHelper {

    private static PropertyResourceBundle prb = null;
    private static Map<String, Object> oauthConfig = new HashMap<String, Object>();
    static {
        // Any failure, such as a missing bundle, is only printed; the map then stays empty and
        // every getString returns null.
        try {
            prb = (PropertyResourceBundle) ResourceBundle.getBundle("conf",
                Locale.getDefault());
            Enumeration e = prb.getKeys();
            String key = "";
            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                oauthConfig.put(key, prb.getObject(key));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 在配置文件冲取出指定字符串的值
     */
    public static String getString(String key) {
        if (oauthConfig.containsKey(key)) {
            // Values from a properties bundle are strings, so the cast holds; an absent key gives
            // null rather than an exception.
            return (String) oauthConfig.get(key);
        }
        return null;
    }
    
    public static void main(String[] args) {
        System.out.println(getString("imp_max_count"));
    }

}
