/*
 * Collects a group name and two on/off settings, then asks the server to create the group and
 * opens its information screen. The create button is enabled only while the name field is
 * non-empty, and it stays disabled while a request is in flight. The request sends the name, a
 * fixed capacity of "100", the two settings as "1"/"0" strings, the account's user and hx ids, and
 * an MD5 of the current year and month. On a string reply, CreateGroupHandler parses a
 * GroupFoundModel and passes its ids to GroupInformationActivity before finishing.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupFoundModel;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.R;

/**
 * Class Description 创建暖聊
 */
public class EstablishGroup extends BaseActivity  implements View.OnClickListener,TextWatcher {

    private static final String TAG = "EstablishGroup";
    private EditText group_name;//群名称
    private Button found_group_button;//创建按钮
    private ImageView authorization_box,phone_shouqun;//验证 ，手机授权
    private String gp_name;
    /**
     * Both settings start at "1" with the "on" image shown; each tap in onClick flips the string,
     * the boolean and the image together.
     */
    private String is_validate="1";
    boolean add_flage = true;
    private String is_show_oauth="1";
    boolean phone_flage = true;
    /**
     * Sent unchanged as the group size on every create request.
     */
    private String gp_number="100";
    private int year,month;
    private LinearLayout enroll_back;
    GroupFoundModel gf;

    @Override
    public int getContentView() {
        return R.layout.establishgroup;
    }

    protected void initContentView() {
        super.initContentView();
        Time t=new Time();
        t.setToNow(); // 取得系统时间。
        year=t.year;
        month=t.month;
        initView();
    }
    private void initView(){
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);

        group_name = (EditText) findViewById(R.id.group_name);
        found_group_button = (Button) findViewById(R.id.found_group_button);
        found_group_button.setOnClickListener(this);
        // Disabled until onTextChanged sees a non-empty name.
        found_group_button.setEnabled(false);
        authorization_box = (ImageView) findViewById(R.id.mMessageDisturbImageView);
        authorization_box.setOnClickListener(this);
        phone_shouqun = (ImageView) findViewById(R.id.mShowPhoneNumberImageView);
        phone_shouqun.setOnClickListener(this);

        group_name.addTextChangedListener(this);
    }
    @Override
    public void onClick(View v) {
        // Read on every click, so createGroup uses the current name.
        gp_name = group_name.getText().toString();
        switch (v.getId()) {
            case R.id.enroll_back://返回
                finish();
                break;
            case R.id.mMessageDisturbImageView://验证
                if(add_flage){
                    authorization_box.setImageResource(R.mipmap.off);
                    is_validate="0";
                    add_flage = false;
                }else{
                    authorization_box.setImageResource(R.mipmap.on);
                    is_validate="1";
                    add_flage = true;
                }
                break;
            case  R.id.mShowPhoneNumberImageView://手机号码授权
                if(phone_flage){
                    phone_shouqun.setImageResource(R.mipmap.off);
                    is_show_oauth="0";
                    phone_flage = false;
                }else{
                    phone_shouqun.setImageResource(R.mipmap.on);
                    is_show_oauth="1";
                    phone_flage = true;
                }
                break;
            case R.id.found_group_button://创建
                // The button is already disabled while the name is empty, so this is a second
                // guard.
                if(gp_name.isEmpty()){
                    ToastHelper.showShort("群名称必须");
                }else{
                    createGroup();
                }
                break;
        }

    }
    private void  createGroup(){
        // Disabled for the request; onDo and onFail re-enable it.
        found_group_button.setEnabled(false);
        // Counts Java chars, so a 17-character name is rejected before any request is sent.
        if(gp_name.length()>16){
            ToastHelper.showShort("群名称不能超过16个字");
        }else{
        showLoadingDialog();
        // Time months are zero-based, so month index 0 yields a "-1" suffix before hashing.
        String yearMonth = year + "-" + (month+1);
        String secret = MD5Util.ToMD5(yearMonth);
        AccountBean accountBean = AccountBean.getInstance();
        Log.e("id",accountBean.user_id);
        ApiRequest.getFoundGroup(this, accountBean.user_id,gp_name,gp_number,is_validate,is_show_oauth,accountBean.hx_account,secret,
                new CreateGroupHandler(EstablishGroup.this));
    }
    }
    class CreateGroupHandler extends JsonHttpHandler {
        public CreateGroupHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            found_group_button.setEnabled(true);
            hideLoadingDialog();
            Log.i(TAG, "response" + response);
            Gson gson = new Gson();
            gf = gson.fromJson(response, GroupFoundModel.class);
            if (!response.equals("")) {
                Intent in = new Intent(EstablishGroup.this, GroupInformationActivity.class);
                // The model's hx_group_id goes out as "groupId" and its id as "group_id".
                in.putExtra("groupId",gf.hx_group_id);
                in.putExtra("group_id",gf.id);
                startActivity(in);
                finish();
            }
        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
            hideLoadingDialog();
            found_group_button.setEnabled(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String name = group_name.getText().toString();
        found_group_button.setEnabled(!TextUtils.isEmpty(name));
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
