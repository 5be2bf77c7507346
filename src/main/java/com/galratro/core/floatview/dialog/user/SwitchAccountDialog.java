/*
 * Shows a confirm-or-cancel dialog for switching accounts, sized from the screen each time it
 * opens. Cancel reports a failure to the shared logout callback and closes the dialog. Confirm
 * logs out through CoreSDK, then closes this dialog and the floating dialog held by FloatManager.
 */
package com.galratro.core.floatview.dialog.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.CommonCallbacks;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.ScreenUtils;

/**
 * 切换账号
 */
public class SwitchAccountDialog extends FloatBaseDialog implements View.OnClickListener {

    private TextView tv_cancel,tv_confirm;

    public SwitchAccountDialog(Context context){
        super(context);
        //触摸弹窗外，不可隐藏
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the view ids in initView are looked up by resource name through
        // UIManager, so initView must run after setContentView.
        setContentView(UIManager.getLayout(mContext,"zk_dialog_float_switch_account"));
        initView();
    }

    private void initView(){
        tv_cancel = findViewById(UIManager.getID(mContext,"zk_dialog_float_switch_account_tv_cancel"));
        tv_confirm = findViewById(UIManager.getID(mContext,"zk_dialog_float_switch_account_tv_confirm"));

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel reports the failure to the logout callback before dismissing, so whoever started
        // the switch still gets an answer.
        if (v == tv_cancel){
            CommonCallbacks.getInstance().getLogoutCallBack().onFailure("切换账号取消");
            dismiss();
        }else if (v == tv_confirm){
            // Logout uses the SDK's stored context rather than this dialog's.
            CoreSDK.getInstance().logout(CoreSDK.getInstance().getContext());
            dismiss();
            FloatManager.getInstance().dismissFloatDialog();
        }
    }

    @Override
    public void show() {
        super.show();
        //设置dialog的宽高
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Runs after super.show(), so the size is applied on every show. With a short screen side
        // of 1080 pixels, the width is 1080 × 0.74 = 799.2, cast to 799, and the height is 799 ×
        // 0.618 = 493.78, cast to 493.
        p.width = (int) (getMin(ScreenUtils.getRealWidth(mContext),ScreenUtils.getRealHeight(mContext)) * 0.74);//宽度设置为屏幕短边的0.74
        p.height = (int) (p.width * 0.618);//高度设置为宽度的0.618倍
        getWindow().setAttributes(p);
    }
}
