/*
 * Shows a found user's profile and sends them a friend request. The user id, sn, nickname, sex,
 * address and avatar path arrive as intent extras, are stored in fields and shown in initView. The
 * send button calls HttpHelper.sendFriendValidate with the typed text and the checkbox state. On
 * success it shows the server's text and closes; on failure it shows the message and stays open
 * for another try.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;

/**
 * 发送好友验证
 */
public class SendFriendVerify extends BaseActivity implements View.OnClickListener {

    private EditText content_text;
    private LinearLayout enroll_back;
    private Button login_button;
    private ImageLoader mImageLoader;

    String yh_id;
    String yh_sn;
    String nick_name;
    String sex;
    String address;
    String head_portrait;

    private ImageView yh_head_icon;
    private TextView nickname_text;
    private ImageView sex_iamge;
    private TextView id_text;
    private TextView address_text;
    private CheckBox mMessageDisturbCheckBox;

    @Override
    public int getContentView() {
        return R.layout.sendfriendverify;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        mImageLoader = new ImageLoader(this);

        Intent intent = super.getIntent();
        // Every profile value comes only from these extras; nothing is loaded from the server on
        // this screen.
        yh_id = intent.getStringExtra("yh_id");
        yh_sn = intent.getStringExtra("yh_sn");
        nick_name = intent.getStringExtra("nick_name");
        sex = intent.getStringExtra("sex");
        head_portrait = intent.getStringExtra("head_portrait");
        address = intent.getStringExtra("address");
        initView();
    }


    private void initView() {
        content_text = (EditText) findViewById(R.id.content_text);

        yh_head_icon = (ImageView) findViewById(R.id.mAvatarImageView);
        // The avatar URL is ApiUrl.HOST, a slash, then the relative path from the extras; a
        // missing extra gives a URL ending in "/null".
        String head = ApiUrl.HOST + "/" + head_portrait;

        mImageLoader.DisplayImage(head, yh_head_icon, false);

        nickname_text = (TextView) findViewById(R.id.nickname_text);
        nickname_text.setText(nick_name);
        sex_iamge = (ImageView) findViewById(R.id.sex_iamge);
        // Only an exact match with this string shows the boy icon; any other value, including an
        // empty one, shows the girl icon.
        if (sex.equals("男")) {
            sex_iamge.setImageResource(R.mipmap.boy_icon);
        } else {
            sex_iamge.setImageResource(R.mipmap.girl_icon);
        }
        id_text = (TextView) findViewById(R.id.id_text);
        id_text.setText(yh_sn);
        address_text = (TextView) findViewById(R.id.address_text);
        address_text.setText(address);

        login_button = (Button) findViewById(R.id.mLoginButton);
        login_button.setOnClickListener(this);
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);

        mMessageDisturbCheckBox = (CheckBox) findViewById(R.id.mMessageDisturbCheckBox);
        // onClick has no case for the checkbox, so clicks on it do nothing beyond toggling; its
        // state is read only when the request is sent.
        mMessageDisturbCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enroll_back:
                finish();
                break;
            case R.id.mLoginButton:
                sendValidate();
                break;
        }
    }


    /**
     * Sends yh_id as the receiver, with the message text as typed (untrimmed, possibly empty).
     */
    private void sendValidate() {
        String receiver_id = yh_id;
        String content = content_text.getText().toString();
        // The checkbox is sent as an int flag: 1 when checked, 0 when not.
        int messageDisturb = mMessageDisturbCheckBox.isChecked() ? 1 : 0;

        showLoadingDialog();
        HttpHelper.sendFriendValidate(receiver_id, content, messageDisturb, new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                // The result string from the server is shown directly as the toast before the
                // screen closes.
                ToastHelper.showShort(result);
                finish();
            }

            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                // On failure the screen stays open with the typed text, so the user can send
                // again.
                ToastHelper.showShort(message);
            }
        });
    }

}
