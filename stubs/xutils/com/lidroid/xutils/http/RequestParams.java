/*
 * Stand-in for the xUtils 2 RequestParams: the callers pass null, so it holds nothing.
 */
package com.lidroid.xutils.http;

public class RequestParams {
}
