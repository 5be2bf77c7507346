/*
 * Base dialog for the floating menu. It drops the title, makes the window background transparent,
 * and goes full screen or translucent depending on the Android version. It records the real screen
 * size for subclasses. The show override keeps the navigation bar hidden when the device has one,
 * and helpers give the smaller or larger of two ints and copy text to the clipboard with a toast.
 */
package com.galratro.core.floatview.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.ScreenUtils;
import com.galratro.core.utils.UiUtil;

public class FloatBaseDialog extends Dialog {

    public int mWidth;//屏幕宽度
    public int mHeight;//屏幕高度
    /**
     * Set by casting the constructor's context, so that context must be an Activity.
     */
    public Activity mContext;

    public FloatBaseDialog(Context context) {
        super(context);

        mContext = (Activity) context;

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable());

        // Below KitKat the window goes full screen; from KitKat on, the status and navigation bars
        // are made translucent instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //4.4以前 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //4.4以后 沉浸式
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Real screen size from ScreenUtils, measured once at construction.
        mWidth = ScreenUtils.getRealWidth(mContext);
        mHeight = ScreenUtils.getRealHeight(mContext);

        // Set here, before a caller can set its own, so that onCreate does not replace the
        // caller's.
        setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {


            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置dialog该弹出来时，背景是否要变灰
        getWindow().setDimAmount(0);

    }

    @Override
    public void onContentChanged() {

        LogUtil.d("FloatBaseDialog", "onContentChanged...");
        super.onContentChanged();

    }

    /**
     * Ties return a; e.g. getMin(3, 3) and getMax(3, 3) both give 3.
     */
    public int getMin(int a, int b){
        if (a <= b)
            return a;
        else
            return b;
    }

    public int getMax(int a, int b){
        if (a <= b)
            return b;
        else
            return a;
    }

    public void copyText(String label, String text){
        ClipboardManager cm = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(label, text);
        // The toast appears only when the clipboard service was found and the text was set.
        if (cm != null) {
            cm.setPrimaryClip(mClipData);
            UiUtil.showShortToastOnUiThread(mContext,"复制成功");
        }
    }
    @Override
    public void show() {
        // With a navigation bar, the window is shown while flagged not focusable, the bar is
        // hidden, and only then is the flag cleared; without one it is shown plainly.
        if (NavigationBarUtil.hasNavigationBar(mContext)) {
            NavigationBarUtil.setNotFocusFlags(getWindow());
            super.show();
            NavigationBarUtil.hideNavigationBar(getWindow());
            NavigationBarUtil.clearNotFocusFlags(getWindow());
        } else {
            super.show();
        }
    }
}
