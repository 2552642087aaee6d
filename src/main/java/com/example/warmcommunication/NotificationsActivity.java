/*
 * Shows the notification settings screen and sends each change to the voice and shake switches to
 * the server. A master switch shows or hides those two switches. initContentView reads the user id
 * and the is_voice and is_shake extras and records the current year and month; initView then binds
 * the views and draws the starting images. Voice and shake each keep a "1" or "0" string for the
 * request and a boolean that decides which way the next tap goes. A tap changes the image, sets
 * the string, posts it with a sign built from the stored year and month, and then flips the
 * boolean; server replies are only logged.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView genera;
    private LinearLayout voice_shake_lout;
    private ImageView voice_image;
    private ImageView shake_image;
    private LinearLayout enroll_back;
    /**
     * True means the next tap on genera turns the master switch on and shows voice_shake_lout; it
     * always starts true.
     */
    boolean flag = true;
    /**
     * These flags hold the opposite of the shown state: true means the switch is off and the next
     * tap turns it on.
     */
    boolean voice_flag=true;
    boolean shake_flag=true;
    private int year;
    private int month;
    private String id;
    String is_voice="0";
    String is_shake="0";

    @Override
    public int getContentView() {
        return R.layout.activity_notifications;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        this.getSharedPreferences("login_text", MODE_PRIVATE);
        id = AccountBean.getInstance().user_id;
        Log.i(TAG,"用户id=="+id);
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        year = t.year;
        // Time.month is zero-based; updateVoice and updateShake add one when they build the sign
        // string.
        month = t.month;
        Intent intent = super.getIntent();
        // The caller must pass both extras, because initView calls equals on these values.
        is_voice = intent.getStringExtra("is_voice");
        is_shake = intent.getStringExtra("is_shake");
        initView();
    }

    private void initView() {
        genera= (ImageView) findViewById(R.id.genera);
        genera.setOnClickListener(this);
        voice_shake_lout= (LinearLayout) findViewById(R.id.voice_shake_lout);
        voice_image = (ImageView) findViewById(R.id.voice_image);
        voice_image.setOnClickListener(this);
        shake_image = (ImageView) findViewById(R.id.shake_image);
        shake_image.setOnClickListener(this);
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);
        // "1" means on, so the flag starts false and the first tap turns the switch off; any other
        // value leaves the flag true.
        voice_flag = !is_voice.equals("1");
        shake_flag = !is_shake.equals("1");
        // A value other than "1" or "0" keeps the image set in the layout.
        if (is_voice.equals("1"))
            voice_image.setImageResource(R.mipmap.on);
        else if(is_voice.equals("0"))
            voice_image.setImageResource(R.mipmap.off);
        if (is_shake.equals("1"))
            shake_image.setImageResource(R.mipmap.on);
        else if(is_shake.equals("0"))
            shake_image.setImageResource(R.mipmap.off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.enroll_back:

                finish();
                break;
            case R.id.genera:
                // The master switch only changes its image and visibility on screen; nothing is
                // sent to the server for it.
                if(flag){
                    genera.setImageResource(R.mipmap.on);
                    voice_shake_lout.setVisibility(View.VISIBLE);
                    flag=false;
                }else{
                    genera.setImageResource(R.mipmap.off);
                    voice_shake_lout.setVisibility(View.GONE);
                    flag=true;
                }
                break;
            case R.id.voice_image:
                if(voice_flag){
                    voice_image.setImageResource(R.mipmap.on);
                    is_voice = "1";
                    // The request carries the is_voice value just set. The flag flips before any
                    // reply arrives, so the new state stays even if the server rejects it.
                    updateVoice();
                    voice_flag=false;
                }else{
                    voice_image.setImageResource(R.mipmap.off);
                    is_voice = "0";
                    updateVoice();
                    voice_flag=true;
                }
                break;
            case R.id.shake_image:
                if(shake_flag){
                    shake_image.setImageResource(R.mipmap.on);
                    is_shake = "1";
                    updateShake();
                    shake_flag=false;
                }else{
                    shake_image.setImageResource(R.mipmap.off);
                    is_shake ="0";
                    updateShake();
                    shake_flag=true;
                }
                break;
        }
    }

    private void updateVoice() {
        // The sign is MD5Util.ToMD5 of year, "-" and the one-based month; for example, Time.month
        // 11 gives a "-12" suffix. It uses the time captured in initContentView, not the time of
        // the tap.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        Log.i(TAG,"数据=="+id+"=="+is_voice);
        ApiRequest.getUpdataVoice(this,id,is_voice,secret, new UpdateVoiceHandler(this));
    }
    private void updateShake() {
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        Log.i(TAG,"数据=="+id+"=="+is_shake);
        ApiRequest.getUpdataShake(this,id,is_shake,secret, new UpdateShakeHandler(this));
    }
    /**
     * Only logs the raw reply; failure and finish handling are left to JsonHttpHandler, and the
     * switch image and flag are not changed by the result.
     */
    class UpdateVoiceHandler extends JsonHttpHandler {


        public UpdateVoiceHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            Log.i(TAG,"response" + response);

        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
        }

        @Override
        public void onFinish() {
            super.onFinish();

        }
    }
    class UpdateShakeHandler extends JsonHttpHandler {


        public UpdateShakeHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            Log.i(TAG,"response" + response);

        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
        }

        @Override
        public void onFinish() {
            super.onFinish();

        }
    }
}
