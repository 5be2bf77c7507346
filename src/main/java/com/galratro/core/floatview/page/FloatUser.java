/*
 * Builds the personal-centre page of the float window. getView inflates the layout once, initViews
 * binds widgets and click handlers, and initData fills them from the shared FloatInfo and the
 * service contact data. onClick opens the dialog that matches each tapped widget. The
 * phone-binding and real-name callbacks write their results back into the same FloatInfo object,
 * so later checks in this view see the change. dealPhoneNumber masks a newly bound number before
 * it is shown.
 */
package com.galratro.core.floatview.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.floatview.FloatInfo;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.floatview.dialog.user.BindPhoneDialog;
import com.galratro.core.floatview.dialog.user.IntegralDetailDialog;
import com.galratro.core.floatview.dialog.user.ModifyPasswordDialog;
import com.galratro.core.floatview.dialog.user.RealNameDialog;
import com.galratro.core.floatview.dialog.user.ServiceContactDialog;
import com.galratro.core.floatview.dialog.user.SwitchAccountDialog;
import com.galratro.core.listeners.BindPhoneListener;
import com.galratro.core.listeners.RealNameListener;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;

import java.util.List;

/**
 * 个人中心
 */
public class FloatUser extends BaseView implements View.OnClickListener {

	private static FloatUser instance = null;

	private ImageView iv_avatar;
	private View view;
	private TextView tv_switch;
	private TextView tv_account;
	private TextView tv_phone;
	private TextView tv_integral;
	private Button btn_real_name;
	private Button btn_modify_pwd;
	private Button btn_integral_detail;
	private Button btn_integral_convert;
	private Button btn_service_contact;
	private TextView tv_service_qq;
	private TextView tv_service_wx;
	private TextView tv_service_phone;
	private TextView tv_service_time;

	/**
	 * Read once when this object is built, so every method here works on the FloatInfo instance
	 * FloatManager held at that moment.
	 */
	FloatInfo floatInfo = FloatManager.getInstance().getFloatInfo();

	public FloatUser(Activity context) {
		super(context);
	}

	@Override
	public View createView() {
		view = View.inflate(mActivity, UIManager.getLayout(mActivity, "zk_view_float_user"), null);
		initViews();
		return view;
	}

	@Override
	public View getView() {
		return view != null ? view : createView();
	}

	private void initViews() {
		tv_switch = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_switch"));
		tv_account = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_account"));
		tv_phone = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_phone"));
		tv_integral = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_integral"));
		tv_service_qq = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_service_qq"));
		tv_service_wx = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_service_wx"));
		tv_service_phone = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_service_phone"));
		tv_service_time = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_tv_service_time"));
		btn_real_name = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_btn_real_name"));
		btn_modify_pwd = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_btn_modify_pwd"));
		btn_integral_detail = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_btn_integral_detail"));
		btn_integral_convert = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_btn_integral_convert"));
		btn_service_contact = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_btn_service_contact"));
		iv_avatar = view.findViewById(UIManager.getID(mActivity, "zk_view_float_user_iv_avatar"));

		tv_switch.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		btn_real_name.setOnClickListener(this);
		btn_modify_pwd.setOnClickListener(this);
		btn_integral_detail.setOnClickListener(this);
		btn_integral_convert.setOnClickListener(this);
		btn_service_contact.setOnClickListener(this);

		// Runs only after every widget is found and its listener set, because initData writes to
		// those fields.
		initData();
	}

	@SuppressLint("SetTextI18n")
	private void initData() {
		
		tv_account.setText(floatInfo.getUserName());

		// 已经绑定手机
		if (floatInfo.isBindPhone()) {
			// A bound account with no stored number gets blank text; a stored number is shown as
			// stored, without the masking that onClick applies after a new binding.
			if (!TextUtils.isEmpty(floatInfo.getPhone())) {
				tv_phone.setText(floatInfo.getPhone());
			} else {
				tv_phone.setText("");
			}
		} else {
			// 未绑定手机
			tv_phone.setText("绑定手机");
		}

		// The balance text is handed to the base class rather than filled from FloatInfo here.
		followBalance(tv_integral);

		// 实名
		if (floatInfo.isBindIdentity()) {
			btn_real_name.setText("已经实名");
			// Disabling clicks keeps onClick from reopening the real-name dialog for an account
			// that is already verified.
			btn_real_name.setClickable(false);
		}

		// 客服
		FeedbackInfo feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
		// The server contact lists are joined first, each entry followed by two spaces; for
		// example, QQ list [a, b] gives "QQ : a  b  ". Any non-empty FloatInfo value below then
		// replaces these texts.
		if (null != feedbackInfo) {
			List<String> qqs = feedbackInfo.getQq();
			List<String> tels = feedbackInfo.getTel();
			String time_range = feedbackInfo.getTime_range();

			StringBuilder qq = new StringBuilder();
			StringBuilder tel = new StringBuilder();

			for (String q : qqs) {
				qq.append(q).append("  ");
			}
			for (String t : tels) {
				tel.append(t).append("  ");
			}

			tv_service_qq.setText("QQ : " + qq.toString());
			tv_service_phone.setText("电话 : " + tel.toString());
			tv_service_time.setText("服务时间 : " + time_range);
		}
		// Checked after the feedback block so a FloatInfo value wins; the WeChat line has only
		// this source.
		if (!TextUtils.isEmpty(floatInfo.getServiceQQ())) {
			tv_service_qq.setText("QQ : " + floatInfo.getServiceQQ());
		}
		if (!TextUtils.isEmpty(floatInfo.getServicePhone())) {
			tv_service_phone.setText("电话 : " + floatInfo.getServicePhone());
		}
		if (!TextUtils.isEmpty(floatInfo.getServiceWX())) {
			tv_service_wx.setText("微信公众号 : " + floatInfo.getServiceWX());
		}
		if (!TextUtils.isEmpty(floatInfo.getServiceTime())) {
			tv_service_time.setText("服务时间 : " + floatInfo.getServiceTime());
		}
	}

	@Override
	public void onClick(View v) {
		LogUtil.e("user onClick");
		if (v == tv_switch) {
			// 切换账号
			new SwitchAccountDialog(mActivity).show();
		} else if (v == tv_phone) {
			// 未绑定手机
			if (!floatInfo.isBindPhone()) {
				// The phone text opens the bind dialog only while unbound; setting the flag in
				// onSuccess makes later taps do nothing.
				new BindPhoneDialog(mActivity, new BindPhoneListener() {
					@Override
					public void onSuccess(String phone) {
						// The masked form is displayed while the full number is stored in
						// FloatInfo.
						tv_phone.setText(dealPhoneNumber(phone));
						// Kept until another account signs in, so a reopened centre shows it.
						floatInfo.setPhone(phone);
						floatInfo.setBindPhone(true);
					}
				}).show();
			}
		} else if (v == btn_real_name) {
			// 去实名
			new RealNameDialog(mActivity, new RealNameListener() {

				@Override
				public void onSuccess() {
					btn_real_name.setText("已经实名");
					btn_real_name.setClickable(false);
					// Recording the flag keeps FloatInfo in line with the disabled button, so the
					// next initData shows the same state.
					floatInfo.setBindIdentity(true);
				}
			}).show();
		} else if (v == btn_modify_pwd) {
			// 去修改密码
			new ModifyPasswordDialog(mActivity).show();
		} else if (v == btn_integral_detail) {
			// 去积分明细
			new IntegralDetailDialog(mActivity).show();
		} else if (v == btn_integral_convert) {
			// 兑换
			FloatManager.getInstance().getFloatDialog().goCurrentPosition(2);
		} else if (v == btn_service_contact) {
			// 联系客服
			new ServiceContactDialog(mActivity).show();
		}
	}

	/*
	* 格式化手机号, 第4到第7位替换为*, 第3位和第7位之后各加一个空格
	* */
	private String dealPhoneNumber(String phoneNumber) {
		// Null or empty input returns the empty string; otherwise indices 3 to 6 are masked, and a
		// space follows indices 2 and 6 unless that index is the last one.
		String strPhone = "";
		if (TextUtils.isEmpty(phoneNumber)) {
			return strPhone;
		} else {
			int len = phoneNumber.length();
			StringBuilder sbPhone = new StringBuilder();
			for (int i = 0; i < len; i++) {
				// Worked example: "12345678901" gives "123 **** 8901"; the five-character "12345"
				// gives "123 **", and "123" stays "123" with no trailing space.
				if (i > 2 && i < 7) {
					sbPhone.append("*");
				} else {
					sbPhone.append(phoneNumber.charAt(i));
				}
				if (i == 2 || i == 6) {
					if (i != len - 1) {
						sbPhone.append(" ");
					}
				}
			}
			strPhone = sbPhone.toString();
		}

		return strPhone;
	}
}
