/*
 * Shows one notice whose kind comes from the intent's "type" extra: "3" is a system notice, "2" a
 * group notice and "1" a friend request. `initContentView` reads the user id from `AccountBean`,
 * the notice id and type from the intent, and the current year and month, binds the views, and
 * then sends one matching request. Each handler parses its JSON into its own bean, hides the
 * loading dialog and fills the views. Only the friend-request path sets `showFriendRequireBean`,
 * which `agreeListener` needs before it sends the agree request. `AgreeHandler` then swaps the
 * button for the consented label.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupNoticeDetailBean;
import com.example.warmcommunication.model.ShowFriendRequireBean;
import com.example.warmcommunication.model.SystemNoticeDetailBean;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

public class SystemInformationActivity extends BaseActivity implements View.OnClickListener{
    /**
     * data
     */
    private String id;
    private String news_id;
    /**
     * Chooses which of the three detail requests runs. With any other value no request is sent and
     * the views keep their layout defaults.
     */
    private String type;
    private ImageLoader mImageLoader ;
    //好友请求的数据
    private ShowFriendRequireBean showFriendRequireBean;
    //系统通知的数据
    private SystemNoticeDetailBean systemNoticeDetailBean;
    //分组通知的数据
    private GroupNoticeDetailBean groupNoticeDetailBean;
    /**
     * Captured once when the content view is set up. The month is zero-based, so every
     * key-building step adds one.
     */
    private int year,month;

    /**
     * view
     */
    private ImageView headView;
    private TextView nameView;
    private TextView timeView;
    private TextView idView;
    private TextView contentView;
    private Button agreeBtn;
    private ImageView sexView;
    private TextView already_consent;

    @Override
    public int getContentView() {
        return R.layout.systeminformdetails;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        // The user id comes from the shared `AccountBean` instance, not from preferences.
        id = AccountBean.getInstance().user_id;
        news_id= getIntent().getStringExtra("news_id");
        type = getIntent().getStringExtra("type");

        mImageLoader = new ImageLoader(this);
        //获取当前时间
        Time t=new Time();
        t.setToNow();
        year=t.year;
        month=t.month;

        getImageLoader();

        // The views must be bound first, because every response handler writes into them.
        initView();
        // The value is compared as a string, so a type extra missing from the intent fails at this
        // first comparison.
        if (type.equals("3")){
            getSystemNoticeDetail();
        }else if(type.equals("2")){
            getGroupNoticeDetail();
        }else if(type.equals("1")){
            getShowFriendRequire();
        }
    }

    public ImageLoader getImageLoader(){
        return mImageLoader;
    }

    /**
     * 初始化视图
     */
    private void initView(){
        findViewById(R.id.enroll_back).setOnClickListener(this);
        headView = (ImageView) findViewById(R.id.mAvatarImageView);
        sexView = (ImageView) findViewById(R.id.sex_iamge);
        nameView = (TextView)findViewById(R.id.nickname_text);
        timeView = (TextView)findViewById(R.id.time);
        idView = (TextView)findViewById(R.id.id_text);
        contentView = (TextView)findViewById(R.id.content_text);
        agreeBtn = (Button)findViewById(R.id.agree_button);
        already_consent = (TextView)findViewById(R.id.already_consent);
        agreeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.enroll_back:
                finish();
                break;
            case R.id.agree_button:
                agreeListener();
                break;
        }
    }

    /**
     * 同意请求
     */
    private void agreeListener(){
        // A tap is ignored until the friend-request details have loaded. This means it is always
        // ignored for system and group notices.
        if (showFriendRequireBean == null) {
            return;
        }
        showLoadingDialog();
        // The key is rebuilt from the year and month captured at creation, not from the time of
        // the tap. For the fifth month `month` is 4 and the string ends in "-5".
        String time=year+"-"+(month+1);
        String secret= MD5Util.ToMD5(time);
        // Sends this user's id, the requester's `user_id` taken from the loaded bean, and the
        // notice id, along with the fixed "1" argument and the key.
        ApiRequest.agree(this,id,showFriendRequireBean.user_id ,news_id,"1",secret,new AgreeHandler(this));
    }

    /**
     * 获取系统通知详情
     */
    private void getSystemNoticeDetail() {
        showLoadingDialog();
        String time = year+"-"+(month+1);
        String secret= MD5Util.ToMD5(time);
        ApiRequest.getSystemInformMessageParticulars(this, news_id, id, secret, new GetSystemNoticeDetailHandler(this));
    }

    /**
     * 获取分组通知详情
     */
    private void  getGroupNoticeDetail(){
        showLoadingDialog();
        String time=year+"-"+(month+1);
        String secret=MD5Util.ToMD5(time);
        ApiRequest.getGroupNewsParticulars(this, news_id,id, secret, new GetGroupNoticeDetailHandler(this));
    }

    /**
     * 获取好友请求
     */
    private void getShowFriendRequire(){
        showLoadingDialog();
        String time=year+"-"+(month+1);
        String secret=MD5Util.ToMD5(time);
        ApiRequest.showRequire(this,news_id,id,secret, new GetShowFriendRequireHandler(this));
    }

    private class GetShowFriendRequireHandler extends JsonHttpHandler{

        public GetShowFriendRequireHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String str) {
            super.onDo(str);

            hideLoadingDialog();



            showFriendRequireBean = new Gson().fromJson(str,ShowFriendRequireBean.class);
            // `head_portrait` is a relative path, joined to `ApiUrl.HOST` with one slash.
            String url = ApiUrl.HOST + "/"+showFriendRequireBean.head_portrait;
            mImageLoader.DisplayImage(url,headView,false);

            // A status of "1" shows the consented label in place of the agree button. Any other
            // status shows the button.
            if (showFriendRequireBean.status.equals("1")){
                already_consent.setVisibility(View.VISIBLE);
                agreeBtn.setVisibility(View.GONE);
            }else{
                agreeBtn.setVisibility(View.VISIBLE);
                already_consent.setVisibility(View.GONE);
            }

            // `sn` is shown in the id view.
            idView.setText(showFriendRequireBean.sn);
            contentView.setText(showFriendRequireBean.content);
            nameView.setText(showFriendRequireBean.nick_name);
            timeView.setText(showFriendRequireBean.create_time);


        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);

            // On failure only the dialog is hidden. The views keep whatever they already showed.
            hideLoadingDialog();
        }
    }

    private class GetGroupNoticeDetailHandler extends JsonHttpHandler{

        public GetGroupNoticeDetailHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String str) {
            super.onDo(str);

            hideLoadingDialog();



            groupNoticeDetailBean = new Gson().fromJson(str, GroupNoticeDetailBean.class);
            String url = ApiUrl.HOST + "/"+groupNoticeDetailBean.head_portrait;
            mImageLoader.DisplayImage(url,headView,false);

            // Group notices show neither the agree button nor the consented label.
            agreeBtn.setVisibility(View.GONE);
            already_consent.setVisibility(View.GONE);

            contentView.setText(groupNoticeDetailBean.content);
            timeView.setText(groupNoticeDetailBean.create_time);
            idView.setText(groupNoticeDetailBean.sn);
            // The group's `name` fills the view used for a nickname in the other cases.
            nameView.setText(groupNoticeDetailBean.name);


        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);

            hideLoadingDialog();
        }
    }

    private class GetSystemNoticeDetailHandler extends JsonHttpHandler{

        public GetSystemNoticeDetailHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String str) {
            super.onDo(str);

            hideLoadingDialog();



            // System notices set no avatar and no id text, so `headView` and `idView` keep their
            // layout defaults.
            systemNoticeDetailBean = new Gson().fromJson(str, SystemNoticeDetailBean.class);

            agreeBtn.setVisibility(View.GONE);
            already_consent.setVisibility(View.GONE);

            contentView.setText(systemNoticeDetailBean.content);
            timeView.setText(systemNoticeDetailBean.create_time);
            // The notice title fills the nickname view.
            nameView.setText(systemNoticeDetailBean.title);


        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);

            hideLoadingDialog();
        }
    }

    /**
     * 同意请求的回调
     */
    class AgreeHandler extends JsonHttpHandler {

        public AgreeHandler(Context context) {

            super(context);
        }

        @Override
        public void onDo(String str) {
            super.onDo(str);

            hideLoadingDialog();
            // Success gives the same display as a loaded request with status "1": the button is
            // hidden and the label shown.
            agreeBtn.setVisibility(View.GONE);
            already_consent.setVisibility(View.VISIBLE);



        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);

            // After a failed agree request the button stays visible, so the user can tap it again.
            hideLoadingDialog();
        }

    }
}
