package com.galratro.core.floatview.page;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galratro.core.floatview.FloatManager;
import com.galratro.core.floatview.dialog.FloatDialog;

public abstract class BaseView extends View {
    public Activity mActivity;

    public FloatDialog dialog;

    /**
     * The field starts null, so this always stores the given activity.
     */
    public BaseView(Activity activity) {
        super(activity);
        if (mActivity == null){
            mActivity = activity;
        }
    }

    public abstract View createView();

    public abstract View getView();

    /**
     * Shows FloatInfo's points balance in balance each time its page is shown, so that a claim or
     * an exchange made on another tab shows there too.
     */
    protected void followBalance(final TextView balance) {
        balance.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                showBalance(balance);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    protected void showBalance(TextView balance) {
        balance.setText(FloatManager.getInstance().getFloatInfo().getPlatformScore() + "");
    }
}
