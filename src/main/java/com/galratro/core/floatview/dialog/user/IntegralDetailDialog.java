/*
 * Shows a list of integral records that is loaded once, while the views are built. initData
 * fetches one page through FloatHttpUtil and turns each JSON object into an IntegralDetailBean,
 * storing its numeric fields as strings. Only when the array is non-empty does it attach the
 * adapter and hide the empty-state text. The fetch returns its array directly, so onCreate waits
 * for it. A scroll listener logs when the list reaches its top or bottom, and at the bottom it
 * raises the page counter.
 */
package com.galratro.core.floatview.dialog.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galratro.core.floatview.FloatHttpUtil;
import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.floatview.common.IntegralDetailAdapter;
import com.galratro.core.floatview.common.IntegralDetailBean;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralDetailDialog extends FloatBaseDialog {

    private ListView listView;
    private View iv_close;
    private TextView tv_none;

    /**
     * Filled only by initData; records are appended and never cleared.
     */
    List<IntegralDetailBean> data = new ArrayList<>();
    IntegralDetailAdapter detailAdapter;

    /**
     * Page number passed to the fetch, starting at 1; raised by the bottom-of-list check in the
     * scroll listener.
     */
    private int page = 1;

    public IntegralDetailDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_integral_detail"));
        initView();
    }

    private void initView() {

        iv_close = findViewById(UIManager.getID(mContext, "zk_dialog_float_integral_detail_iv_close"));
        listView = (ListView) findViewById(UIManager.getID(mContext, "zk_dialog_float_integral_detail_lv"));
        tv_none = (TextView) findViewById(UIManager.getID(mContext, "zk_dialog_float_integral_detail_tv_none"));

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Runs during onCreate, so the list is filled before the dialog first appears.
        initData();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top counts only when item 0 is visible and its view's top edge is at 0 px,
                // so a partly scrolled first row does not count.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        //滚动到顶部
                        LogUtil.d("ListView", "##### 滚动到顶部 #####");
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // The bottom needs the last adapter item to be visible and the last child's
                    // bottom to be flush with the list height; for example, with 20 items, 14 + 6
                    // visible == 20.
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listView.getHeight()) {
                        //滚动到底部
                        LogUtil.d("ListView", "##### 滚动到底部 ######");
                        page++;
                    }
                }
            }
        });
    }

    private void initData() {
        // Precondition: the call must return a non-null array, since length() is called on it at
        // once.
        JSONArray detail = FloatHttpUtil.getInstance().getOwnGoodDetail(page, 1);
        if (detail.length() > 0) {
            for (int i = 0; i < detail.length(); i++) {
                IntegralDetailBean bean = new IntegralDetailBean();
                try {
                    JSONObject jsonObject = detail.getJSONObject(i);
                    // optInt falls back to 0 and optString to "" when a key is missing or cannot
                    // be converted, so a record with no num shows "0"; num 50 is stored as "50".
                    if (jsonObject != null) {
                        bean.setId(jsonObject.optInt("id", 0) + "");
                        bean.setIntegral(jsonObject.optInt("num", 0) + "");
                        bean.setDescription(jsonObject.optInt("object_type", 0) + "");
                        bean.setStatus(jsonObject.optInt("is_get", 0) + "");
                        bean.setTime(jsonObject.optString("create_time", ""));
                        data.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With an empty array this block is skipped, so the list keeps no adapter and the
            // empty-state text stays visible.
            detailAdapter = new IntegralDetailAdapter(mContext,data, UIManager.getLayout(mContext, "zk_dialog_float_integral_detail_lv_item"));
            listView.setAdapter(detailAdapter);
            tv_none.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        // Width is 80% of the shorter real screen side and height is 80% of that width; a 1080 px
        // short side gives 864 by 691 px.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (getMin(ScreenUtils.getRealWidth(mContext), ScreenUtils.getRealHeight(mContext)) * 0.8);
        p.height = (int) (p.width * 0.8);
        getWindow().setAttributes(p);
    }
}
