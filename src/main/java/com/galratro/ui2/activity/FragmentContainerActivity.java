/*
 * Sizes its window from dimension resources, reads the intent's "type" extra, sets the title to
 * match and fills the container frame with either the matching fragment or a BaseWebView loading a
 * page path under PAGE_HOST. Sign-in fragments report through getUnionCallBack to
 * CoreSDK.sGetAuthorizeCodeInnerCallback, and Back on a sign-in type reports a cancel there first.
 * A successful result for request code TYPE_ACCOUNT_REGISTER closes this screen as well, and
 * saveAccountToCamera draws the one-key register account and password into a gallery image.
 */
package com.galratro.ui2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.ui.base.BaseWebView;
import com.galratro.ui.floatview.BecomeAFullMemberFragment;
import com.galratro.ui2.fragment.AccountLoginFragment;
import com.galratro.ui2.fragment.AccountRegisterFragment;
import com.galratro.ui2.fragment.BindIDCardFragment;
import com.galratro.ui2.fragment.LoginFragment;
import com.galratro.ui2.fragment.OneKeyRegisterFragment;

/**
 * Hosts one SDK screen, picked by the intent extra "type": a fragment, or for the agreement,
 * service centre and forgot-password pages a web page. Sign-in screens report to
 * CoreSDK.sGetAuthorizeCodeInnerCallback.
 */
public class FragmentContainerActivity extends FragmentActivity {
    /**
     * Values callers put in the "type" extra; TYPE_ACCOUNT_REGISTER doubles as the request code
     * checked in onActivityResult.
     */
    public static final int TYPE_ACCOUNT_LOGIN = 1;
    public static final int TYPE_LOGIN = 2;
    public static final int TYPE_ONE_KEY_REGISTER = 3;
    public static final int TYPE_ACCOUNT_REGISTER = 10;
    public static final int TYPE_AGREEMENT = 12;
    public static final int TYPE_SERVICE = 13;
    public static final int TYPE_FORGET_PASSWORD = 16;
    public static final int TYPE_BIND_ID_CARD = 20;
    public static final int TYPE_BECOME_A_FULL_MEMBER = 21;

    /**
     * Page paths are appended as they are, so each must start with "/".
     */
    private static final String PAGE_HOST = "https://upload.paysdk.example";

    /**
     * Kept after onCreate so onBackPressed can tell whether Back cancels a sign-in.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zk_res2_activity_fragment_common_container"));
        // getDimension converts the dimen to pixels, and the cast truncates any fraction.
        getWindow().setLayout((int) getResources().getDimension(UIManager.getDimen(this, "zk_res2_main_width")),
                (int) getResources().getDimension(UIManager.getDimen(this, "zk_res2_main_height")));
        // A missing extra gives TYPE_ACCOUNT_LOGIN, which has no case and reaches default; an
        // unlisted value such as 5 also shows account login.
        type = getIntent().getIntExtra("type", TYPE_ACCOUNT_LOGIN);
        findViewById(UIManager.getID(this, "zk_res2_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button goes through onBackPressed so it reports a cancel just
                // as the system Back does.
                onBackPressed();
            }
        });

        // Each branch sets the title and exactly one of page and fragment.
        String title;
        String page = null;
        Fragment fragment = null;
        switch (type) {
            case TYPE_LOGIN:
                title = "账号登录";
                fragment = new LoginFragment();
                break;
            case TYPE_ONE_KEY_REGISTER:
                title = "一键注册";
                fragment = new OneKeyRegisterFragment();
                break;
            case TYPE_ACCOUNT_REGISTER:
                title = "账号注册";
                fragment = new AccountRegisterFragment();
                break;
            case TYPE_AGREEMENT:
                title = "用户协议";
                page = "/page/agreement";
                break;
            case TYPE_SERVICE:
                title = "客服中心";
                page = "/page/service";
                break;
            case TYPE_FORGET_PASSWORD:
                title = "忘记密码";
                page = "/page/forget_password";
                break;
            case TYPE_BIND_ID_CARD:
                title = "实名认证";
                fragment = new BindIDCardFragment();
                break;
            case TYPE_BECOME_A_FULL_MEMBER:
                title = "升级正式账号";
                fragment = new BecomeAFullMemberFragment();
                break;
            default:
                title = "账号密码登录";
                fragment = new AccountLoginFragment();
                break;
        }
        ((TextView) findViewById(UIManager.getID(this, "zk_res2_title"))).setText(title);

        int frameId = UIManager.getID(this, "zk_container_layout_main_frame");
        // Unlike the fragment, the web view is created on every onCreate, so after a restart the
        // page loads again.
        if (page != null) {
            BaseWebView webView = new BaseWebView(this);
            ((ViewGroup) findViewById(frameId)).addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LogUtil.d("page = " + PAGE_HOST + page);
            // For example TYPE_SERVICE loads PAGE_HOST followed by "/page/service".
            webView.loadUrl(PAGE_HOST + page);
        } else if (savedInstanceState == null) {
            // After a restart the fragment manager restores the fragment by itself.
            getSupportFragmentManager().beginTransaction().add(frameId, fragment).commit();
        }
    }

    /**
     * The sign-in screens' callback: the result goes to the core SDK's authorize-code callback; a
     * success closes the screen, after a failure the screen stays for another try.
     */
    public UnionCallBack<AuthorizeResult> getUnionCallBack() {
        // A new callback on each call, but every one forwards to the same static CoreSDK callback.
        return new UnionCallBack<AuthorizeResult>() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                CoreSDK.sGetAuthorizeCodeInnerCallback.onSuccess(authorizeResult);
                // onSuccess may be called off the main thread, so finish is posted there;
                // runOnUiThread runs it at once when already on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                CoreSDK.sGetAuthorizeCodeInnerCallback.onFailure(errorMessage);
            }
        };
    }

    /**
     * Leaving a sign-in screen with Back ends that sign-in as a failure, so a later one can start.
     */
    @Override
    public void onBackPressed() {
        // Only these three sign-in types report a cancel; leaving register, web pages or real-name
        // screens does not.
        if (type == TYPE_ACCOUNT_LOGIN || type == TYPE_LOGIN || type == TYPE_ONE_KEY_REGISTER) {
            CoreSDK.sGetAuthorizeCodeInnerCallback.onFailure("取消登录");
        }
        // No fragment here is added to a back stack, so super closes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registering from the login screen also signs in, so the login screen is done as well.
        if (requestCode == TYPE_ACCOUNT_REGISTER && resultCode == RESULT_OK) {
            // The register screen is taken as done only when it set RESULT_OK for this request
            // code.
            finish();
        }
    }

    /**
     * Saves a picture of the account and the password shown on the one-key register screen to the
     * gallery; true when it was saved.
     */
    public boolean saveAccountToCamera(String account) {
        // The field is looked up among this activity's views, so this must be called while the
        // one-key register fragment is shown.
        EditText passwordEtx = (EditText) findViewById(UIManager.getID(this, "zk_res2_etx_one_key_register_pwd"));
        String password = passwordEtx.getText().toString();
        // A 600 by 240 white image with black 36-pixel text, the two lines starting 40 pixels in
        // at baselines 100 and 170.
        Bitmap bitmap = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        canvas.drawText("账号：" + account, 40, 100, paint);
        canvas.drawText("密码：" + password, 40, 170, paint);
        // insertImage returns the new image's URI as text, or null when storing fails, which makes
        // the result false.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, account,
                "账号：" + account + " 密码：" + password);
        LogUtil.d("saveAccountToCamera " + url);
        return url != null;
    }
}
