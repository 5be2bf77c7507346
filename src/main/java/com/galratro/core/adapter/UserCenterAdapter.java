package com.galratro.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.res.UIManager;
import com.galratro.ui2.activity.FragmentContainerActivity;
import com.sdk.invoke.InvokeUi;

/**
 * The floating ball over the game activity while a user is logged in. A tap on the ball opens the
 * float window on its user tab; for a user whose token offers it, a second button opens the
 * become-a-full-member screen, whose new account name comes back through onActivityResult.
 */
public class UserCenterAdapter {

    private final Activity mActivity;
    private UnionUserInfo mUserInfo;
    private View mBall;
    private View mVipButton;

    public UserCenterAdapter(Context context) {
        mActivity = (Activity) context;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * Shows the ball once a user is set; built and added over the activity's content on first use.
     * Safe to call from any thread.
     */
    public void showFloatWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUserInfo == null) {
                    return;
                }
                if (mBall == null) {
                    createBall();
                }
                mVipButton.setVisibility(mUserInfo.isVip() ? View.VISIBLE : View.GONE);
                mBall.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideFloatWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBall != null) {
                    mBall.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Takes the ball off the activity, which is going away.
     */
    public void release() {
        if (mBall != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
            mBall = null;
        }
    }

    /**
     * A successful upgrade hands back the new account name: it becomes the user's account, which
     * the user centre shows, and the upgrade is no longer offered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FragmentContainerActivity.TYPE_BECOME_A_FULL_MEMBER && resultCode == Activity.RESULT_OK
                && data != null && mUserInfo != null) {
            mUserInfo.setUnion_user_account(data.getStringExtra("newUserName"));
            mUserInfo.setVip(false);
            if (mBall != null) {
                mVipButton.setVisibility(View.GONE);
            }
        }
    }

    private void createBall() {
        mBall = View.inflate(mActivity, UIManager.getLayout(mActivity, "zk_view_float_ball"), null);
        mVipButton = mBall.findViewById(UIManager.getID(mActivity, "zk_view_float_ball_tv_vip"));
        mBall.findViewById(UIManager.getID(mActivity, "zk_view_float_ball_tv_ball")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBall.setVisibility(View.GONE);
                FloatManager.getInstance().showFloat(mActivity, 0);
            }
        });
        mVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen's type doubles as the request code.
                InvokeUi.invokeFragmentCommonContainer(mActivity, FragmentContainerActivity.TYPE_BECOME_A_FULL_MEMBER,
                        FragmentContainerActivity.TYPE_BECOME_A_FULL_MEMBER);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mBall, params);
    }
}
