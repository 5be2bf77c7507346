/*
 * Shows a redeemed good's name, card number, password and HTML details, with buttons to copy the
 * card and the password. Either constructor fills the fields. initView applies them to the views
 * when the dialog is created, and onClick reads them again for copying. An empty card or password
 * hides both its text and its copy button. Tapping outside the dialog does not close it.
 */
package com.galratro.core.floatview.dialog.mall;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.ScreenUtils;

import org.json.JSONObject;

public class GainWaresDialog extends FloatBaseDialog implements View.OnClickListener {

    private View iv_close;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_card;
    private TextView tv_pwd;
    private Button btn_copy_card;
    private Button btn_copy_pwd;

    private String title;
    private String cardNum;
    private String cardPwd;
    private String content;

    /**
     * The four strings are stored as given. Title, card and password may be empty, and initView
     * handles each of those cases.
     */
    public GainWaresDialog(Context context,String title ,String card ,String pwd ,String content ) {
        super(context);
        this.title = title;
        this.cardNum = card ;
        this.cardPwd = pwd;
        this.content = content;
        setCanceledOnTouchOutside(false);
    }

    /**
     * An exchange record as the goods server answers it: the good's name, card, password and
     * details.
     */
    public GainWaresDialog(Context context, JSONObject record) {
        // optString yields an empty string for a missing key, so a record without "card" or "pwd"
        // hides that row instead of failing.
        this(context, record.optString("name"), record.optString("card"), record.optString("pwd"),
                record.optString("details"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_gain_wares"));
        initView();
    }

    private void initView() {

        iv_close = findViewById(UIManager.getID(mContext, "zk_dialog_float_gain_wares_iv_close"));

        tv_title = (TextView)findViewById(UIManager.getID(mContext, "zk_dialog_float_gain_wares_tv_title"));
        tv_content = (TextView)findViewById(UIManager.getID(mContext, "zk_dialog_float_gain_wares_tv_content"));
        tv_card = (TextView)findViewById(UIManager.getID(mContext, "zk_dialog_float_gain_wares_tv_card"));
        tv_pwd = (TextView)findViewById(UIManager.getID(mContext, "zk_dialog_float_gain_wares_tv_card_pwd"));

        btn_copy_card = (Button) findViewById(UIManager.getID(mContext , "zk_dialog_float_gain_wares_btn_copy_card"));
        btn_copy_pwd = (Button) findViewById(UIManager.getID(mContext, "zk_dialog_float_gain_wares_btn_copy_pwd"));

        // An empty title leaves whatever text the layout gives tv_title.
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }

        if (!TextUtils.isEmpty(cardNum)){
            tv_card.setText(cardNum);
        } else {
            tv_card.setVisibility(View.GONE);
            btn_copy_card.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cardPwd)){
            tv_pwd.setText(cardPwd);
        } else {
            tv_pwd.setVisibility(View.GONE);
            btn_copy_pwd.setVisibility(View.GONE);
        }

        // The details are parsed as HTML, so tags in the server text render as styled text rather
        // than showing literally.
        tv_content.setText(Html.fromHtml(content));

        iv_close.setOnClickListener(this);
        btn_copy_card.setOnClickListener(this);
        btn_copy_pwd.setOnClickListener(this);


    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sized the same way as the rules dialog: 80% of the smaller real screen side wide and 90%
        // of that width high. For a smaller side of 1080 that gives 864 by 777.
        p.width = (int) (getMin(ScreenUtils.getRealWidth(mContext), ScreenUtils.getRealHeight(mContext)) * 0.8d);
        p.height = (int)(p.width * 0.9);
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            dismiss();
        } else if (v == btn_copy_card) {
            // copyText gets a label and the value, and an empty card or password is never passed
            // to it.
            if (!TextUtils.isEmpty(cardNum)){
                copyText("cardNum",cardNum);
            }
        } else if (v == btn_copy_pwd) {
            if (!TextUtils.isEmpty(cardPwd)){
                copyText("cardPwd",cardPwd);
            }
        }
    }

}
