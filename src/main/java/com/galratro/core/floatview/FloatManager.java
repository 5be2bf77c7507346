/*
 * Keeps one shared FloatDialog and one FloatInfo for the floating menu, reached through
 * getInstance. showFloat calls FloatHttpUtil.getIntegral, builds the dialog on first use, moves it
 * to the requested position and shows it. Showing and dismissing switch DensityUtils between its
 * current and default setting for the SDK activity. getFloatInfo hands out the shared FloatInfo
 * stamped with the signed-in account, and parseResult copies a JSON reply into it and shows the
 * dialog again on the UI thread.
 */
package com.galratro.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.floatview.dialog.FloatDialog;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.DensityUtils;
import com.galratro.core.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatManager {

	private static FloatManager instance = null;
	private FloatInfo floatInfo;//浮窗易变信息
	/**
	 * Null until the first showFloat and again after dismissFloatDialog; while set, showFloat
	 * reuses it and only changes its position.
	 */
	private FloatDialog floatDialog;

	//单例模式
	public static FloatManager getInstance() {
		if (instance == null) {
			// The second check under the lock stops two threads that both saw null from each
			// creating a manager.
			synchronized (FloatManager.class) {
				if (instance == null) {
					instance = new FloatManager();
				}
			}
		}
		return instance;
	}

	public FloatManager() {
		if (floatInfo == null){
			floatInfo = new FloatInfo();
		}
	}

	public void showFloat(Context context, int curr) {

		FloatHttpUtil.getInstance().getIntegral();

		if (floatDialog == null){
			// The context must be an Activity or the cast throws; a reused dialog gets curr
			// through setCurrentPosition below.
			floatDialog = new FloatDialog((Activity) context, curr);
		}
		floatDialog.setCurrentPosition(curr);
		showFloatDialog();
	}

	public FloatDialog getFloatDialog(){
		return floatDialog;
	}


	private void showFloatDialog(){

		DensityUtils.setCurrent(CoreSDK.getInstance().getActivity());

		floatDialog.show();
	}

	public void dismissFloatDialog(){

		DensityUtils.setDefault(CoreSDK.getInstance().getActivity());

		if (floatDialog != null && floatDialog.isShowing()){

			floatDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showFloat builds a fresh
		// FloatDialog.
		floatDialog = null;
		CoreSDK.getInstance().mUserCenterAdpater.showFloatWindow();
	}

	public FloatInfo getFloatInfo() {

		if (floatInfo == null){
			floatInfo = new FloatInfo();
		}
		UnionUserInfo info = UserManager.getInstance().getUserInfo();
		// The float info serves every account: another account, after a sign-out or a change of
		// account, starts unbound.
		if (!TextUtils.equals(info.getUnion_user_account(), floatInfo.getUserName())){
			floatInfo.setPhone("");
			floatInfo.setBindPhone(false);
			floatInfo.setBindIdentity(false);
		}
		// Always overwritten, so the next call compares against this account; e.g. account A then
		// B resets phone and both bind flags once, and a second call for B keeps them.
		floatInfo.setUserName(info.getUnion_user_account());

		return floatInfo;
	}


	/**
	 * Missing fields fall back to empty strings, false or 0; without a ui block, index, gift,
	 * banner and the score flag keep their earlier values.
	 */
	private void parseResult(JSONObject data){

		LogUtil.e("parseResult:" + data);
		if (data != null){

			String user_id = data.optString("user_id", "");
			String user_name = data.optString("user_name", "");
			String phone = data.optString("phone", "");
			boolean is_bind_phone = data.optBoolean("is_bind_phone", false);
			boolean is_bind_identity = data.optBoolean("is_bind_identity", false);
			boolean is_vip = data.optBoolean("is_vip", false);
			int platform_score = data.optInt("platform_score", 0);
			JSONObject ui = data.optJSONObject("ui");
			if (ui != null){
				JSONArray index = ui.optJSONArray("index");
				JSONArray gift = ui.optJSONArray("gift");
				JSONArray banner = ui.optJSONArray("banner");
				int show_platform_score = ui.optInt("show_platform_score", -1);

				floatInfo.setIndex(index);
				floatInfo.setGift(gift);
				floatInfo.setBanner(banner);
				// The score shows only when the server sends 0; a missing key gives -1 and hides
				// it, like any other value.
				floatInfo.setShowPlatformScore(show_platform_score == 0);
			}
			floatInfo.setUserId(user_id);
			floatInfo.setUserName(user_name);
			floatInfo.setPhone(phone);
			floatInfo.setBindPhone(is_bind_phone);
			floatInfo.setBindIdentity(is_bind_identity);
			floatInfo.setVip(is_vip);
			floatInfo.setPlatformScore(platform_score);
		}

		// Stored even when data is null, replacing the earlier raw reply.
		floatInfo.setData(data);

		CoreSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				showFloatDialog();
			}
		});


	}
}
