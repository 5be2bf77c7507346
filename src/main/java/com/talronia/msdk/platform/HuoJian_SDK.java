/*
 * Connects the galratro CoreSDK to the shared Platform interface, covering init, login, account
 * switch, logout, payment, role reporting, real-name checks, exit and Activity lifecycle
 * forwarding. Login runs in two steps: CoreSDK supplies an authorize code, then getToken sends it
 * to the server for verification and passes the resulting user identity back into CoreSDK. The
 * listener fields hold the callbacks given by each public call, so the asynchronous results can
 * reach them later. isSwitchAccount decides whether a token result goes to the login listener or
 * the switch listener. isLogining keeps a second authorize request from starting while one is
 * still pending.
 */
package com.talronia.msdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talronia.msdk.BaseYXMCore;
import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.DSRoleBean;
import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.api.MRequestCallBack;
import com.talronia.msdk.api.MRequestManager;
import com.talronia.msdk.api.MultiSDKUtils;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.api.sdk.Platform;
import com.talronia.sdk.utils.Util;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.IdentityResult;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.usercenter.UserManager;
import com.galratro.ui2.activity.FragmentContainerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuoJian_SDK extends Platform {
	private static final String TAG = "HuoJian_SDK";
	//初始化上下文
	private Context mContext;
	//初始化成功时回调
	private static final int HANDLER_INIT = 0;
	//登录成功时回调
	private static final int HANDLER_LOGIN = 1;
	// 账号切换运行的handler
	private static final int HANDLER_ACCOUNT_CHANGE = 2;
	//充值成功手动触发
	private static final int HANDLER_PAY = 3;

	/**
	 * Each listener field is overwritten by the next call of the matching method, so only the
	 * latest listener gets an asynchronous result.
	 */
	private YXMResultListener pLoginCallback;
	private YXMResultListener pSwitchCallback;
	private YXMResultListener pLogoutCallback;
	private YXMResultListener pPayCallback;
	private YXMResultListener pExitCallback;
	//是否切换账号
	private boolean isSwitchAccount = false;
	//是否正在登录
	private boolean isLogining = false;

	/**
	 * All setup is left to Platform; the superclass constructor receives the init listener.
	 */
	public HuoJian_SDK(Context cxt, InitBean initBean, YXMResultListener initListener) {
		super(cxt, initBean, initListener);
	}

	@Override
	protected void initPlatform(final YXMResultListener initListener) {
		mContext = platformContext;
		// The flag is set at once, before CoreSDK.init answers, and the failure branch below does
		// not clear it.
		BaseYXMCore.isInitSuccess = true;
		// The logout callback is registered before init. A CoreSDK logout success reaches the
		// listener stored by setLogoutListener, if one is set; a failure is only logged.
		CoreSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				BaseYXMCore.sendLogNoDebug(TAG +" --> 切换账号成功");
				if(pLogoutCallback!=null){
					pLogoutCallback.onSuccess(new Bundle());
				}
			}

			@Override
			public void onFailure(String msg) {
				BaseYXMCore.sendLogNoDebug(TAG +" --> 切换账号失败: "+msg);
			}
		});
		CoreSDK.getInstance().init(platformContext, new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				BaseYXMCore.sendLogNoDebug("HTApplication init success");
				if (initListener != null) {
					initListener.onSuccess(new Bundle());
				}
			}

			@Override
			public void onFailure(String msg) {
				BaseYXMCore.sendLogNoDebug("HTApplication init fail --> "+msg);
				Log.e("MainActivity", "onFailure:" + msg);
				if (initListener != null) {
					// Init failures always report code -1, along with CoreSDK's message.
					initListener.onFailture(-1,msg);
				}
			}
		});
	}
	/**
	 * Clearing isSwitchAccount routes the token result to pLoginCallback. getToken reads the flag
	 * when the response arrives, not when the request is sent.
	 */
	@Override
	protected void loginPlatform(YXMResultListener loginListener) {
		pLoginCallback = loginListener;
		isSwitchAccount = false;
		login();
	}

	/**
	 * A call made while an authorize request or its token verification is still pending is
	 * dropped, and neither callback fires for it.
	 */
	public void login() {
        // The guard is cleared only in the authorize failure branch or in getToken's response
        // handlers.
        if (!isLogining){
            isLogining = true;
            BaseYXMCore.sendLogNoDebug(TAG+" --> login...");
            CoreSDK.getInstance().getAuthorizeCode(platformContext, new UnionCallBack<AuthorizeResult>() {
                @Override
                public void onSuccess(AuthorizeResult result) {
                	// Not logged in until the token is verified.
                	BaseYXMCore.isLoginSuccess = false;
                	String authorizeCode = result.getAuthorizeCode();
                	// The guard stays set until the token verification answers.
                	getToken(authorizeCode);
                }

                @Override
                public void onFailure(String msg) {
                    isLogining = false;
                    BaseYXMCore.sendLogNoDebug(TAG+" --> 获取授权码失败："+msg);
					if(pLoginCallback!=null){
						pLoginCallback.onFailture(-1, msg);
					}
                }
            });
        }
	}
    /**
     * 获取token
     */
    private void getToken(String authorizeCode){
        // The request body is the JSON of three fields: the authorize code, scope "base" and the
        // app id from SdkInfo.
        Map<String, String> pdataMap = new HashMap<>();
        pdataMap.put("authorize_code", authorizeCode);
        pdataMap.put("scope", "base");
        pdataMap.put("app_id", SdkInfo.getInstance().getAppId());

        String pData = new Gson().toJson(pdataMap);
        // The authorize code itself is also passed as the token argument of the verification
        // request.
        String pToken = authorizeCode;

        new MRequestManager(platformContext).verifyTokenRequst(pData, pToken, new MRequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                // The guard is cleared before any other work, so every return path below leaves
                // login callable again.
                isLogining = false;
                BaseYXMCore.sendLogNoDebug(TAG+" token string received");

                // An empty or null response counts as a failure. It goes to the switch or login
                // listener with a fixed message and code -1.
                if (TextUtils.isEmpty(data)) {
                    String msg = "请求token失败";
                    if (isSwitchAccount) { //切换账号失败
                        BaseYXMCore.sendLogNoDebug(TAG+" --> 切换账号后，登录失败: "+msg);
                        pSwitchCallback.onFailture(-1,msg);
                    }else {//登录失败
                        BaseYXMCore.sendLogNoDebug(TAG+" --> 登录失败: "+msg);
						pLoginCallback.onFailture(-1,msg);
                    }
                    return;
                }
                try {
                    HTToken htToken = (new Gson()).fromJson(data, HTToken.class);
                    // Only state 1 counts as a verified login. Any other state forwards the
                    // server's msg as a failure.
                    if (htToken.getState()==1){
                        HTToken.DataBean dataBean = htToken.getData();
                        //sdk登录结果
                        MultiSDKUtils.setYXUserid(platformContext,dataBean.getPuid());
                        MultiSDKUtils.setYXUsername(platformContext,dataBean.getPuname());
                        MultiSDKUtils.setYXToken(platformContext,dataBean.getAccess_token());

                        Util.setUserid(platformContext, dataBean.getPuid());
                        Util.setToken(platformContext, dataBean.getAccess_token());
                        Util.setUsername(platformContext, dataBean.getPuname());

						// CoreSDK receives the verified account through onLoginRsp. payPlatform
						// and openRealNameUI later read user info from UserManager.
						UnionUserInfo userInfo=new UnionUserInfo();
						userInfo.setAccess_token(dataBean.getAccess_token());
						userInfo.setUnion_user_account(dataBean.getPuname());
						userInfo.setUnion_user_id(dataBean.getPuid());

						// The ext block is optional. Without it, the two bind-alter fields on
						// userInfo are left unset.
						HTToken.DataBean.ExtBean extBean = dataBean.getExt();
						if (extBean!=null){
							userInfo.setBind_idcard_alter(extBean.getBind_idcard_alter());
							userInfo.setBind_phone_alter(extBean.getBind_phone_alter());
						}
						CoreSDK.getInstance().onLoginRsp(platformContext,userInfo);

						Bundle mBundle = new Bundle();
                        // The bundle carries dataBean.getToken(), not the access token stored
                        // above, together with the pid and gid from MultiSDKUtils and the puid.
                        mBundle.putString("token", dataBean.getToken());
                        mBundle.putString("pid", MultiSDKUtils.getPID(platformContext));
                        mBundle.putString("gid", MultiSDKUtils.getGID(platformContext));
                        mBundle.putString("puid", dataBean.getPuid());
                        // isLoginSuccess is set before the listener runs, so code inside the
                        // listener already sees the logged-in state.
                        BaseYXMCore.isLoginSuccess = true;
						if (isSwitchAccount) { //账号切换成功
                            BaseYXMCore.sendLogNoDebug(TAG+" --> 切换账号后，登录成功");
                            pSwitchCallback.onSuccess(mBundle);
						}else {//登录成功
                            BaseYXMCore.sendLogNoDebug(TAG+" --> 登录成功");
                            pLoginCallback.onSuccess(mBundle);
                        }
                    }else {
                        String msg = htToken.getMsg();
						if (isSwitchAccount){ //账号切换失败
                            BaseYXMCore.sendLogNoDebug(TAG+" --> 切换账号后，登录失败: "+msg);
                            pSwitchCallback.onFailture(-1,msg);
                        }else {//登录失败
                            BaseYXMCore.sendLogNoDebug(TAG+" --> 登录失败: "+msg);
                            pLoginCallback.onFailture(-1,msg);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    String msg = "解析token失败";
                    if (isSwitchAccount){//账号切换失败
                        BaseYXMCore.sendLogNoDebug(TAG+" --> 切换账号后，登录失败: "+msg);
						pSwitchCallback.onFailture(-1,msg);
                    }else {//登录失败
                        BaseYXMCore.sendLogNoDebug(TAG+" --> 登录失败: "+msg);
						pLoginCallback.onFailture(-1,msg);
                    }
                }
            }

            @Override
            public void onRequestError(String msg) {
                // Network or request errors forward the request's message unchanged.
                isLogining = false;
                if(isSwitchAccount){//账号切换失败
                    BaseYXMCore.sendLogNoDebug(TAG+" --> 切换账号后，登录失败: "+msg);
					pSwitchCallback.onFailture(-1,msg);
                }else {//登录失败
                    BaseYXMCore.sendLogNoDebug(TAG+" --> 登录失败: "+msg);
					pLoginCallback.onFailture(-1,msg);
				}
            }
        }, false);
    }


	/**
	 * The outcome comes back through the UnionCallBack registered with setLogoutCallBack in
	 * initPlatform, not through a return value.
	 */
	@Override
	public void logout(Context context) {
		CoreSDK.getInstance().logout(context);
	}

	@Override
	public void setLogoutListener(YXMResultListener logoutListener) {
		pLogoutCallback = logoutListener;
	}
	/**
	 * The context argument is not used. A switch goes through the same authorize and token flow as
	 * a normal login.
	 */
	@Override
	public void changeAccount(Context context, YXMResultListener switchListener) {
		// Set before login() so the token result is routed to pSwitchCallback; loginPlatform clears
		// it again.
		isSwitchAccount = true;
		pSwitchCallback = switchListener;
		login();
	}

	@Override
	protected void payPlatform(Context context, DSOrderBean order, String moId,String data, YXMResultListener payListener) {
		pPayCallback = payListener;

		// data must be JSON with the fields of PayMdataBean, which supplies the notify URL,
		// product fields, goods count and rate.
		PayMdataBean payMdataBean = new Gson().fromJson(data, PayMdataBean.class);

		PayInfo payInfo = new PayInfo();
		// The order id moId becomes the out_trade_no that CoreSDK pays against.
		payInfo.setOut_trade_no(moId);
		// Converts the price to the smallest unit, rounded to the nearest. For example, a price of 6
		// becomes 600 and 2.1 becomes 210.
		payInfo.setTotal_charge(Math.round(order.getPrice()*100F));
		UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
		payInfo.setAccess_token(userInfo.getAccess_token());
		payInfo.setAsync_callback_url(payMdataBean.getNotifyurl());
		payInfo.setProduct_id(payMdataBean.getProductid());
		payInfo.setProduct_name(payMdataBean.getProductname());
		payInfo.setProduct_amount(payMdataBean.getGoodscount());
		payInfo.setProduct_desc(payMdataBean.getProductdescription());
		// intValue truncates toward zero, so a rate of 9.5 becomes 9 and 10 stays 10.
		payInfo.setRate(Float.valueOf(payMdataBean.getRate()).intValue());


		// The role and server fields are copied from the order's DSRoleBean; the currency is
		// always CNY.
		DSRoleBean roleInfo = order.getRoleInfo();
		payInfo.setRole_id(roleInfo.getRoleId());
		payInfo.setRole_name(roleInfo.getRoleName());
		payInfo.setServer_id(roleInfo.getServerId());
		payInfo.setServer_name(roleInfo.getServerName());
		payInfo.setExtend(order.getCpExt());
		payInfo.setCurrency_code("CNY");

		// Success reports an empty bundle, and failure reports code -1 with CoreSDK's message.
		CoreSDK.getInstance().pay(context,payInfo, new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				BaseYXMCore.sendLogNoDebug(TAG+" --> 支付成功");
				pPayCallback.onSuccess(new Bundle());
			}

			@Override
			public void onFailure(String msg) {
				BaseYXMCore.sendLogNoDebug(TAG+" --> 支付失败："+msg);
				pPayCallback.onFailture(-1,msg);
			}
		});
	}

	/**
	 * dataType is ignored, so every report uploads the same five keys. A key absent from param
	 * gives null for that field.
	 */
	@Override
	public void reportData(int dataType, HashMap<String, String> param) {
		RoleInfo roleInfo = new RoleInfo();
		roleInfo.setRoleId(param.get("roleId"));
		roleInfo.setServerId(param.get("serverId"));
		roleInfo.setRoleName(param.get("roleName"));
		roleInfo.setRoleLevel(param.get("roleLevel"));
		roleInfo.setServerName(param.get("serverName"));
		CoreSDK.getInstance().upRoleInfo(roleInfo);
	}

	/**
	 * Returns -1 without opening anything when UserManager has no user info; otherwise returns 0
	 * after starting the bind-ID-card screen.
	 */
	@Override
	public int openRealNameUI() {
		UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo == null) {
			return -1;
		}
		Intent intent = new Intent(platformContext, FragmentContainerActivity.class);
		// Android needs FLAG_ACTIVITY_NEW_TASK when an Activity is started from a context that is
		// not an Activity, such as the application context.
		if (!(platformContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The screen gets the current access token and union user id as extras, so the account
		// must be logged in first.
		intent.putExtra("type", FragmentContainerActivity.TYPE_BIND_ID_CARD);
		intent.putExtra("access_token", userInfo.getAccess_token());
		intent.putExtra("user_id", userInfo.getUnion_user_id());
		platformContext.startActivity(intent);
		return 0;
	}

	@Override
	public void exitGame(Context context, final YXMResultListener pGameExitListener) {
		pExitCallback = pGameExitListener;
		CoreSDK.getInstance().exit(context,new ExitCallBack() {
            @Override
            public void onContinueGame() {
                if(pGameExitListener!=null){
                    pGameExitListener.onFailture(1,"user cancel.");
                }
            }

            @Override
            public void onExitGame() {
                // With no listener, the exit choice kills the app's own process directly. With a
                // listener, it reports success and leaves the exit to the caller.
                if(pGameExitListener==null){
                    android.os.Process.killProcess(android.os.Process.myPid());
                }else{
                    pGameExitListener.onSuccess(new Bundle());
                }
            }
		});
	}

    @Override
    public void getRealNameInfo(final YXMResultListener yxmResultListener) {
        CoreSDK.getInstance().checkIdentity(platformContext, new UnionCallBack<IdentityResult>() {
            @Override
            public void onSuccess(IdentityResult result) {
                if (yxmResultListener!=null){
					Bundle bundle = new Bundle();
					bundle.putBoolean("isRealName",result.isRealName());//代表是否已经实名，true表示已实名
					bundle.putBoolean("isAdult",result.isAdult());//代表是否成年，true表示已成年
					yxmResultListener.onSuccess(bundle);
				}
                BaseYXMCore.sendLogNoDebug(TAG+" --> 是否实名："+result.isRealName());
                BaseYXMCore.sendLogNoDebug(TAG+" --> 是否成年："+result.isAdult());
            }

            @Override
            public void onFailure(String msg) {
                // A failure reports code -1 with CoreSDK's message, only when a listener is
                // present.
                BaseYXMCore.sendLogNoDebug(TAG+" SDK --> 实名、未成年检测 -->获取实名信息失败: "+msg);
                if (yxmResultListener!=null){
					yxmResultListener.onFailture(-1,msg);
				}
            }
        });
    }

	@Override
	public List<String> getChannelPermissionList(){
		List<String> result = new ArrayList<>();
		result.add("android.permission.READ_PHONE_STATE");
		result.add("android.permission.READ_EXTERNAL_STORAGE");
		result.add("android.permission.SEND_SMS");
		result.add("android.permission.RECORD_AUDIO");
		result.add("android.permission.WRITE_EXTERNAL_STORAGE");
		return result;
	}
	/*
	 * HuoJian SDK所需的特殊Activity生命周期调用方法
	 */
	
	
	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		super.onCreate(savedInstanceState, activity);
		CoreSDK.getInstance().onCreate(activity, savedInstanceState);
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		CoreSDK.getInstance().onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		// onResume and onPause also write a log line before forwarding.
		super.onResume(activity);
		BaseYXMCore.sendLogNoDebug(TAG + " --> onResume");
		CoreSDK.getInstance().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		BaseYXMCore.sendLogNoDebug(TAG + " --> onPause");
		CoreSDK.getInstance().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		CoreSDK.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		CoreSDK.getInstance().onDestroy(activity);
	}
	@Override
	public void onRestart(Activity activity){
		super.onRestart(activity);
		CoreSDK.getInstance().onRestart(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CoreSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
