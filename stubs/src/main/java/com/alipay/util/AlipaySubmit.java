// Stand-in for the outside payment helper classes: auto-submitting HTML form of the request parameters.
package com.alipay.util;

import java.util.Map;

public class AlipaySubmit {

    /** Local path: the stand-in has no payment gateway. */
    private static final String GATEWAY = "/alipay/gateway.do";

    public static String buildRequest(Map<String, String> params, String method, String buttonName) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form id=\"alipaysubmit\" name=\"alipaysubmit\" action=\"").append(GATEWAY)
                .append("?_input_charset=utf-8\" method=\"").append(escape(method)).append("\">");
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append("<input type=\"hidden\" name=\"").append(escape(e.getKey()))
                    .append("\" value=\"").append(escape(e.getValue())).append("\"/>");
        }
        sb.append("<input type=\"submit\" value=\"").append(escape(buttonName)).append("\" style=\"display:none;\"></form>");
        sb.append("<script>document.forms['alipaysubmit'].submit();</script>");
        return sb.toString();
    }

    /** HTML escape; "$" too, since callers render the result through ${...} placeholders. */
    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;").replace("$", "&#36;");
    }
}
