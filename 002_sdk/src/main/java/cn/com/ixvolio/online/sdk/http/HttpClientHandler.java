/*
 * Sends a parameter map to a URL, by POST as a UTF-8 form or by GET as a query string, and returns
 * the response body as text or bytes. Each instance builds its own HttpClient through
 * HttpClientImpl when it is created. Any status other than 200 is raised as an unchecked
 * RuntimeException carrying the code followed directly by the body.
 */
package cn.com.ixvolio.online.sdk.http;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client tools
 */
public class HttpClientHandler {

    /**
     * request4Binary and request4String compare against this exact lowercase text; any other
     * method value, including null, goes to GET.
     */
    public static final String METHOD_POST = "post";
    public static final String METHOD_GET = "get";

    /**
     * Built once per handler; OnlineClient makes a new handler for every call, so each call also
     * gets a new client and connection manager.
     */
    private HttpClient httpClient = (new HttpClientImpl()).getNewHttpClient();

    private HttpResponse post(String urlStr, Map<String, String> urlParams) throws IOException {
        // create HttpPost object
        HttpPost post = new HttpPost(urlStr);

        // create NameValuePair
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : urlParams.keySet()) {
            Object val = urlParams.get(key);
            // With a Map<String, String>, every non-null value takes the String branch; null
            // values match no branch and are left out of the form.
            if (val instanceof Integer) {
                params.add(new BasicNameValuePair(key, val.toString()));
            } else if (val instanceof String) {
                params.add(new BasicNameValuePair(key, val.toString()));
            } else if (val instanceof String[]) {
                for (String v : (String[]) val)
                    params.add(new BasicNameValuePair(key, v));
            } else if (val instanceof ArrayList<?>) {
                for (String v : (ArrayList<String>) val)
                    params.add(new BasicNameValuePair(key, v));
            }
        }

        // set request parameter
        post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

        // get HttpResponse
        HttpResponse response = httpClient.execute(post);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            return response;
        } else {
            // The code and body are joined with no separator, so status 500 with body "err" gives
            // the message "500err".
            throw new RuntimeException(response.getStatusLine().getStatusCode() + EntityUtils.toString(response.getEntity()));
        }
    }

    private HttpResponse get(String urlStr, Map<String, String> urlParams) throws IOException {
        // convert request parameter
        StringBuilder params = new StringBuilder();
        for (Map.Entry<?, ?> entry : urlParams.entrySet()) {
            Object key = entry.getKey();
            Object val = entry.getValue();
            params.append("&").append(URLEncoder.encode(String.valueOf(key), HTTP.UTF_8)).append("=")
                    .append(URLEncoder.encode(String.valueOf(val), HTTP.UTF_8));
        }
        // clientType=android is always appended, so the query is never empty here.
        params.append("&").append("clientType=android");
        if (!params.toString().equals("") && urlStr.indexOf("?") == -1)
            params.replace(0, 1, "?");

        // create HttpGet object
        HttpGet get = new HttpGet(urlStr + params.toString());

        // get HttpResponse
        HttpResponse response = httpClient.execute(get);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            return response;
        } else {
            throw new RuntimeException(response.getStatusLine().getStatusCode() + EntityUtils.toString(response.getEntity()));
        }
    }

    public byte[] request4Binary(String urlStr, Map<String, String> urlParams, String reqMethod) throws IOException {
        if (METHOD_POST.equals(reqMethod)) {
            return EntityUtils.toByteArray(post(urlStr, urlParams).getEntity());
        } else {
            return EntityUtils.toByteArray(get(urlStr, urlParams).getEntity());
        }
    }

    public String request4String(String urlStr, Map<String, String> urlParams, String reqMethod) throws IOException {
        if (METHOD_POST.equals(reqMethod)) {
            // UTF-8 is used only when the response does not declare a charset of its own.
            return EntityUtils.toString(post(urlStr, urlParams).getEntity(), HTTP.UTF_8);
        } else {
            return EntityUtils.toString(get(urlStr, urlParams).getEntity(), HTTP.UTF_8);
        }
    }
}
