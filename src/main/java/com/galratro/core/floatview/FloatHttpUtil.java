/*
 * Wraps the floating window's points and goods-exchange HTTP calls. Each method builds a TreeMap
 * of app_id, ad_id, a Unix time string and the current access token, then adds its own fields. It
 * appends a sign computed from that map by ServiceInfo.getSign and waits for HttpUtil.requestSync
 * to return the body, which it parses with org.json. Most methods also copy a nonzero
 * user_integral from the response into FloatManager's FloatInfo as the platform score, so the
 * stored balance refreshes as a side effect. Network and parse failures are caught and printed,
 * and the method returns a default value instead of throwing.
 */
package com.galratro.core.floatview;

import android.text.TextUtils;

import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.TimeUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatHttpUtil {

    /**
     * Created lazily by getInstance. The object holds no fields, so sharing it across callers
     * shares no request state.
     */
    private static FloatHttpUtil instance = null;

    public static FloatHttpUtil getInstance() {
        if (instance == null) {
            synchronized (FloatHttpUtil.class) {
                if (instance == null) {
                    instance = new FloatHttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the response's top-level user_integral boolean. It returns false if the key is
     * missing or if the request or the parse fails.
     */
    public boolean getIntegralStatus() {
        LogUtil.d("getIntegral");
        // Reading the user info sits outside the try, so an exception here reaches the caller
        // rather than turning into the false default.
        String user_id = UserManager.getInstance().getUserInfo().getUnion_user_id();
        if (TextUtils.isEmpty(user_id)) {
        }
        String url = "https://service.example/v1/integral_status";
        // A TreeMap keeps keys in sorted order, so getSign sees the same ordering whatever order
        // they were put in.
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        // The sign is computed before it is itself added, so it covers only the fields put above
        // this line; a field added after it would be sent outside the signature.
        params.put("sign", ServiceInfo.getSign(params));
        boolean integral = false;
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            JSONObject res = new JSONObject(body);
            integral = res.optBoolean("user_integral", false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return integral;
    }

    /**
     * Fetches the user's point balance and customer-service contacts and stores both into
     * FloatManager's FloatInfo. Returns the balance, or 0 on any failure.
     */
    public int getIntegral() {
        LogUtil.d("getIntegral");
        String user_id = UserManager.getInstance().getUserInfo().getUnion_user_id();
        // A null or empty user id falls back to "1" in the path, so an unset id requests
        // .../user/integral/1 rather than a URL ending in a slash.
        if (TextUtils.isEmpty(user_id)) {
            user_id = "1";
        }
        String url = "https://service.example/user/integral/" + user_id;
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("sign", ServiceInfo.getSign(params));
        int integral = 0;
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            JSONObject res = new JSONObject(body);
            // Here the balance and contacts sit under data, while the other calls read
            // user_integral from the top level. A missing data object leaves the result at 0 and
            // FloatInfo untouched.
            JSONObject data = res.optJSONObject("data");
            if (data != null) {
                integral = data.optInt("user_integral", 0);
                // Stored even when it is 0, so a zero balance here replaces any earlier score,
                // unlike the nonzero-only updates in the other methods.
                FloatManager.getInstance().getFloatInfo().setPlatformScore(integral);
                JSONObject COMS_info = data.optJSONObject("coms_service_info");
                if (COMS_info != null) {
                    // Each contact field missing from coms_service_info is stored as an empty
                    // string, overwriting any earlier value.
                    FloatManager.getInstance().getFloatInfo().setServicePhone(COMS_info.optString("mobile", ""));
                    FloatManager.getInstance().getFloatInfo().setServiceQQ(COMS_info.optString("qq", ""));
                    FloatManager.getInstance().getFloatInfo().setServiceWX(COMS_info.optString("wx_public_account", ""));
                    FloatManager.getInstance().getFloatInfo().setServiceTime(COMS_info.optString("server_time", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return integral;
    }

    /**
     * Returns the page of goods found under data. optJSONArray gives null when data is absent or
     * is not an array, so the result can be null despite the empty-array start; only a failed
     * request or parse returns the empty array.
     */
    public JSONArray getGoodList(int page) {
        LogUtil.d("getGoodList");
        JSONArray data = new JSONArray();
        String url = "https://service.example/v1/good_list";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("page", page);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            JSONObject res = new JSONObject(body);
            int integral = res.optInt("user_integral", 0);
            // Skipping 0 means that a response without user_integral, or one reporting exactly 0,
            // leaves the stored score as it was; a stored 120 stays 120.
            if (integral != 0) {
                FloatManager.getInstance().getFloatInfo().setPlatformScore(integral);
            }
            data = res.optJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Follows the same flow as getGoodList for the goods the user has bought, and the same
     * null-versus-empty rule applies to its result.
     */
    public JSONArray getOwnGoodList(int page) {
        LogUtil.d("getOwnGoodList");
        JSONArray data = new JSONArray();
        String url = "https://service.example/v1/user_buy_good_list";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("page", page);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            JSONObject res = new JSONObject(body);
            int integral = res.optInt("user_integral", 0);
            if (integral != 0) {
                FloatManager.getInstance().getFloatInfo().setPlatformScore(integral);
            }
            data = res.optJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Pages through the user's score details, sending type unchanged as _type. It shares the
     * null-versus-empty result rule of the list calls above.
     */
    public JSONArray getOwnGoodDetail(int page, int type) {
        LogUtil.d("getOwnGoodDetail");
        JSONArray data = new JSONArray();
        String url = "https://service.example/v1/user/score/details";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("page", page);
        params.put("_type", type);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            JSONObject res = new JSONObject(body);
            int integral = res.optInt("user_integral", 0);
            if (integral != 0) {
                FloatManager.getInstance().getFloatInfo().setPlatformScore(integral);
            }
            data = res.optJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Loads one exchange record by exchange_id. Returns the data object, null if data is missing
     * or is not an object, or an empty object if the request or parse fails.
     */
    public JSONObject getOwnGoodcard(int exchange_id) {
        LogUtil.d("getOwnGoodDetail");
        JSONObject data = new JSONObject();
        String url = "https://service.example/v1/user/exchange_good/detail";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("exchange_id", exchange_id);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            JSONObject res = new JSONObject(body);
            int integral = res.optInt("user_integral", 0);
            if (integral != 0) {
                FloatManager.getInstance().getFloatInfo().setPlatformScore(integral);
            }
            data = res.optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Exchanges points for good_id on behalf of the given role and server. Returns the whole
     * response object, so a refusal's msg reaches the caller; an empty object means the request or
     * the parse failed.
     */
    public JSONObject convert(int good_id, String roleId, String serverId) {
        LogUtil.d("convert");
        JSONObject data = new JSONObject();
        String url = "https://service.example/v1/user/bug_good";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("good_id", good_id);
        params.put("role_id", roleId);
        params.put("server_id", serverId);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            JSONObject res = new JSONObject(body);
            int integral = res.optInt("user_integral", 0);
            if (integral != 0) {
                FloatManager.getInstance().getFloatInfo().setPlatformScore(integral);
            }
            // The score refresh above still runs for a refused exchange, since only user_integral
            // is checked and no status field is.
            data = res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Overloads getIntegral() with role and server ids but posts to a different endpoint. It
     * returns the whole parsed response without touching FloatInfo, or an empty object on failure.
     */
    public JSONObject getIntegral(String roleId, String serverId) {
        LogUtil.d("getIntegral index");
        JSONObject data = new JSONObject();
        String url = "https://service.example/v1/integral/index";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("role_id", roleId);
        params.put("server_id", serverId);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            data = new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Queries one category for a role and server. The request always sends page 1 and limit 20, so
     * later pages cannot be asked for through this method. Returns data, or null when data is
     * absent.
     */
    public JSONObject getCategory(String roleId, String serverId, int categoryId, int categoryType, int actionId) {
        LogUtil.d("convert");
        JSONObject data = new JSONObject();
        String url = "https://service.example/v1/check/category";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("role_id", roleId);
        params.put("server_id", serverId);
        params.put("category_id", categoryId);
        params.put("_type", categoryType);
        params.put("page", 1);
        params.put("limit", 20);
        params.put("action_id", actionId);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            JSONObject res = new JSONObject(body);
            int integral = res.optInt("user_integral", 0);
            if (integral != 0) {
                FloatManager.getInstance().getFloatInfo().setPlatformScore(integral);
            }
            data = res.optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Claims points for a project and action on behalf of a role and server. Like convert, it
     * returns the whole parsed response so its fields reach the caller, but it does not update the
     * stored score.
     */
    public JSONObject receiveIntegral(String roleId, String serverId, int projectId, int actionId) {
        LogUtil.d("convert");
        JSONObject data = new JSONObject();
        String url = "https://service.example/v1/user/receive_integral";
        Map<String, Object> params = new TreeMap();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", UserManager.getInstance().getUserInfo().getAccess_token());
        params.put("role_id", roleId);
        params.put("server_id", serverId);
        params.put("project_id", projectId);
        params.put("action_id", actionId);
        params.put("sign", ServiceInfo.getSign(params));
        try {
            String body = HttpUtil.getInstance().requestSync(url, params);
            LogUtil.d("response body = " + body);
            data = new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
