// Stand-in for the outside payment helper classes: payment settings (enable 0 = payment off).
package com.alipay.config;

public class AlipayConfig {

    public static Integer enable = 0;
    public static String partner = "";
    public static String seller_id = "";
    public static String private_key = "";
    public static String notify_url = "";
    public static String return_url = "";
    public static String refund_notify_url = "";
    public static String input_charset = "utf-8";
    public static String payment_type = "1";
    public static String anti_phishing_key = "";
    public static String exter_invoke_ip = "";
}
