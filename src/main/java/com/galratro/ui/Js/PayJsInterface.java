package com.galratro.ui.Js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galratro.UIUtils;
import com.galratro.core.utils.LogUtil;
import com.galratro.ui.pay.PayDialog;

/**
 * What the pay page reaches as "UnionSDK": its calls go to the PayDialog that UIUtils holds. The
 * page calls in on the WebView's bridge thread, so each call is posted to the WebView's thread.
 */
public class PayJsInterface {

    private WebView mWebView;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void pay(final int type, final String params) {
        LogUtil.d("PayJsInterface pay type: " + type + ", params: " + params);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                PayDialog payDialog = UIUtils.getInstance().getPayDialog();
                if (payDialog != null) {
                    payDialog.pay(type, params);
                }
            }
        });
    }

    @JavascriptInterface
    public void closeCurrentPage() {
        LogUtil.d("PayJsInterface closeCurrentPage");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                PayDialog payDialog = UIUtils.getInstance().getPayDialog();
                if (payDialog != null) {
                    payDialog.onCloseCurrentPage();
                }
            }
        });
    }
}
