/*
 * Builds a tracking report and posts it to the report server asynchronously, retrying when it
 * fails. report wraps the action, channel parameters, report data and the server public params
 * into one JSON string, then puts that string into a form with a timestamp and the channel.
 * doReport posts the form, and its OkHttp callback calls retryReport on any failure, which calls
 * doReport again with one fewer retry until the count reaches zero. getInstance lazily creates the
 * one shared instance that the tracking utilities use.
 */
package com.galratro.core.httpServer;

import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportHttpHelper {
    private static ReportHttpHelper sInstance;
    /**
     * Holds only the map most recently handed out by getData; each call replaces it.
     */
    private Map data;

    private ReportHttpHelper() {
    }

    public static ReportHttpHelper getInstance() {
        if (null == sInstance) {
            sInstance = new ReportHttpHelper();
        }
        return sInstance;
    }

    /**
     * Returns a new empty map on every call, so each caller fills its own report data and earlier
     * maps are not cleared.
     */
    public Map getData() {
        data =  new HashMap();
        return data;
    }

    public void report(final String action, final String channel, Map channelParam, Map reportData) {
        try {
            Map params = new HashMap();
            params.put("reportData", reportData);
            params.put("action", action);
            params.put("channelParam", channelParam);
            // JSONObject(Map) serialises these nested maps too, so the params value becomes one
            // JSON string inside the posted form.
            params.put("publicParam", ServiceInfo.getServerPublicParams());

            String paramStr = new JSONObject(params).toString();

            final Map postData = new HashMap();
            postData.put("params", paramStr);
            // The timestamp is read from the "time" entry of the public params, not taken from the
            // clock here.
            postData.put("timestamp", ServiceInfo.getServerPublicParams().get("time"));
            postData.put("channel", channel);
            // Each report has its own budget: the first try and three retries.
            doReport(postData, 3);

        } catch (Exception e) {
            // Any failure while building the form is only printed, and nothing is sent.
            e.printStackTrace();
        }
    }

    private void doReport(final Map map, final int count) {
        HttpUtil.getInstance().post("https://trackapi.example/channel/report/log/", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("网络错误～");
                retryReport(map, count);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // The body is read once, before the status check, because string() consumes it and
                // is needed for logging as well as parsing.
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jObject = new JSONObject(body);
                        // Success needs both HTTP 200 and a JSON "state" of 1; any other state, a
                        // parse error or another status code all go to retryReport.
                        if (jObject.getInt("state") == 1) {
                            LogUtil.d("上报成功");
                        } else {
                            retryReport(map, count);
                            LogUtil.d("上报失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("数据解释错误");
                        retryReport(map, count);
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);

                    retryReport(map, count);
                }
            }
        });
    }

    /**
     * Retries at once with no delay, with one retry less left.
     */
    private void retryReport(Map map, int count) {
        // Starting from 3, doReport runs with 3, 2, 1 and 0, so at most four posts are made; a
        // failure at 0 ends the chain.
        if (count > 0) {
            doReport(map, count - 1);
        }
    }

}
