/*
 * Stand-in for the xUtils 2 ResponseInfo: carries the response body in result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
