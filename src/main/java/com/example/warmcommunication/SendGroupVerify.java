/*
 * Shows a group's avatar, name, sn and member count, and sends a request to join it. Group details
 * arrive as intent extras and are stored in fields read by initView. The button calls
 * HttpHelper.sendGroupValidate with the group id, the typed text and the checkbox state, through
 * the same loading-dialog and toast flow as SendFriendVerify.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;

/**
 * 发送群组验证
 */
public class SendGroupVerify extends BaseActivity implements View.OnClickListener {

    String group_id;
    String group_name;
    String group_sn;
    String group_max;
    String group_exist;
    String group_head_portrait;
    String yh_id;

    private EditText content_text;
    private Button group_button;

    private TextView group_id_text;
    private TextView group_number_text;
    private TextView group_nickname_text;
    private ImageView group_head_icon;
    private ImageLoader mImageLoader;
    private CheckBox mMessageDisturbCheckBox;

    @Override
    protected void initContentView() {
        super.initContentView();
        mImageLoader = new ImageLoader(this);
        // Every group value is a string extra, including the counts, so they are shown as given
        // and are not checked as numbers.
        Intent intent = super.getIntent();
        yh_id = intent.getStringExtra("yh_id");
        group_id = intent.getStringExtra("group_id");
        group_name = intent.getStringExtra("group_name");
        group_sn = intent.getStringExtra("group_sn");
        group_max = intent.getStringExtra("group_max");
        group_exist = intent.getStringExtra("group_exist");
        group_head_portrait = intent.getStringExtra("group_head_portrait");
        initView();
    }

    @Override
    public int getContentView() {
        return R.layout.sendgroupverify;
    }

    private void initView() {
        group_head_icon = $(R.id.group_head_icon);
        // Same URL rule as the friend screen: the host, a slash, then the path from the extras.
        String head = ApiUrl.HOST + "/" + group_head_portrait;
        mImageLoader.DisplayImage(head, group_head_icon, false);
        group_nickname_text = $(R.id.group_nickname_text);
        group_nickname_text.setText(group_name);
        group_id_text = $(R.id.group_id_text);
        group_id_text.setText(group_sn);
        group_number_text = $(R.id.group_number_text);
        // Shown as current over maximum, e.g. extras "12" and "200" give "12/200"; a missing extra
        // appears as "null".
        group_number_text.setText(group_exist + "/" + group_max);

        content_text = $(R.id.content_text);
        mMessageDisturbCheckBox = $(R.id.mMessageDisturbCheckBox);
        // As on the friend screen, onClick has no case for this checkbox; its state is read only
        // in sendValidate.
        mMessageDisturbCheckBox.setOnClickListener(this);

        group_button = $(R.id.group_button);
        group_button.setOnClickListener(this);
    }

    /**
     * Only the send button is handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_button:
                sendValidate();
                break;
        }
    }

    /**
     * The loading dialog appears before the text is read; both callbacks hide it.
     */
    private void sendValidate() {
        showLoadingDialog();

        // 添加群成员
        String content = content_text.getText().toString();
        // 1 when the checkbox is checked, 0 when not, sent with the group id and the untrimmed
        // text.
        int messageDisturb = mMessageDisturbCheckBox.isChecked() ? 1 : 0;

        HttpHelper.sendGroupValidate(group_id, content, messageDisturb, new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                ToastHelper.showShort(result);
                // Closes only on success; on failure the typed text stays in place for another
                // try.
                finish();
            }

            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                ToastHelper.showShort(message);
            }
        });
    }


}
