/*
 * Shows a gift code and lets the user copy it to the clipboard. The code is passed to the
 * constructor and shown with a fixed label once the dialog is created. Tapping the confirm view
 * copies it; the cancel view only closes the dialog. Tapping outside the dialog does not close it.
 */
package com.galratro.core.floatview.dialog.gift;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;

public class GainGiftDialog extends FloatBaseDialog implements View.OnClickListener {

    private TextView tv_code;
    private TextView cofirm;
    private TextView cancel;
    private String giftCode;


    public GainGiftDialog(Context context ,String code) {
        super(context);
        setCanceledOnTouchOutside(false);
        giftCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_gain_gift"));
        initView();
    }

    /**
     * The label is joined to the code with plain concatenation, which is why the SetTextI18n lint
     * warning is suppressed.
     */
    @SuppressLint("SetTextI18n")
    private void initView() {

        tv_code = (TextView)findViewById(UIManager.getID(mContext,"zk_dialog_float_gain_gift_code"));
        cancel = (TextView)findViewById(UIManager.getID(mContext,"zk_dialog_float_gain_gift_btn_cancel"));
        cofirm = (TextView)findViewById(UIManager.getID(mContext,"zk_dialog_float_gain_gift_btn_cofirm"));

        tv_code.setText("礼包码："+giftCode);

        cancel.setOnClickListener(this);
        cofirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views close the dialog. Confirm then copies the code and shows a success toast.
        if (v == cancel){
            dismiss();
        }else if (v == cofirm){
            dismiss();
            copyCode();
        }
    }

    /**
     * If the clipboard service comes back null, nothing is copied and no toast is shown.
     */
    private void copyCode(){
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("giftCode", giftCode);
        // 将ClipData内容放到系统剪贴板里。
        if(cm != null){
            cm.setPrimaryClip(mClipData);
            UiUtil.showShortToastOnUiThread(mContext,"复制成功");
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 70% of the smaller of mWidth and mHeight, and height is half the width. For a
        // smaller side of 1080 that gives 756 by 378.
        p.width = (int) (getMin(mWidth, mHeight) * 0.7d);
        p.height = (int)(p.width * 0.5);
        getWindow().setAttributes(p);
    }
}
