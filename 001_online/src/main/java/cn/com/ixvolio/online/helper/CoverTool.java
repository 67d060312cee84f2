package cn.com.ixvolio.online.helper;

public class CoverTool {

    /**
     * Masks count characters from index start with '*', e.g. (3, 4, "13812345678") gives
     * "138****5678". A null or shorter value is masked as far as it reaches.
     */
    public static String coverString(int start, int count, String value) {
        if (value == null || value.length() <= start) {
            return value;
        }
        int end = Math.min(start + count, value.length());
        StringBuilder sb = new StringBuilder(value.substring(0, start));
        for (int i = start; i < end; i++) {
            sb.append('*');
        }
        return sb.append(value.substring(end)).toString();
    }
}
