/*
 * Polls the order-state endpoint in the background for orders handed over in start intents, and
 * reports through JrttUtil each order the server marks as paid and reportable. onStartCommand
 * queues orders and zeroes their counts; one thread, started in onCreate, repeatedly queries the
 * head of the queue and then waits INTERVAL. An order leaves the queue when the server answers
 * code 800, when it is reported, or once it has been queried MAX_TIMES times; until then later
 * orders wait behind it. The queue and the count map are shared between the main thread and the
 * query thread.
 */
package com.galratro.ui.pay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.JrttUtil;
import com.galratro.core.utils.LogUtil;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Response;

import org.json.JSONObject;

public class PayResultService extends Service {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * With 5 queries spaced by INTERVAL, one order is polled for about 40 seconds before it is
     * dropped.
     */
    private final int MAX_TIMES = 5;
    private final int INTERVAL = 8 * 1000;

    // Filled on the main thread and polled on the query thread.
    private Queue<PayInfo> mPendingOrders = new ConcurrentLinkedQueue<>();
    /**
     * Number of queries made for each queued order; an entry is removed together with its queue
     * entry.
     */
    private Map<PayInfo, Integer> mQueryTimes = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        startQuery();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PayInfo order = null;
        try {
            // A null intent or a missing or wrongly typed extra throws here, is caught, and leaves
            // order null, so nothing is queued.
            order = (PayInfo) intent.getSerializableExtra("order");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (order != null){
            mPendingOrders.add(order);
            // Queuing an order again adds a second queue entry and resets its count to 0.
            mQueryTimes.put(order, 0);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startQuery(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    // An empty queue makes the loop check again every INTERVAL instead of
                    // spinning.
                    if (mPendingOrders.size() == 0){
                        try {

                            Thread.sleep(INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // peek leaves the order at the head, so the same order is queried on each pass
                    // until removeOrderFromQueue drops it.
                    PayInfo payInfo = mPendingOrders.peek();
                    if (payInfo != null){
                        queryOrderInner(payInfo);
                        try {
                            Thread.sleep(INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void queryOrderInner(PayInfo payInfo) {
        LogUtil.d("queryOrderInner:" + payInfo);
        Integer times = mQueryTimes.get(payInfo);
        // Counts run 0 to 4 over five queries; on the sixth pass the count is 5, so the order is
        // removed without a request.
        if (times != null && times >= MAX_TIMES){
            removeOrderFromQueue(mPendingOrders.peek());
            return;
        }
        try {
            Response response = HttpUtil.getInstance().postSync("https://payapi.paysdk.example/order/state", getParams(payInfo));
            // A non-200 answer still goes through finally and uses up one of the order's queries.
            if (response.code() != 200) {
                // 查询订单网络错误
                response.close();
                return;
            }
            String body = response.body().string();
            JSONObject bodyJson = new JSONObject(body);
            LogUtil.d("result:" + bodyJson);
            // Code 800 ends polling for the order at once; finally then finds no count and adds
            // nothing.
            if (bodyJson.has("code") && bodyJson.getInt("code") == 800){
                removeOrderFromQueue(payInfo);
                return;
            }

            boolean isReport = false;
            JSONObject data = bodyJson.optJSONObject("data");
            if (data != null){
                int pay_status = data.optInt("pay_status", 0);
                int is_report = data.optInt("is_report", 0);
                // A missing total_fee_report sets the order's total charge to 1, and the charge is
                // stored even when the order is not reported.
                int total_fee_report = data.optInt("total_fee_report", 1);
                payInfo.setTotal_charge(total_fee_report);
                isReport = pay_status == 1 && is_report == 1;
            }
            LogUtil.d("isReport:" + isReport);
            if (isReport) {
                // 订单完成回调
                JrttUtil.setPurchase(payInfo);
                removeOrderFromQueue(payInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e);
        } finally {
            // 查询次数++
            addOrderQueryTime(payInfo);
        }
    }

    private void addOrderQueryTime(PayInfo payInfo) {
        Integer time = mQueryTimes.get(payInfo);
        // A finished order was removed and is not counted again.
        if (time == null){
            return;
        }
        mQueryTimes.put(payInfo, ++time);
    }

    public Map<String, Object> getParams(PayInfo payInfo){
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", payInfo.getAccess_token());
        params.put("order_no", payInfo.getOrder());
        // The sign covers the public params plus access_token and order_no only, because app_id
        // and ad_id are added after it; moving these lines changes the signature.
        params.put("sign", ServiceInfo.getSign(params));
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        return params;
    }

    private void removeOrderFromQueue(PayInfo payInfo) {
        if (payInfo != null) {
            mPendingOrders.remove(payInfo);
            mQueryTimes.remove(payInfo);
        }
    }

}
