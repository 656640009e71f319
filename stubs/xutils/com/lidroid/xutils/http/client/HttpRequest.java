/*
 * Stand-in for the xUtils 2 HttpRequest: only the method names the callers use.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET here; xUtils 2 also has POST, PUT and more.
         */
        GET
    }
}
