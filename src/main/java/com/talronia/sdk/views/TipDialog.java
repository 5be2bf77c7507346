/*
 * Shows a title-less tip dialog whose layout, theme, view ids and background are looked up by name
 * through Util at runtime. onCreate inflates the layout and finds the views, then initContent
 * wires them: the close button dismisses the dialog, and when code is 408 tapping the message
 * opens exceptionTips with an ACTION_VIEW intent and then dismisses.
 */
package com.talronia.sdk.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talronia.sdk.utils.Util;

/**
 * 提示框
 */
public class TipDialog extends Dialog {
    /**
     * Kept apart from getContext(); used for the by-name resource lookups and to start the viewing
     * activity.
     */
    private Context context;

    /**
     * Only the value 408 makes the message clickable.
     */
    private int code;
    private String msg;

    private View root;
    private ImageButton mCloseButton;

    private TextView mTipsContent;

    /**
     * Parsed as a URI only on the 408 path.
     */
    private String exceptionTips;

    public TipDialog(Context context, int code, String msg, String exceptionTips) {
        super(context);
        this.context = context;
        this.code = code;
        this.msg = msg;
        this.exceptionTips = exceptionTips;
    }

    /**
     * Must run after onCreate has found the views, since it uses mCloseButton and mTipsContent
     * directly.
     */
    private void initContent() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipDialog.this.dismiss();
            }
        });

        mTipsContent.setText(msg);
        // 点击提示内容时打开 exceptionTips 中的链接
        if (code == 408) {
            mTipsContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(exceptionTips);
                    intent.setData(uri);
                    context.startActivity(intent);

                    // Dismissal happens after startActivity returns.
                    TipDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题

        super.onCreate(savedInstanceState);
        // The theme is set before inflating, so views inflated from getContext() pick it up.
        getContext().setTheme(Util.getStyleIdByName(context, "HJHT_Mdialog"));
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size comes from the MATCH_PARENT params given to
        // setContentView.
        View view = inflate.inflate(
                Util.getLayoutIdByName(context, "hjht_dialog_tips"), null);

        root = view.findViewById(Util.getViewIdByName(context, "yx_dialog_tips_root"));
        mCloseButton = (ImageButton) view.findViewById(Util
                .getViewIdByName(context, "yx_dialog_tips_close"));

        mTipsContent = (TextView) view.findViewById(Util
                .getViewIdByName(context, "yx_tv_tips_content"));

        root.setBackgroundResource(Util.getDrawableIdByName(context, "hjht_bg_kefu_dialog_simple"));

        initContent();

        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
