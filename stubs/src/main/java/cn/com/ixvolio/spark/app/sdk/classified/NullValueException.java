// Stand-in for the outside sign-in platform SDK: a required value is null.
package cn.com.ixvolio.spark.app.sdk.classified;

public class NullValueException extends Exception {

    public NullValueException(String message) {
        super(message);
    }
}
