// Stand-in for the outside jcee SDK's HTTP layer: response body.
package cn.com.ixvolio.jcee.common.base.http;

public class XHttpResponse {

    private final String body;

    public XHttpResponse(String body) {
        this.body = body;
    }

    public String getStringResponse() {
        return body;
    }
}
