/*
 * Offers string helpers for distinguished names: splitting one into a map of attribute to value,
 * reversing the order of its comma-separated parts, and grouping a string into space-separated
 * chunks.
 */
package cn.com.ixvolio.online.helper;

import java.util.HashMap;
import java.util.Map;

public class DNStringUtil {
    public static Map<String, String> getMapFromDN(String dn) {
    String sym = "__@@##@@__";
    // icn is the two characters backslash and comma, which mark an escaped comma inside a value.
    // It is swapped for the sym placeholder before the split and restored afterwards, so
    // "CN=a\,b,O=x" maps CN to "a\,b" and O to "x".
    String icn = "\\,";
        
        //将转义符号\\,更改为特殊字符（反方法为将其替换为\\,）
        String tempDN = dn.replace(icn, sym);
        
        //特殊字符不参与分割
        String[] strs = tempDN.split(",");
        Map<String, String> map = new HashMap<String, String>();
        for (String str : strs) {
            // Only the key and the text between the first and second '=' are kept. A part without
            // '=' throws ArrayIndexOutOfBoundsException, a space after a comma stays in the key,
            // and a repeated key keeps its last value.
            String s[] = str.split("=");
            
            //值中会含有特殊字符，因此在还原回\\,
            map.put(s[0], s[1].replace(sym, icn));
        }
        return map;
    }

    /**
     * 针对dn进行反转
     *
     * @param isOrder 是否执行反转
     */
    public static String dOrder(String dn, boolean isOrder) {
        if (isOrder) {
            String tstr = "";
            // This split treats every comma as a separator, escaped or not. For "CN=a, O=b" the
            // loop builds " O=b,CN=a," and the two trims below give "O=b,CN=a".
            String[] items = dn.split(",");
            for ( int i = items.length - 1; i > -1; i--) {
                tstr += items[i] + ",";
            }
            if (tstr.endsWith(","))
                tstr = tstr.substring(0, tstr.length() - 1);
            if (tstr.startsWith(" "))
                tstr = tstr.substring(1, tstr.length());
            dn = tstr;
        }
        return dn;
    }

    /**
     * 在字符串指定个数字符间插入空格
     */
    public static String insertSpace(final String sourceString, final int size) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int end = size;
        // size must be positive. For "F78CC8" with size 2 the loop emits "F7 " and "8C " and then
        // appends the remainder "C8", giving "F7 8C C8"; a string no longer than size comes back
        // unchanged.
        while (end < sourceString.length()) {
            sb.append(sourceString.substring(start, end));
            sb.append(' ');
            start += size;
            end = start + size;
        }
        sb.append(sourceString.substring(start));
        return sb.toString();
    }

    public static void main(String[] arg){
        System.out.print(insertSpace("F78CC860120C6CD053EBAE60B92F68E1",2));
    }
}
