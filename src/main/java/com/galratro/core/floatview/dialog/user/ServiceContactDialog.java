/*
 * Asks the user to confirm, then opens an external chat app on the contact numbers held by
 * SdkServiceInfoManager. Confirm dismisses the dialog first, builds a view URI from the feedback
 * info and starts it as a new task. If nothing handles the URI, the error is logged and a toast
 * says the app is missing; if there is no feedback info, nothing happens.
 */
package com.galratro.core.floatview.dialog.user;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;

import java.util.List;

/**
 * 联系客服，跳转到QQ
 */
public class ServiceContactDialog extends FloatBaseDialog implements View.OnClickListener {

    private TextView cofirm;
    private TextView cancel;
    /**
     * Built by gotoQQ from the feedback info; copyQQ uses it as the clip text.
     */
    private String serviceQQ;

    public ServiceContactDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_contact_qq"));
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        cancel = (TextView) findViewById(UIManager.getID(mContext, "zk_dialog_float_contact_qq_tv_cancel"));
        cofirm = (TextView) findViewById(UIManager.getID(mContext, "zk_dialog_float_contact_qq_tv_cofirm"));

        cancel.setOnClickListener(this);
        cofirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            dismiss();
        } else if (v == cofirm) {
            // Dismissed before the launch, so the dialog closes whether or not an app opens.
            dismiss();
            gotoQQ();
        }
    }

    private void copyQQ() {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("serviceQQ", serviceQQ);
        if (cm != null) {
            cm.setPrimaryClip(mClipData);
        }
    }

    private void gotoQQ() {
        FeedbackInfo feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
        if (feedbackInfo != null) {
            List<String> qqs = feedbackInfo.getQq();
            StringBuffer qq = new StringBuffer();
            // With numbers "111" and "222" this gives "111  222  ", which trims to "111  222"; an
            // empty list gives "".
            for (String q : qqs) {
                qq.append(q).append("  ");
            }
            serviceQQ = qq.toString().trim();
            try {
                String urlQQ = "mqqwpa://im/chat?chat_type=crm&uin=" + serviceQQ + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlQQ));
                // NEW_TASK lets the start work when the context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(e.toString());
                UiUtil.showShortToastOnUiThread(mContext, "您还未安装QQ");
            }
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sized from mWidth and mHeight of FloatBaseDialog rather than the real screen size: width
        // is 70% of the shorter side and height half that width, so 1080 gives 756 by 378 px.
        p.width = (int) (getMin(mWidth, mHeight) * 0.7);
        p.height = (int) (p.width * 0.5);
        getWindow().setAttributes(p);
    }

}
