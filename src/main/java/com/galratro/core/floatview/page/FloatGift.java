/*
 * Builds the gift page of the floating window, which is a list of gift entries with an empty-state
 * label. The view is inflated once, on the first getView or createView call. Inflating it looks up
 * the child views, fills and binds the list through initData, and then attaches a scroll listener
 * that only logs when the list reaches its top or bottom edge.
 */
package com.galratro.core.floatview.page;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galratro.core.floatview.common.GiftAdapter;
import com.galratro.core.floatview.common.GiftBean;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatGift extends BaseView {

    private View view;
    private TextView title;
    private ListView listView;
    private TextView tv_none;

    private List<GiftBean> giftData;
    private GiftAdapter giftAdapter;


    public FloatGift(Activity activity) {
        super(activity);
    }

    /**
     * Each call inflates a fresh view and replaces the stored one, so callers should use getView
     * to keep a single instance.
     */
    public View createView(){
        view = View.inflate(mActivity, UIManager.getLayout(mActivity,"zk_view_float_gift"), null);
        initViews();
        return view;
    }

    /**
     * Lazy accessor: the first call builds the view and later calls return the same view.
     */
    public View getView(){
        return view != null ?  view : createView();
    }

    private void initViews(){
        //标题
        title = view.findViewById(UIManager.getID(mActivity,"zk_view_float_gift_title"));
        listView = view.findViewById(UIManager.getID(mActivity,"zk_view_float_gift_lv"));
        tv_none = view.findViewById(UIManager.getID(mActivity,"zk_view_float_gift_tv_none"));

        // initData needs listView and tv_none, so it must come after the lookups above.
        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top is reached only when the first item is visible and its top edge sits exactly
                // at the list's top.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        //滚动到顶部
                        LogUtil.d("ListView","##### 滚动到顶部 #####");
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Bottom is reached when the last adapter item is on screen and the last
                    // child's bottom equals the list height. For example, with 4 items,
                    // firstVisibleItem 1 and visibleItemCount 3 give 1 + 3 = 4, so the child check
                    // runs.
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listView.getHeight()) {
                        //滚动到底部
                        LogUtil.d("ListView","##### 滚动到底部 ######");
                    }
                }
            }
        });
    }


    private void initData(){
        //假数据
        giftData = new ArrayList<>();
        // Each entry is passed an id, a code, an icon address (empty when there is none), a name,
        // a description and a remaining-count label, in that order.
        giftData.add(new GiftBean("1","fhjdxbvfgh","http://upload.gamecdn.example/20180423/zk_btn_my_gift.png",
                "新手礼包",
                "弹出礼包界面领取，复制到粘贴板弹出礼包界面领取，复制到粘贴板弹出礼包界面领取，复制到粘贴板弹出礼包界面领取，复制到粘贴板弹出礼包界面领取，复制到粘贴板",
                "剩余：100个"));
        giftData.add(new GiftBean("2","mhhdfvx","","进价礼包",
                "弹出礼包界面领取，复制到粘贴板弹出礼包界面领取，，，复制到粘贴板弹出礼包界面领取，",
                "剩余：100个"));
        giftData.add(new GiftBean("3","gfsfygjvdzs","","VIP礼包",
                "弹出礼包界面领取，复制到粘贴板弹出礼包界面领取，，，复制到粘贴板弹出礼包界面领取，复制到粘贴板",
                "剩余：100个"));
        giftData.add(new GiftBean("4","n4khjuods","","充值礼包",
                "弹出礼包界面领取，复制到粘贴板弹出礼包界面领取，，，复制到粘贴板弹出礼包界面领取，复制到粘贴板",
                "剩余：100个"));

        // The adapter inflates each row from the named item layout.
        giftAdapter = new GiftAdapter(mActivity,
                giftData, UIManager.getLayout(mActivity,"zk_view_float_gift_lv_item"));
        // An empty list shows the "none" label and unbinds the list, and any other size binds the
        // adapter and hides the label.
        if (giftData.size() == 0) {
            listView.setAdapter(null);
            tv_none.setVisibility(View.VISIBLE);
        }else {
            listView.setAdapter(giftAdapter);
            tv_none.setVisibility(View.GONE);
        }
    }

}
