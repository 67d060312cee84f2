// Stand-in for the outside payment helper classes: notification check. The stand-in never confirms a
// payment, so it always answers unpaid.
package com.alipay.util;

import java.util.Map;

public class AlipayNotify {

    public static boolean verify(Map<String, String> params) {
        return false;
    }
}
