/*
 * Sends GET and POST calls through one shared OkHttp client to a base address chosen once from
 * system properties, then turns each JSON reply into a Result and reports it to an OkCallback on
 * the main thread. getInstance builds the single object, and setToken, updateToken and clearToken
 * change the token that later requests copy into their Authorization header. doGet and doPost
 * differ only in how they build the request. Both enqueue it, parse a 2xx body with parse, and
 * post onResponse or onFailure through the main-looper handler, so callers can touch views.
 */
package com.tw.ixnovia.http;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tw.ixnovia.interceptor.DVRRequestInterceptor;
import com.tw.ixnovia.util.log.XLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkhttpUtils {
    private static OkhttpUtils sOkhttpUtils;
    private final Handler mHandler;
    private final OkHttpClient mOkHttpClient;
    private ProgressDialog progressDialog;
    private String baseUrl;
    private String mToken;

    private OkhttpUtils() {
        // OkHttp runs its callbacks on its own worker threads, so every OkCallback call is posted
        // to this main-looper handler and lands on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        // An empty value of this system property picks the first base address, and any other value
        // picks the second.
        String gmsVersion = SystemProperties.get("ro.com.google.gmsversion", "");
        if (TextUtils.isEmpty(gmsVersion)) {
            baseUrl = "https://restapi.vendor-cn.example/recorder/api";
        } else {
            baseUrl = "https://restapi.vendor-intl.example/recorder/api";
        }
        // persist.dvr.api_url, when set, points the app at another server (for example a local one).
        baseUrl = SystemProperties.get("persist.dvr.api_url", baseUrl);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the logging interceptor in the chain but makes it write nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // The header interceptor is added before the logger, so the logger, when enabled, sees the
        // headers it adds.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new DVRRequestInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * The unlocked test skips the class lock once the object exists. The second test inside the
     * lock stops two threads that both saw null from building two clients.
     */
    public static OkhttpUtils getInstance() {
        if (sOkhttpUtils == null) {
            synchronized (OkhttpUtils.class) {
                if (sOkhttpUtils == null) {
                    sOkhttpUtils = new OkhttpUtils();
                }
            }
        }
        return sOkhttpUtils;
    }

    public void setToken(String token) {
        // The token is sent as-is, with no prefix, as the Authorization value; null means no
        // header is added.
        mToken = token;
    }

    public void clearToken() {
        mToken = null;
    }

    /**
     * 更新token
     *
     * @param token 更新后的token
     */
    public void updateToken(String token) {
        mToken = token;
    }

    /**
     * get请求 --返回自定义实体类
     *
     * @param interfaceUrl  请求地址
     * @param ycfOkCallback 回调
     */
    public <T> void doGet(String interfaceUrl, final Type type, Map<String, String> queryParams, final OkCallback<T> ycfOkCallback) {
        // Each parameter is appended followed by "&". For example "/list" with {page=1} becomes
        // baseUrl + "/list?page=1&", and "/list?a=2" with the same map becomes baseUrl +
        // "/list?a=2&page=1&".
        if (queryParams != null && !queryParams.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder(baseUrl + interfaceUrl);
            if (interfaceUrl.contains("?")) {
                urlBuilder.append("&");
            } else {
                urlBuilder.append("?");
            }
            Set<Map.Entry<String, String>> entries = queryParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                urlBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            interfaceUrl = urlBuilder.toString();
        } else {
            interfaceUrl = baseUrl + interfaceUrl;
        }
        Request.Builder get = new Request.Builder().get().url(interfaceUrl);
        //添加token
        if (mToken != null) {
            get.addHeader("Authorization", mToken);
        }
        Request request = get.build();
        //回调
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (ycfOkCallback != null) {
                    // Transport errors such as a timeout or no connection report code "-1" with
                    // the exception text, which keeps them apart from HTTP and server codes.
                    mHandler.post(() -> ycfOkCallback.onFailure("-1", e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // There are three outcomes. A non-2xx status, or a 2xx body that is no Result,
                // reports the HTTP code and reason. A 2xx body whose Result succeeds delivers its
                // data. Otherwise the server's code and message are reported.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String responseBodyString = response.body().string();
                    Result<T> result = parse(responseBodyString, type);
                    if (ycfOkCallback != null) {
                        if (result == null) {
                            mHandler.post(() -> ycfOkCallback.onFailure(String.valueOf(response.code()), response.message()));
                        } else if (result.isSuccess()) {
                            mHandler.post(() -> ycfOkCallback.onResponse(result.getData()));
                        } else {
                            mHandler.post(() -> ycfOkCallback.onFailure(result.getCode(), result.getMsg()));
                        }
                    }
                } else {
                    // This branch never reads the body, so it is closed here to release the
                    // connection. The code and message come from the status line and can still be
                    // read afterwards.
                    response.close();
                    if (ycfOkCallback != null) {
                        mHandler.post(() -> ycfOkCallback.onFailure(String.valueOf(response.code()), response.message()));
                    }
                }
            }
        });
    }

    /** An empty body or one that is not the JSON of type gives null. */
    private static <T> Result<T> parse(String body, Type type) {
        try {
            // type must describe a Result wrapper around the data class, because the value is
            // returned as Result<T> and its isSuccess, getData, getCode and getMsg drive the
            // callbacks.
            return new Gson().fromJson(body, type);
        } catch (JsonParseException e) {
            // Malformed JSON becomes null here, and the callers report it as a failure with the
            // HTTP code and reason.
            return null;
        }
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * post请求
     *
     * @param interfaceUrl 请求地址
     */
    public <T> void doPost(String interfaceUrl, final Type type, Map params, final OkCallback<T> ycfOkCallback) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The whole params map is serialized as the JSON body, and a null map becomes the JSON
        // literal null.
        RequestBody requestBody = RequestBody.create(mediaType, new Gson().toJson(params));
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .url(baseUrl + interfaceUrl);
        //添加token
        if (mToken != null) {
            builder.addHeader("Authorization", mToken);
        }
        Request request = builder.build();
        //回调
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (ycfOkCallback != null) {
                    mHandler.post(() -> ycfOkCallback.onFailure("-1", e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    XLog.a("");
                    String bodyString = response.body().string();
                    if (ycfOkCallback != null) {
                        // Unlike doGet, the body is parsed only when a callback exists. The three
                        // outcomes match doGet's.
                        Result<T> result = parse(bodyString, type);
                        if (result == null) {
                            mHandler.post(() -> ycfOkCallback.onFailure(String.valueOf(response.code()), response.message()));
                        } else if (result.isSuccess()) {
                            mHandler.post(() -> ycfOkCallback.onResponse(result.getData()));
                        } else {
                            mHandler.post(() -> ycfOkCallback.onFailure(result.getCode(), result.getMsg()));
                        }
                    }
                } else {
                    response.close();
                    if (ycfOkCallback != null) {
                        mHandler.post(() -> ycfOkCallback.onFailure(String.valueOf(response.code()), response.message()));
                    }
                }
            }
        });
    }

    /**
     * Code is "-1" for transport errors and the HTTP status as text for a bad status or an
     * unparseable body. Otherwise it is the server's own code.
     */
    public interface OkCallback<T> {
        void onResponse(T data);

        void onFailure(String code, String msg);
    }
}
