/*
 * Shows the points rules from its layout, with a close icon as its only wired control. Tapping
 * outside the dialog does not close it. show sizes the window from the real screen width and
 * height reported by ScreenUtils.
 */
package com.galratro.core.floatview.dialog.integral;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.ScreenUtils;

public class IntegralRuleDialog extends FloatBaseDialog {

    private View iv_close;
    private View tv_title;
    private View tv_content;

    public IntegralRuleDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_integral_rule"));
        initView();
    }

    private void initView() {
        iv_close = findViewById(UIManager.getID(mContext, "zk_dialog_float_integral_rule_iv_close"));
        tv_title = findViewById(UIManager.getID(mContext, "zk_dialog_float_integral_rule_tv_title"));
        tv_content = findViewById(UIManager.getID(mContext, "zk_dialog_float_integral_rule_tv_content"));

        // Closing is wired only to the close icon. The title and content views are looked up but
        // get no text here, so they show what the layout holds.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 80% of the smaller real screen side, and height is 90% of that width, each
        // truncated to int. For a smaller side of 1080 that gives 864 by 777.
        p.width = (int) (getMin(ScreenUtils.getRealWidth(mContext), ScreenUtils.getRealHeight(mContext)) * 0.8d);
        p.height = (int)(p.width * 0.9);
        getWindow().setAttributes(p);
    }
}
