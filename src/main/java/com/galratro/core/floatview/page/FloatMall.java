/*
 * Builds the points-mall page of the float window. The layout is inflated on the first getView
 * call. initViews then binds the widgets, passes the balance text to the base class and loads both
 * lists. getGoodData and getOwnData each fetch a page of their list through FloatHttpUtil, turn
 * each JSON object into a bean, and create an adapter only when the returned array is non-empty.
 * onClick swaps the ListView between the two adapters, or shows the empty-state text when the
 * chosen list has no rows; the bean lists filled during initViews are the state these tab clicks
 * read.
 */
package com.galratro.core.floatview.page;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galratro.core.floatview.FloatHttpUtil;
import com.galratro.core.floatview.common.WaresAdapter;
import com.galratro.core.floatview.common.WaresBean;
import com.galratro.core.floatview.common.WaresOwnAdapter;
import com.galratro.core.floatview.common.WaresOwnBean;
import com.galratro.core.floatview.dialog.integral.IntegralRuleDialog;
import com.galratro.core.floatview.dialog.user.IntegralDetailDialog;
import com.galratro.core.res.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分商城
 */
public class FloatMall extends BaseView implements View.OnClickListener {
    private View view;
    private TextView tv_integral;
    private TextView tv_not_convert;
    private TextView tv_convert;
    private Button btn_integral_detail;
    private Button btn_integral_rule;
    private ListView listView;
    private TextView tv_empty;
    private WaresAdapter waresAdapter;
    private WaresOwnAdapter waresOwnAdapter;
    /**
     * Filled by getGoodData; onClick checks this list's size, not whether waresAdapter exists, to
     * choose between the list and the empty text.
     */
    private List<WaresBean> notConvertData = new ArrayList<>(); // 未兑换
    /**
     * Filled by getOwnData and checked the same way by the second tab before waresOwnAdapter is
     * attached.
     */
    private List<WaresOwnBean> convertData = new ArrayList<>(); // 已兑换
    /**
     * Page number sent with both list requests; nothing in this class changes it from 1, so only
     * the first page of each list is loaded.
     */
    private int page = 1;

    public FloatMall(Activity context) {
        super(context);
    }

    @Override
    public View createView() {
        view = View.inflate(mActivity, UIManager.getLayout(mActivity, "zk_view_float_mall"), null);
        initViews();
        return view;
    }

    @Override
    public View getView() {
        // Reuses the inflated view so later calls keep the same widgets and loaded lists; only the
        // first call inflates and loads data.
        return view != null ? view : createView();
    }

    private void initViews() {
        tv_integral = view.findViewById(UIManager.getID(mActivity, "zk_view_float_mall_tv_integral"));
        tv_not_convert = view.findViewById(UIManager.getID(mActivity, "zk_view_float_mall_tv_not_convert"));
        tv_convert = view.findViewById(UIManager.getID(mActivity, "zk_view_float_mall_tv_convert"));
        btn_integral_detail = view.findViewById(UIManager.getID(mActivity, "zk_view_float_mall_btn_integral_detail"));
        btn_integral_rule = view.findViewById(UIManager.getID(mActivity, "zk_view_float_mall_btn_integral_rule"));
        listView = view.findViewById(UIManager.getID(mActivity, "zk_view_float_mall_lv"));
        tv_empty = view.findViewById(UIManager.getID(mActivity, "zk_view_float_mall_tv_none"));

        // The balance field is handed to the base class here, whether or not either list loads
        // afterwards.
        followBalance(tv_integral);

        btn_integral_detail.setOnClickListener(this);
        btn_integral_rule.setOnClickListener(this);
        tv_not_convert.setOnClickListener(this);
        tv_convert.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // Goods load first because getGoodData is where the ListView gets its initial adapter; the
        // owned list only prepares an adapter for the second tab.
        getGoodData();
        getOwnData();
    }

    private void getOwnData() {
        // A null or empty array leaves convertData empty and waresOwnAdapter null, which the
        // second tab handles by showing the empty text.
        JSONArray ownDetail = FloatHttpUtil.getInstance().getOwnGoodList(page);
        if (null != ownDetail && ownDetail.length() > 0) {
            for (int i = 0; i < ownDetail.length(); i++) {
                WaresOwnBean bean = new WaresOwnBean();
                try {
                    JSONObject jsonObject = ownDetail.getJSONObject(i);
                    if (null != jsonObject) {
                        // Numeric fields are read with optInt and turned into strings, so a
                        // missing or non-numeric value becomes "0"; for example, an absent status
                        // gives "0".
                        bean.setId(jsonObject.optInt("id", 0) + "");
                        bean.setGoodId(jsonObject.optInt("good_id", 0) + "");
                        bean.setStatus(jsonObject.optInt("status", 0) + "");
                        bean.setType(jsonObject.optInt("_type", 0) + "");
                        bean.setObjectId(jsonObject.optInt("object_id", 0) + "");
                        bean.setName(jsonObject.optString("name", ""));
                        bean.setIcon(jsonObject.optString("icon", ""));
                        bean.setDescription(jsonObject.optString("details", ""));

                        convertData.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Built after every element has been parsed; it is not attached here, only when the
            // second tab is chosen.
            waresOwnAdapter = new WaresOwnAdapter(mActivity, convertData, UIManager.getLayout(mActivity, "zk_view_float_mall_lv_wares_own_item"));
        }
    }

    private void getGoodData() {
        JSONArray detail = FloatHttpUtil.getInstance().getGoodList(page);
        if (null != detail && detail.length() > 0) {
            for (int i = 0; i < detail.length(); i++) {
                WaresBean bean = new WaresBean();
                try {
                    JSONObject jsonObject = detail.getJSONObject(i);
                    if (null != jsonObject) {
                        bean.setId(jsonObject.optInt("id", 0) + "");
                        bean.setName(jsonObject.optString("name", ""));
                        bean.setIntegral(jsonObject.optInt("_integral", 0) + "");
                        bean.setDescription(jsonObject.optString("details", ""));
                        bean.setTitle(jsonObject.optString("_abstract", ""));
                        bean.setType(jsonObject.optInt("_type", 0) + "");
                        bean.setFaceValue(jsonObject.optInt("face_value", 0) + "");
                        bean.setIcon(jsonObject.optString("icon", ""));
                        bean.setRemainNum(jsonObject.optInt("remain_num", 0) + "");
                        bean.setUseEndTime(jsonObject.optString("use_end_time", ""));
                        // Kept as a JSONObject; optJSONObject gives null when the key is missing
                        // or its value is not an object.
                        bean.setIntroduce(jsonObject.optJSONObject("introduce_d"));

                        notConvertData.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            waresAdapter = new WaresAdapter(mActivity, notConvertData, UIManager.getLayout(mActivity, "zk_view_float_mall_lv_wares_item"));
            // An exchange changes a good's stock and the balance together.
            waresAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    showBalance(tv_integral);
                }
            });
            // The goods list is what the page shows first, so its adapter is attached and the
            // empty text hidden as soon as any goods arrive.
            listView.setAdapter(waresAdapter);
            tv_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored widgets; clicks from any other view
        // fall through every branch and do nothing.
        if (v == btn_integral_detail) {
            // 我的积分
            new IntegralDetailDialog(mActivity).show();

        } else if (v == btn_integral_rule) {
            // 积分规则
            new IntegralRuleDialog(mActivity).show();

        } else if (v == tv_not_convert) {
            // 未兑换
            tv_convert.setTextColor(Color.parseColor("#4B5264"));
            // The chosen tab takes #FE5600 and the other #4B5264, so only one tab is highlighted
            // at a time.
            tv_not_convert.setTextColor(Color.parseColor("#FE5600"));
            // Clearing the adapter also covers the case where waresAdapter exists but every
            // element failed to parse.
            if (notConvertData.size() == 0) {
                listView.setAdapter(null);
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                listView.setAdapter(waresAdapter);
                tv_empty.setVisibility(View.GONE);
            }
        } else if (v == tv_convert) {
            // 已兑换
            tv_not_convert.setTextColor(Color.parseColor("#4B5264"));
            tv_convert.setTextColor(Color.parseColor("#FE5600"));
            if (convertData.size() == 0) {
                listView.setAdapter(null);
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                // waresOwnAdapter is non-null here because convertData only gains rows inside the
                // branch that creates it.
                listView.setAdapter(waresOwnAdapter);
                tv_empty.setVisibility(View.GONE);
            }
        }
    }
}
