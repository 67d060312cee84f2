// Stand-in for the outside jcee SDK's HTTP layer: HTTP failure.
package cn.com.ixvolio.jcee.common.base.http;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
