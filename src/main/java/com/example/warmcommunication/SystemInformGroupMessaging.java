/*
 * Shows one group notification. onCreate reads the user id saved in SharedPreferences and the
 * notification id from the Intent, then asks the server for its details. The request carries a
 * sign that is the MD5 of the current year and 1-based month. GetGroupNewsHandler parses the reply
 * and fills the avatar, name, serial, time and content views.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.warmcommunication.chatuidemo.activity.BaseActivity;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.SystemInformGroupModel;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.R;

/*
系统通知   群组群成员通知页面
*/
public class SystemInformGroupMessaging extends BaseActivity {
    private static final String TAG = "SystemInformGroupMessaging";
    private ImageView yh_head_icon;
    private TextView nickname_text;
    private TextView id_text;
    private TextView time;
    private TextView content_text;
    private int year;
    private int month;

    private String id;

    private ImageLoader mImageLoader;
    String news_id;
    SystemInformGroupModel sysgroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systeminformgroupmessaging);
        mImageLoader = new ImageLoader(this);
        //获取储存的id值
        id = getSharedPreferences("login_text", MODE_PRIVATE).getString("id", "");
        news_id = super.getIntent().getStringExtra("news_id");
        Time t = new Time();
        t.setToNow();
        year = t.year;
        month = t.month;

        initView();
        getGroupNews();
    }

    private void initView() {
        yh_head_icon = (ImageView) findViewById(R.id.mAvatarImageView);
        nickname_text = (TextView) findViewById(R.id.nickname_text);
        id_text = (TextView) findViewById(R.id.id_text);
        time = (TextView) findViewById(R.id.time);
        content_text = (TextView) findViewById(R.id.content_text);
    }

    private void getGroupNews() {
        // Time.month is 0-based, so month + 1 gives the calendar month; the MD5 of this string is
        // the request signature.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        ApiRequest.getGroupNewsParticulars(this, news_id, id, secret, new GetGroupNewsHandler(this));
    }

    class GetGroupNewsHandler extends JsonHttpHandler {

        public GetGroupNewsHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            Log.i(TAG, "response" + response);
            Gson gson = new Gson();
            // The reply is a flat object whose fields sit at the top level, with no status or data
            // wrapper.
            sysgroup = gson.fromJson(response, SystemInformGroupModel.class);
            // head_portrait is a path relative to ApiUrl.HOST, joined with a slash.
            String head = ApiUrl.HOST + "/" + sysgroup.head_portrait;
            mImageLoader.DisplayImage(head, yh_head_icon, false);
            nickname_text.setText(sysgroup.name);
            id_text.setText(sysgroup.sn);
            time.setText(sysgroup.create_time);
            content_text.setText(sysgroup.content);
        }

        @Override
        public void onFail(String msg) {
            // On failure the views keep the content they were given in the layout.
            super.onFail(msg);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
