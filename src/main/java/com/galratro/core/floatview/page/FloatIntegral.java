/*
 * Builds the points page of the floating window, which holds a role header, a countdown, share and
 * rule buttons, and three aim tabs (level, pay, combat) that share one list. On first use,
 * initViews looks up every view and then calls initData. initData fills the header from
 * FloatManager's FloatInfo, fetches point details through FloatHttpUtil, lets the response
 * override the header, stores the share address back into FloatInfo, and sorts the action projects
 * into one list and adapter per tab. The tab clicks in onClick swap which adapter the list shows.
 * The share helpers build ACTION_SEND chooser intents, and the image helper resolves files to
 * MediaStore URIs.
 */
package com.galratro.core.floatview.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galratro.core.floatview.FloatHttpUtil;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.floatview.common.DateManager;
import com.galratro.core.floatview.common.IntegralAdapter;
import com.galratro.core.floatview.common.IntegralBean;
import com.galratro.core.floatview.dialog.integral.IntegralRuleDialog;
import com.galratro.core.res.UIManager;
import com.galratro.core.view.CountDownTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatIntegral extends BaseView implements View.OnClickListener {
    private ImageView iv_avatar;
    private TextView tv_role_name;
    private TextView tv_role_info;
    private Button btn_share;
    private Button btn_rule;
    private TextView tv_integral;
    private TextView tv_integral_time;
    private CountDownTextView cdt_integral_time;
    private LinearLayout ll_aim;
    private TextView tv_aim_level;
    private TextView tv_aim_pay;
    private TextView tv_aim_combat;

    private ListView listView;
    private TextView tv_empty;

    private View view;

    /**
     * Starting value passed to cdt_integral_time.startCountDown at the end of initViews.
     */
    private int time = 96400;

    /**
     * One list per aim tab, filled by initData according to each entry's _type.
     */
    List<IntegralBean> levelData;
    List<IntegralBean> payData;
    List<IntegralBean> combatData;

    /**
     * Adapters wrap the lists above and are swapped into the single listView by onClick.
     */
    IntegralAdapter levelAdapter;
    IntegralAdapter payAdapter;
    IntegralAdapter combatAdapter;


    public FloatIntegral(Activity activity) {
        super(activity);
    }

    public View createView(){
        view = View.inflate(mActivity, UIManager.getLayout(mActivity,"zk_view_float_integral"), null);
        initViews();
        return view;
    }

    /**
     * Lazy accessor: the first call inflates the view, which also runs initViews and the network
     * fetch in initData.
     */
    public View getView(){
        return view != null ?  view : createView();
    }

    // 开表
    public void onStart(Chronometer chronometer) {
        chronometer.start();
    }

    //停止计时
    public void onStop(Chronometer chronometer) {
        chronometer.stop();
    }

    //重置
    public void onReset(Chronometer chronometer) {
        // Setting the base to the current elapsed time makes the chronometer count from zero
        // again.
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * All lookups must finish before initData, because initData writes the role text views and
     * sets the list adapter.
     */
    private void initViews(){
        iv_avatar = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_iv_avatar"));
        tv_role_name = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_role_name"));
        tv_role_info = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_role_info"));
        btn_share = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_btn_share"));
        btn_rule = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_btn_rule"));
        tv_integral = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_integral"));
        tv_integral_time = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_integral_time"));
        cdt_integral_time = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_cdt_integral_time"));
        ll_aim = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_ll_aim"));
        tv_aim_level = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_aim_level"));
        tv_aim_pay = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_aim_pay"));
        tv_aim_combat = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_aim_combat"));

        listView = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_lv"));
        tv_empty = view.findViewById(UIManager.getID(mActivity,"zk_view_float_integral_tv_none"));

        btn_share.setOnClickListener(this);
        btn_rule.setOnClickListener(this);
        tv_aim_level.setOnClickListener(this);
        tv_aim_pay.setOnClickListener(this);
        tv_aim_combat.setOnClickListener(this);

        initData();

        // Both listeners are attached before startCountDown below, so the first tick and the
        // finish both replace the widget's own text.
        cdt_integral_time.setOnCountDownTickListener(new CountDownTextView.OnCountDownTickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long untilFinished, String showTime, CountDownTextView tv) {
                // Each tick formats untilFinished through DateManager and prefixes it with the
                // remaining-time label.
                String text = DateManager.getInstance().secondToTime(untilFinished);
                cdt_integral_time.setText("剩下  "+ text);
            }
        })
        .setOnCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                cdt_integral_time.setText("已结束");
            }
        });

        cdt_integral_time.startCountDown(time);
    }

    @SuppressLint("SetTextI18n")
    private void initData(){
        // The header is filled from the cached FloatInfo first, so it keeps these values when the
        // response is null, empty or lacks role_info.
        tv_role_name.setText(FloatManager.getInstance().getFloatInfo().getRoleName());
        tv_role_info.setText("LV"+FloatManager.getInstance().getFloatInfo().getRoleLevel()+" "+FloatManager.getInstance().getFloatInfo().getRoleServer());

        int action_id = 0;
        List<Integer> actionIds = new ArrayList<>();
        List<Integer> categoryIds = new ArrayList<>();
        List<Integer> categoryTypes = new ArrayList<>();
        levelData = new ArrayList<>();
        payData = new ArrayList<>();
        combatData = new ArrayList<>();
        //积分详情
        String roleId = FloatManager.getInstance().getFloatInfo().getRoleId();
        String serverId = FloatManager.getInstance().getFloatInfo().getServerId();
        // The result is read straight away in this method. When it is null or has no keys, all
        // three lists stay empty and every tab shows the empty label.
        JSONObject result = FloatHttpUtil.getInstance().getIntegral(roleId,serverId);
        if (result != null && result.length() > 0){
            String share_game_qr = result.optString("share_game_qr", "");//分享二维码
            // The share button reads this stored address later. An absent key stores an empty
            // string.
            FloatManager.getInstance().getFloatInfo().setShareUrl(share_game_qr);
            JSONObject role_info = result.optJSONObject("role_info");
            JSONObject action_base_info = result.optJSONObject("action_base_info");//活动基本信息
            JSONArray data = result.optJSONArray("data");
            if (role_info != null){
                String role_name = role_info.optString("role_name","");
                String server_name = role_info.optString("server_name","");
                String role_level = role_info.optString("role_level","");
                // The server name is only written alongside the level, so a response with an empty
                // role_level keeps the cached level and server line.
                if (!TextUtils.isEmpty(role_name)){
                    tv_role_name.setText(role_name);
                }
                if (!TextUtils.isEmpty(role_level)){
                    tv_role_info.setText("LV"+role_level+" "+server_name);
                }
            }
            if (action_base_info != null){
                String detail = action_base_info.optString("detail", "");
                int _integral = action_base_info.optInt("_integral", 0);
                String end_time = action_base_info.optString("end_time", "");
                // action_id has to be read before the data loop because every bean is built with
                // it. It stays 0 when action_base_info is absent.
                action_id = action_base_info.optInt("action_id", 0);
                actionIds.add(action_id);
            }
            if (data != null && data.length() > 0){
                // A JSONException from getJSONObject (an entry that is not an object) is caught
                // per entry, so that entry is skipped and the loop goes on.
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject jsonObject = data.getJSONObject(i);
                        int _type = jsonObject.optInt("_type", 0);//行为类型
                        int category_id = jsonObject.optInt("category_id", 0);
                        String name = jsonObject.optString("name", "");
                        JSONObject action_project = jsonObject.optJSONObject("action_project");//行为项目基本信息
                        if (action_project != null){
                            int project_id = action_project.optInt("project_id", 0);
                            String c_name = action_project.optString("name", "");
                            String _abstract = action_project.optString("_abstract", "");
                            String c_detail = action_project.optString("detail", "");
                            String icon = action_project.optString("icon", "");
                            int c_num = action_project.optInt("num", 0);
                            int c_integral = action_project.optInt("_integral", 0);
                            int c_limit_type = action_project.optInt("limit_type", 0);
                            int c_status = action_project.optInt("status", 0);
                            // For example, c_integral 50, c_status 1 and c_num 3 give the strings
                            // "50积分", "1" and "3".
                            IntegralBean bean = new IntegralBean(project_id, action_id, c_integral + "积分", c_name, c_status + "", c_num + "");
                            // _type names the aim tab: 1 level, 2 pay, 3 combat.
                            if (_type == 1) {
                                levelData.add(bean);
                            } else if (_type == 2) {
                                payData.add(bean);
                            } else if (_type == 3) {
                                combatData.add(bean);
                            }
                        }
                        // The category id and type are recorded even when action_project is
                        // missing. Entries whose _type is not 1, 2 or 3 reach no tab list.
                        categoryIds.add(category_id);
                        categoryTypes.add(_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for (int i = 0; i < categoryIds.size(); i++) {
            int id = categoryIds.get(i);
            int type= categoryTypes.get(i);
             action_id = actionIds.isEmpty() ? 0 : actionIds.get(0);
        }


        // All three adapters are built even for empty lists, and they share the same row layout.
        levelAdapter = new IntegralAdapter(mActivity, levelData,
                UIManager.getLayout(mActivity,"zk_view_float_integral_lv_item"));

        payAdapter = new IntegralAdapter(mActivity, payData,
                UIManager.getLayout(mActivity,"zk_view_float_integral_lv_item"));

        combatAdapter = new IntegralAdapter(mActivity, combatData,
                UIManager.getLayout(mActivity,"zk_view_float_integral_lv_item"));

        // The level list is bound first, which matches the level tab as the initial selection.
        listView.setAdapter(levelAdapter);
    }

    @Override
    public void onClick(View v) {
        // Share sends the address stored by initData. Rule opens a new rule dialog on every tap.
        if (v == btn_share){//分享
            share("分享到","一起来玩吧",FloatManager.getInstance().getFloatInfo().getShareUrl());
        }else if (v == btn_rule){//规则
            new IntegralRuleDialog(mActivity).show();
        }else if (v == tv_aim_level){
            // All tabs are reset to the plain colour before the tapped one is highlighted, so only
            // one tab is marked at a time. An empty list unbinds the adapter and shows tv_empty.
            defaultColor();
            tv_aim_level.setTextColor(Color.parseColor("#FE5600"));
            if (levelData.size() == 0) {
                listView.setAdapter(null);
                tv_empty.setVisibility(View.VISIBLE);
            }else {
                listView.setAdapter(levelAdapter);
                tv_empty.setVisibility(View.GONE);
            }

        }else if (v == tv_aim_pay){
            defaultColor();
            tv_aim_pay.setTextColor(Color.parseColor("#FE5600"));
            if (payData.size() == 0) {
                listView.setAdapter(null);
                tv_empty.setVisibility(View.VISIBLE);
            }else {
                listView.setAdapter(payAdapter);
                tv_empty.setVisibility(View.GONE);
            }

        }else if (v == tv_aim_combat){
            defaultColor();
            tv_aim_combat.setTextColor(Color.parseColor("#FE5600"));
            if (combatData.size() == 0) {
                listView.setAdapter(null);
                tv_empty.setVisibility(View.VISIBLE);
            }else {
                listView.setAdapter(combatAdapter);
                tv_empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets all three aim tabs to the unselected text colour.
     */
    private void defaultColor(){
        tv_aim_level.setTextColor(Color.parseColor("#4B5264"));
        tv_aim_pay.setTextColor(Color.parseColor("#4B5264"));
        tv_aim_combat.setTextColor(Color.parseColor("#4B5264"));
    }

    //分享
    public void share(String title,String shareTitle,String shareContent) {
        // Sends plain text through the system chooser, titled with title. Starting the chooser
        // from mActivity means no new-task flag is needed.
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share_intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        share_intent = Intent.createChooser(share_intent, title);
        mActivity.startActivity(share_intent);
    }

    /**
     * 分享到
     */
    private void share(String appName){
        // Uses a fixed subject and chooser title, with appName appended to a fixed recommendation
        // sentence.
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        share_intent.putExtra(Intent.EXTRA_TEXT, "推荐您使用一款软件:" + appName);
        share_intent = Intent.createChooser(share_intent, "分享");
        mActivity.startActivity(share_intent);
    }

    /**
     * 分享图片
     */
    public void shareImage(Context context, String title, ArrayList<File> files) {
        Intent share_intent = new Intent();  //创建分享的Intent
        ArrayList<Uri> imageUris = new ArrayList<>();  // 分享的图片集
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //大于等于7.0使用此方法
            for(File f:files) {
                Uri uri = getImageContentUri(context, f); //files 是传递进来的含有图片数据的File列表
                if (uri != null) {
                    imageUris.add(uri);
                }
            }
        } else {
            //小于7.0直接分享图片的地址
            for(File f:files) {
                imageUris.add(Uri.fromFile(f));
            }
        }
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE); // 设置分享行为
        // Every stream is declared as image/png whatever the file type. The read and write grant
        // flags let the receiving app open the content URIs.
        share_intent.setType("image/png");  // 设置分享内容的类型
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //授予接收方临时读写权限
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris); //添加分享内容
        share_intent = Intent.createChooser(share_intent, title);
        context.startActivity(share_intent);
    }

    /**
     * 获取文件对应的uri
     */

    public Uri getImageContentUri(Context context, File imageFile) {
        // Looks up the image row whose DATA column equals the absolute path. If none matches and
        // the file exists, a new row with that path is inserted and its URI returned, and
        // otherwise null is returned.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        Uri uri = null;
        if (cursor != null  && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // For example, a row with _ID 42 gives EXTERNAL_CONTENT_URI followed by "/42".
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both the found and the insert paths before returning.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }
}
