/*
 * Sends a single form POST and hands back the response with its body already read into memory. A
 * fresh HTTP client is made for each call and closed before the method returns.
 */
package cn.com.ixvolio.online.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

public class SparkHttpClientDelegate {

    /**
     * Posts params as a UTF-8 form and returns the response whatever its status; the entity is
     * buffered, so it can be read after the connection is closed.
     */
    public static HttpResponse post(String url, Map<String, String> params) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The map's iteration order decides the order of fields in the encoded body.
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
        // A new default client is created and closed on every call, so no connections are reused
        // between posts.
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            CloseableHttpResponse response = client.execute(post);
            if (response.getEntity() != null) {
                // Buffering reads the whole body into memory now. Without it, the content stream
                // would be unusable once client.close() runs in the finally block.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } finally {
            // Runs after the response is taken, so callers read only the buffered copy of the
            // body.
            client.close();
        }
    }
}
