/*
 * Adds three default headers to each request that passes through. Any header the caller already
 * set with a non-empty value is left in place, and the rewritten request is then handed on down
 * the chain.
 */
package com.tw.ixnovia.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DVRRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (!isContainHeader(request, "Origin-Flag")) {
            builder.addHeader("Origin-Flag", "car");
        }
        if (!isContainHeader(request, "Content-Type")) {
            builder.addHeader("Content-Type", "application/json");
        }
        if (!isContainHeader(request, "Connection")) {
            builder.addHeader("Connection", "keep-alive");
        }
        return chain.proceed(builder.build());
    }

    private boolean isContainHeader(Request request, String headerName) {
        // A header present with an empty value counts as missing, so addHeader puts a second value
        // beside the empty one.
        String header = request.header(headerName);
        return !TextUtils.isEmpty(header);
    }
}
