// Stand-in for the outside payment helper classes: date strings for refund requests.
package com.alipay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class UtilDate {

    public static String getDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Three random digits. */
    public static String getThree() {
        return String.format("%03d", ThreadLocalRandom.current().nextInt(1000));
    }
}
