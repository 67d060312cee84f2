// Stand-in for the outside jcee SDK's HTTP layer: form POST with Apache httpclient.
package cn.com.ixvolio.jcee.common.base.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class XHttpClient {

    private static final int TIMEOUT = 10000;

    /** Posts params as application/x-www-form-urlencoded (byte[] values as UTF-8 text); mode is not used. */
    public XHttpResponse post(String url, Map<String, ?> params, int mode) throws HttpException, IOException {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            Object v = e.getValue();
            String value = v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v == null ? null : v.toString();
            form.add(new BasicNameValuePair(e.getKey(), value));
        }
        HttpPost post = new HttpPost(url);
        post.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build());
        post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " from " + url);
            }
            return new XHttpResponse(body);
        } finally {
            client.close();
        }
    }
}
