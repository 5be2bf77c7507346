/*
 * Implements the ActionScript-callable SDK actions: init, login, logout, role reporting, payment
 * and exit. Each one calls the HTGame singleton, and results go back as events such as PayInit,
 * PayLogin and PayLogout. The single instance keeps the last reported role in its fields, and
 * payment reads them, so sdkSetRoleWithParams must run before sdkPayWithParams. An init flag, set
 * by this class's own init callback or by ActivityLifecycle, lets repeated init requests be
 * answered immediately. A second flag chooses which role report type is sent.
 */
package com.soltanor.extension;

import android.os.Bundle;
import android.util.Log;

import com.adobe.air.BaseFunction;
import com.talronia.msdk.HTGame;
import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.DSRoleBean;
import com.talronia.msdk.api.YXMResultListener;

import java.util.HashMap;

public class RocketSDKFunction extends BaseFunction {

    private static final String TAG = "RocketSDKFunction";
    /**
     * False until the first role report after each init request. sdkSetRoleWithParams uses it to
     * send report 12 once and report 11 on every later call.
     */
    private boolean isSendRoleData = false;
    /**
     * These role fields are filled only by sdkSetRoleWithParams and read by sdkPayWithParams. They
     * stay null until the first role report.
     */
    private String roleId;//角色id
    private String roleName;//角色名称
    private String userBalance;//货币
    private String roleLevel;//角色等级
    private String partyName;//公会
    private String serverId;//游戏区服ID
    private String serverName;//游戏区服名称
    private String roleCreateTime;//创建角色时间
    private String roleLevelMTime;//升级时间
    /**
     * Written from the HTGame init success callbacks, both here and in ActivityLifecycle, and read
     * on the next init request.
     */
    private Boolean isInitSuccess = false;


    private static class XTSDKFunctionHolder {
        private static final RocketSDKFunction INSTANCE = new RocketSDKFunction();
    }
    private RocketSDKFunction(){

    }
    public static RocketSDKFunction getInstance() {
        return RocketSDKFunction.XTSDKFunctionHolder.INSTANCE;
    }



    @Override
    protected String sdkInitializeWithParams(HashMap<String, Object> params) {
        //初始化
        Log.d(TAG, "enter sdkInitializeWithParams");
        // Resetting here means the first role report after any init request is sent as type 12
        // again, even when init is skipped below.
        isSendRoleData = false;
        // Once init has succeeded, the PayInit event is sent straight away, and neither init nor
        // the logout listener is set up again.
        if (isInitSuccess){
            HashMap<String, String> map = new HashMap<>();
            Log.e(TAG, "initSuccessed");
            map.put("code","1");
            map.put("msg","初始化成功!");
            disPatchEventWithParams("PayInit",map);
            return null;
        }
        String gameAppId = (String) params.get("gameAppId");//第一个参数 游戏ID
        String appKey =(String) params.get("appKey");//第二个参数 AppKey ID

        // A failure leaves isInitSuccess false, so the next sdkInitializeWithParams calls init
        // again. The failure code and message are folded into the event's msg text.
        HTGame.getInstance().init(mActivity, appKey, new YXMResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                Log.e(TAG, "initSuccessed");
                isInitSuccess = true;
                HashMap<String, String> map = new HashMap<>();
                map.put("code","1");
                map.put("msg","初始化成功!");
                disPatchEventWithParams("PayInit",map);
            }

            @Override
            public void onFailture(int resultCode, String msg) {
                Log.e(TAG, "init onFailture:" + msg);
                HashMap<String, String> map = new HashMap<>();
                map.put("code","0");
                map.put("msg","初始化失败!code:" + resultCode + " ,msg" + msg);
                disPatchEventWithParams("PayInit",map);
            }
        });
        //游戏内按钮触发注销回调
        HTGame.getInstance().setLogoutListener(new YXMResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                // Sends the same PayLogout payload as onLogoutSuccess, which is the path the
                // listener registered in ActivityLifecycle uses.
                Log.e(TAG, "logout success:");
                HashMap<String, String> map = new HashMap<>();
                map.put("code","1");
                map.put("msg","用户注销登录！");
                disPatchEventWithParams("PayLogout",map);
            }

            @Override
            public void onFailture(int code, String s) {
                Log.e(TAG, "logout onFailture:" + s);

            }
        });

        return null;
    }

    @Override
    protected String sdkLogin(HashMap<String, Object> params) {
        Log.e(TAG, "enter sdkLogin...");
        // Returns at once. The result arrives later as a PayLogin event carrying the SDK's puid as
        // userId. A failure shows a toast and sends no event.
        HTGame.getInstance().login(mActivity, new YXMResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                Log.e(TAG, "enter sdkLogin onSuccess...");
                String token = bundle.getString("token");
                String gid = bundle.getString("gid");
                String puid = bundle.getString("puid");
                String pid = bundle.getString("pid");
                HashMap<String, String> map = new HashMap<>();
                map.put("code","1");
                map.put("msg","登录成功");
                map.put("token",token);
                map.put("userId",puid);
                map.put("gid",gid);
                map.put("pid",pid);
                disPatchEventWithParams("PayLogin",map);
            }

            @Override
            public void onFailture(int errorCode, String msg) {
                Log.e(TAG, "enter sdkLogin onFailture:" + errorCode);
                showToast(msg);
            }
        });
        return null;
    }

    @Override
    protected String sdkLogout(HashMap<String, Object> params) {
        Log.e(TAG, "enter sdkLogout...");
        HTGame.getInstance().logout(mActivity);
        return null;
    }

    @Override
    protected String sdkSetRoleWithParams(HashMap<String, Object> params) {
        Log.e(TAG, "enter sdkSetRoleWithParams ...");
        // Every value is cast to String, so a non-String parameter throws ClassCastException.
        // zoneId and zoneName are stored as serverId and serverName.
        this.roleId =(String) params.get("roleId");//角色id
        this.roleName =(String)params.get("roleName");//角色名称
        this.userBalance =(String)  params.get("userBalance");//货币
        this.roleLevel =(String) params.get("roleLevel");//角色等级
        this.partyName =(String)  params.get("partyName");//公会
        this.serverId =(String)  params.get("zoneId");//游戏区服ID
        this.serverName = (String) params.get("zoneName");//游戏区服名称
        this.roleCreateTime = (String) params.get("roleCTime");//创建角色时间
        this.roleLevelMTime = (String) params.get("roleLevelMTime");//升级时间

        HashMap<String, String> map = new HashMap<>();
        map.put("serverId",serverId);
        map.put("serverName",serverName);
        map.put("roleId",roleId);
        map.put("roleName",roleName);
        map.put("roleLevel",roleLevel);
        map.put("balance", userBalance);
        map.put("partyName","");
        map.put("vipLevel","0");
        map.put("roleCTime",roleCreateTime);

        // parseInt throws on a null or non-numeric level before anything is reported. A level of
        // exactly 1 sends an extra type 10 report with roleLevelMTime set to -1, then still falls
        // through to the branch below. So a first report at level 1 sends type 10 and then type
        // 12.
        if(Integer.parseInt(roleLevel)==1){
            Log.e(TAG, "enter sdkSetRoleWithParams create role");
            map.put("roleLevelMTime","-1");
            HTGame.getInstance().reportData(10,map);
        }
        if (isSendRoleData){
            Log.e(TAG, "enter sdkSetRoleWithParams level up");
            // roleLevelMTime is put again here, replacing the -1 that the type 10 report used.
            map.put("roleLevelMTime",roleLevelMTime);
            HTGame.getInstance().reportData(11,map);
        }else {
            Log.e(TAG, "enter sdkSetRoleWithParams enter game");
            map.put("roleLevelMTime",roleLevelMTime);
            HTGame.getInstance().reportData(12,map);
            isSendRoleData = true;
        }

        return null;
    }

    @Override
    protected String sdkCreateRole(HashMap<String, Object> params) {
        //SDK不要实现
        return null;
    }

    @Override
    protected String openRenZheng(HashMap<String, Object> params) {
        return null;
    }

    @Override
    protected String openTempSession(HashMap<String, Object> params) {
        //SDK不要实现
        return null;
    }

    @Override
    protected String openSVIP(HashMap<String, Object> params) {
        return null;
    }

    @Override
    protected String sdkPayWithParams(HashMap<String, Object> params) {
        Log.e(TAG, "enter sdkPayWithParams...");
        String customInfo = (String)params.get("customInfo");//客服info  要回调的信息
        String amount = (String)params.get("amount");//产品价格
        String productName = (String)params.get("productName");//产品名称
        String cpOrderId = (String)params.get("cpOrderId");//订单号
        // amount must be a numeric string, because Float.valueOf throws on null or unparsable text
        // before any order is sent.
        DSOrderBean order=new DSOrderBean();
        order.setCpOrderID(cpOrderId);
        order.setProductName(productName);
        order.setPrice(Float.valueOf(amount));
        order.setCoinName("钻石");
        order.setRatio(10);//计费点的比例，即amount为6时，此处可填入为60
        order.setCpExt(customInfo);//自定义参数

        // Role data comes from the last sdkSetRoleWithParams call. Without one, roleLevel is null
        // and Integer.valueOf throws, so no payment starts. Balance is sent as 0 whatever
        // userBalance holds.
        DSRoleBean role=new DSRoleBean();
        role.setServerId(serverId);//执行参考角色上报时储存的变量
        role.setServerName(serverName);
        role.setBalance(0.0F);
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel(Integer.valueOf(roleLevel));//等级必须为数字
        order.setRoleInfo(role);//值为 DSRoleBean类型的对象
        // A success callback only means the payment request was raised, as the toast says, and no
        // event goes back to the AIR side.
        HTGame.getInstance().pay(mActivity, order, new YXMResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                showToast("成功发起充值请求(充值结果以服务端为准)");
            }

            @Override
            public void onFailture(int resultCode, String msg) {
                showToast(msg);
            }
        });
        return null;
    }

    @Override
    protected String sdkExitGame(HashMap<String, Object> params) {
        Log.e(TAG, "enter sdkExitGame...");
        // Only a successful exit callback ends the app: finish closes the activity, then
        // System.exit(0) stops the whole process. A failure only logs and leaves the game running.
        HTGame.getInstance().exitGame(mActivity, new YXMResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                Log.e(TAG, "退出回调:退出方法回调");
                mActivity.finish();
                System.exit(0);
            }

            @Override
            public void onFailture(int code, String msg) {
                Log.e(TAG, "退出回调:调用退出弹框失败：" + msg);
            }
        });
        return null;
    }

    @Override
    protected String openQuestion(HashMap<String, Object> params) {
        return null;
    }
    /**
     * Called by ActivityLifecycle once its own HTGame init succeeds, so a later init request is
     * answered at once.
     */
    public void setInitSuccess(Boolean initSuccess) {
        isInitSuccess = initSuccess;
    }

    /**
     * Called from the logout listener registered in ActivityLifecycle. It sends the same PayLogout
     * payload as the listener set in sdkInitializeWithParams.
     */
    public void onLogoutSuccess() {
        Log.e(TAG, "logout success:");
        HashMap<String, String> map = new HashMap<>();
        map.put("code","1");
        map.put("msg","用户注销登录！");
        disPatchEventWithParams("PayLogout",map);
    }
}
