package com.galratro.ui.Js;

import android.webkit.WebView;

/**
 * The account side of a page's script bridge: it keeps the WebView the page runs in.
 */
public class AccountJsInterface {

    private WebView mWebView;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }
}
