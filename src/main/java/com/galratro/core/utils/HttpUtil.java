/*
 * Sends the SDK's POST requests through one shared OkHttpClient with 15-second connect and read
 * timeouts, in three ways: enqueued with a raw OkHttp Callback, enqueued with the reply parsed
 * into a ResponseData envelope and handed to a UnionCallBack on the main thread, or blocking on
 * the caller's thread. Every request is built by request(), which applies the "sdk.server"
 * override, and every form body comes from form(). post signs a JSON body itself, while
 * postForData signs through ServiceInfo.putSign and then takes the form path. The singleton's
 * client and main-thread handler are the only state the calls share.
 */
package com.galratro.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galratro.core.common.bean.ResponseData;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client. Forms leave out entries without a value. When the JVM property
 * "sdk.server" names a server (e.g. http://127.0.0.1:8123), every request goes there with the
 * URL's own path and query.
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily in getInstance; synchronized there so two threads cannot each build an
     * instance with its own client.
     */
    private static HttpUtil sInstance;
    /**
     * One client serves every call, so connections and threads are reused across requests.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    /**
     * OkHttp runs callbacks on its own background threads, so answer posts the result through this
     * main-looper handler before the UnionCallBack sees it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /**
     * Posts the map as a JSON object with its sign added (the tracking endpoint's form).
     */
    public void post(String url, Map map, Callback callback) {
        // The copy keeps the caller's map unchanged; getSign runs before the put, so the sign is
        // computed over the caller's entries only.
        Map<String, Object> signed = new HashMap<>(map);
        signed.put("sign", ServiceInfo.getSign(signed));
        RequestBody body = RequestBody.create(JSON, new JSONObject(signed).toString());
        mClient.newCall(request(url, body)).enqueue(callback);
    }

    /**
     * Sends params as they are, with no signing; null values are dropped by form().
     */
    public void postFormData(String url, Map<String, Object> params, Callback callback) {
        mClient.newCall(request(url, form(params))).enqueue(callback);
    }

    /**
     * Signs params (ServiceInfo.putSign) and posts them; the answer's data (state 1) or its msg
     * reaches the callback on the main thread, "网络错误～" without a connection, "服务器出错了～"
     * for an HTTP error or an answer that is not the envelope.
     */
    public <T> void postForData(String url, Map<String, Object> params, final Class<T> dataClass,
                                final UnionCallBack<T> callBack) {
        postFormData(url, ServiceInfo.putSign(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("HttpUtil", e);
                answer(callBack, null, "网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read before the status check and logged
                // even for error answers.
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                ResponseData<T> data = null;
                try {
                    // T is erased at runtime, so the ResponseData<dataClass> type is built
                    // explicitly for Gson to fill the data field with the right class.
                    Type type = TypeToken.getParameterized(ResponseData.class, dataClass).getType();
                    // Any status other than 200, even another 2xx, leaves data null; an empty body
                    // also parses to null, and both lead to the server-error message.
                    data = response.code() == 200 ? new Gson().<ResponseData<T>>fromJson(body, type) : null;
                } catch (RuntimeException e) {
                    LogUtil.e("HttpUtil", e);
                }
                if (data == null) {
                    answer(callBack, null, "服务器出错了～");
                } else {
                    // State 1 passes a null failure, which selects onSuccess; any other state
                    // selects onFailure, and String.valueOf turns a null msg into the text "null",
                    // e.g. state 0 with no msg calls onFailure("null").
                    answer(callBack, data.getData(), data.getState() == 1 ? null : String.valueOf(data.getMsg()));
                }
            }
        });
    }

    /**
     * A null failure is the success marker, so every failure path must pass non-null text.
     */
    private void answer(final UnionCallBack callBack, final Object data, final String failure) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFailure(failure);
                }
            }
        });
    }

    /**
     * Blocks the calling thread; the caller owns the returned Response and must close it.
     */
    public Response postSync(String url, Map<String, Object> params) throws IOException {
        return mClient.newCall(request(url, form(params))).execute();
    }

    /**
     * Posts the form and returns the answer's body; an HTTP error status throws.
     */
    public String requestSync(String url, Map<String, Object> params) throws IOException {
        // try-with-resources closes the response and its body on both the return and the throw.
        try (Response response = postSync(url, params)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }

    /**
     * Each value is sent as String.valueOf(value), so {"a":1,"b":null} becomes just a=1.
     */
    private static RequestBody form(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private static Request request(String url, RequestBody body) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, and the same
        // holds for the override server.
        HttpUrl target = HttpUrl.get(url);
        // Read on every request, so setting or clearing the property takes effect on the next
        // call.
        String server = System.getProperty("sdk.server");
        if (!TextUtils.isEmpty(server)) {
            HttpUrl base = HttpUrl.get(server);
            // Only scheme, host and port are swapped; the override server's own path, if it has
            // one, is not used.
            target = target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        }
        return new Request.Builder().url(target).post(body).build();
    }
}
