package com.galratro.core.floatview.page;

import android.app.Activity;
import android.view.View;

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
}
