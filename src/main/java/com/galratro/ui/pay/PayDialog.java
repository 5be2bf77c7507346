/*
 * Shows a borderless, undimmed dialog whose web view loads a payment page from a URL and hands
 * payment-app links to external apps through intents. The constructor stores the user, order and
 * URL, onCreate builds the view and hooks dismissal, and show sizes the window. initView starts
 * the page load and registers the script bridge; initWebView sets up the web view, may load the
 * page again and installs the clients that route pay-scheme links to intents. Every close path
 * goes through dismissDialog, and pay and onCloseCurrentPage also hand the order on, to PayManager
 * or to PayResultService.
 */
package com.galratro.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galratro.UIUtils;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.ScreenUtils;
import com.galratro.ui.Js.AccountJsInterface;
import com.galratro.ui.Js.PayJsInterface;
import com.galratro.ui.base.BaseWebView;

import java.util.HashMap;
import java.util.Map;

public class PayDialog extends Dialog {

	/**
	 * The order for this dialog; pay sets its pay type and extend before passing it to PayManager,
	 * and onCloseCurrentPage sends it to PayResultService.
	 */
	private PayInfo mPayInfo;
	private String mUrl;
	private UnionUserInfo mUnionUserInfo;
	private Context mContext;
	private BaseWebView webView = null;
	private View closeBtn;
	private UnionCallBack mUnionCallBack;

	/**
	 * Touches outside do not close the dialog, so it only closes through the close button, back, a
	 * handed-off pay link, pay or onCloseCurrentPage.
	 */
	public PayDialog(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo, String url) {
		super(context);
		mContext = context;
		mPayInfo = payInfo;
		mUnionUserInfo = unionUserInfo;
		mUrl = url;
		setCanceledOnTouchOutside(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this has to run before
		// initView calls setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Zero dim together with the transparent background leaves only the layout itself
			// visible over the screen behind.
			getWindow().setDimAmount(0.0f);
		}
		initView();
		initVariable();
	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// mContext must be an Activity or this cast throws. Example: a 1080x2340 screen gives
		// width 972 (90% of 1080) and height (int) 660.96 = 660.
		int width = (int) (getMin(ScreenUtils.getRealWidth((Activity) mContext), ScreenUtils.getRealHeight((Activity) mContext)) * 0.9);
		int height = (int) (width * 0.68);
		p.width = width;    //宽度为屏幕较短边的90%
		p.height = height;
		getWindow().setAttributes(p);
	}

	public int getMin(int width, int height){
		return width <= height ? width : height;
	}
	protected void initVariable(){
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.d("onDismiss....");
				// Runs on every dismissal, whichever path caused it, so UIUtils is always given
				// null once the dialog closes.
				UIUtils.getInstance().setPayDialog(null);
			}
		});
	}
	protected void initView(){
		// The layout and view ids are looked up by name at runtime, so a renamed resource makes
		// findViewById return null and the next line throw.
		setContentView(UIManager.getLayout(mContext, "zk_res2_activity_pay"));
		closeBtn = findViewById(UIManager.getID(mContext, "zk_res2_btn_pay_cancel"));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		webView = (BaseWebView) findViewById(UIManager.getID(mContext, "zk_res2_common_webview"));
		webView.getSettings().setAppCacheEnabled(false);
		LogUtil.d("pay_ui = " + mUrl);
		// This POST carries no body; the loads below replace it with mUrl, a URL containing
		// "alipay" without extra headers and any other with a Referer header.
		webView.postUrl("https://upload.paysdk.example/page/pay/", null);
		if (mUrl.contains("alipay")) {
			webView.loadUrl(mUrl);
		}else{
			Map<String, String> extraHeaders = new HashMap<>();
			extraHeaders.put("Referer", "https://upload.paysdk.example");
			webView.loadUrl(mUrl, extraHeaders);
		}

		final PayJsInterface payJsInterface = new PayJsInterface();
		payJsInterface.setWebView(webView);
		AccountJsInterface accountJsInterface = new AccountJsInterface();
		accountJsInterface.setWebView(webView);
		// Page scripts reach payJsInterface under the name UnionSDK.
		webView.addJavascriptInterface(payJsInterface, "UnionSDK");
		initWebView(webView);
	}
	private void initWebView(WebView webView) {
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.requestFocus();
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setUseWideViewPort(true);
		//不使用缓存，加载最新
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// When the start URL is itself a weixin pay link the dialog is dismissed before the
		// launch, so on failure only the toast is left.
		if (mUrl.startsWith("weixin://wap/pay?")) {
			LogUtil.d("open wxpay.");
			dismissDialog();
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				LogUtil.d(e.toString());
				Toast.makeText(mContext, "设备未安装微信", Toast.LENGTH_SHORT).show();
			}
		}
		// On 4.4.3 and 4.4.4 the page is opened by a script redirect with mUrl as base URL instead
		// of loadUrl with the Referer header, which an "alipay" URL, loaded in initView, goes
		// without.
		if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)){
			webView.loadDataWithBaseURL(mUrl, "<script>window.location.href=\"" + mUrl + "\";</script>", "text/html", "utf-8", null);
		}else if (!mUrl.contains("alipay")) {
			Map<String, String> extraHeaders = new HashMap<>();
			extraHeaders.put("Referer", "https://upload.paysdk.example");
			webView.loadUrl(mUrl,extraHeaders);
		}


		// 设置setWebChromeClient对象
		WebChromeClient client=new WebChromeClient(){
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			};

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

		};
		webView.setWebChromeClient(client);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d("shouldOverrideUrlLoading url:" +url);
				// A weixin pay link dismisses the dialog whether or not an app could take the
				// intent.
				if (url.startsWith("weixin://wap/pay?")) {
					LogUtil.d("open wxpay");
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						dismissDialog();
					} catch (Exception e) {
						LogUtil.d(e.toString());
						Toast.makeText(mContext, "设备未安装微信", Toast.LENGTH_SHORT).show();
						dismissDialog();
					}
				} else if (url.contains("platformapi/startApp") || url.contains("platformapi/startapp") ||
                        (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startApp"))) {
					LogUtil.d("open alipay");
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						mContext.startActivity(intent);
						dismissDialog();
					} catch (Exception e) {
						LogUtil.d(e.toString());
						Toast.makeText(mContext, "设备未安装支付宝", Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Every branch returns the default implementation's result, including after
				// handing a link to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.d("onPageFinished");
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				LogUtil.d("onReceivedSslError");
				// Cancelling stops any page with a certificate error from loading.
				handler.cancel() ;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the dialog's own web view, the same one passed in as view.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * Sets the chosen type and params on the order, closes the dialog, then passes the order to
	 * PayManager with mUnionCallBack.
	 */
	public void pay(int type, String params){
		LogUtil.i("PayDialog==>pay type: " + type +", params: " + params);
		mPayInfo.setPay_type(type);
		mPayInfo.setUnion_extend(params);
		dismissDialog();
		PayManager.getInstance().pay(mContext, mPayInfo, type, mUnionCallBack);
	}

	@Override
	public void onBackPressed() {
		dismissDialog();
	}

	public void showDialog(){
		LogUtil.d("PayDialog showDialog");
		show();
	}
	private void dismissDialog(){
		LogUtil.d("PayDialog dismissDialog " + isShowing());
		dismiss();
	}

	public void onCloseCurrentPage() {
		LogUtil.d("PayDialog onCloseCurrentPage");
		dismissDialog();

		// Only when isJrttAid is set is the order sent, under the "order" extra that
		// PayResultService.onStartCommand reads, for background state polling.
		if (SdkInfo.getInstance().isJrttAid()) {
			Intent intent = new Intent(mContext, PayResultService.class);
			intent.putExtra("order", mPayInfo);
			mContext.startService(intent);
		}
	}
}
