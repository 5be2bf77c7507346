/*
 * Main floating-panel dialog: a vertical NavigationBar of four entries beside a CustomViewPager of
 * four page views, built in onCreate and kept in step with each other. The starting index comes
 * from the Activity constructor or setCurrentPosition and must be set before the dialog is first
 * created, because initView reads it only then. Selecting a bar entry moves the pager, and a page
 * change moves the bar's selection. Every dismissal is reported to FloatManager, and show sizes
 * the window to a square held against the start edge.
 */
package com.galratro.core.floatview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galratro.core.floatview.FloatManager;
import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.floatview.page.FloatGift;
import com.galratro.core.floatview.page.FloatIntegral;
import com.galratro.core.floatview.page.FloatMall;
import com.galratro.core.floatview.page.FloatUser;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.ScreenUtils;
import com.galratro.core.view.navigation.NavigationBar;
import com.galratro.core.view.navigation.NavigationEntity;
import com.galratro.core.view.pager.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FloatDialog extends FloatBaseDialog {

    private NavigationBar navigationBar;
    private CustomViewPager viewPager;

    /**
     * Index of the tab to open on; it stays 0 with the Context constructor. Changing it after
     * onCreate does not move the already built views.
     */
    public int currentPosition = 0;

    public FloatDialog(Activity activity,int curr) {
        super(activity);
        currentPosition = curr;
    }

    public FloatDialog(Context context) {
        super(context);
    }

    public void setCurrentPosition(int current) {
        currentPosition = current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_main"));

        initView();

        // FloatManager.dismissFloatDialog is called on every dismissal, whether it comes from code
        // or from the user.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d("FloatDialog", "onDismiss...");
                FloatManager.getInstance().dismissFloatDialog();
            }
        });
    }

    private void initView() {

        LogUtil.d("FloatDialog:initView...");
        navigationBar = (NavigationBar) findViewById(UIManager.getID(mContext, "zk_dialog_float_main_nb"));
        viewPager = (CustomViewPager) findViewById(UIManager.getID(mContext, "zk_dialog_float_main_vp"));

        /* 悬浮窗的实体 */
        List<NavigationEntity> mEntities = new ArrayList<>();
        // Entries are indexed in the order they are added. That order must match the page views
        // added below, so that bar index i shows page i.
        mEntities.add(new NavigationEntity("我的", UIManager.getDrawable(mContext, "zk_float_ic_user_unselected"), UIManager.getDrawable(mContext, "zk_float_ic_user_selected") ));
        mEntities.add(new NavigationEntity("积分",UIManager.getDrawable(mContext, "zk_float_ic_integral_unselected"),UIManager.getDrawable(mContext, "zk_float_ic_integral_selected") ));
        mEntities.add(new NavigationEntity("商城",UIManager.getDrawable(mContext, "zk_float_ic_mall_unselected"),UIManager.getDrawable(mContext, "zk_float_ic_mall_selected") ));
        mEntities.add(new NavigationEntity("礼包",UIManager.getDrawable(mContext, "zk_float_ic_gift_unselected"),UIManager.getDrawable(mContext, "zk_float_ic_gift_selected") ));

        navigationBar.setOrientation(LinearLayout.VERTICAL);
        navigationBar.setItem(
                UIManager.getLayout(mContext, "zk_float_navigation_item_view"),
                UIManager.getID(mContext, "zk_float_navigation_item_view_icon"),
                UIManager.getID(mContext, "zk_float_navigation_item_view_text"),
                UIManager.getID(mContext, "zk_float_navigation_item_view_badge") );

        navigationBar.bindEntities(mEntities);
        // The starting index is applied only after binding, so it refers to a bound entry;
        // setCurrentView likewise follows bindViews.
        navigationBar.setCurrentPosition(currentPosition);
        ArrayList<View> list = new ArrayList<>();
        list.add(new FloatUser(mContext).getView());
        list.add(new FloatIntegral(mContext).getView());
        list.add(new FloatMall(mContext).getView());
        list.add(new FloatGift(mContext).getView());

        viewPager.bindViews(list);
        viewPager.setCurrentView(currentPosition);
        // This listener and the bar's item listener forward the index in both directions, so a
        // swipe and a bar tap end on the same position.
        viewPager.setPageChangeListener(new CustomViewPager.PageChangeListener() {
            @Override
            public void onPageChanged(int position) {
                navigationBar.setCurrentPosition(position);
            }
        });


        navigationBar.setItemSelectListener(new NavigationBar.ItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                viewPager.setCurrentView(position);
            }
        });

    }

    /**
     * Only the bar's selection is set here. It needs onCreate to have run, or navigationBar is
     * still null.
     */
    public void goCurrentPosition(int position){
        navigationBar.setCurrentPosition(position);
    }

    @Override
    public void show() {

        // super.show() runs first; on the first call it also runs onCreate, so the views exist
        // before the window is sized.
        super.show();
        int orientation = ScreenUtils.getScreenOrientation();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width and height are both the smaller of mWidth and mHeight, which gives a square; for
        // 1920 and 1080 the window is 1080 by 1080. The orientation is only logged.
        p.width = (int) (getMin(mWidth, mHeight) * 1.0d);
        p.height = getMin(mWidth, mHeight);

        LogUtil.d("FloatDialog:dialogWidth = " + p.width +
                " , dialogHeight = " + p.height +
                " , orientation = " + orientation);

        getWindow().setAttributes(p);
        // START with CENTER_VERTICAL puts the square against the leading edge, centred top to
        // bottom.
        getWindow().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }
}
