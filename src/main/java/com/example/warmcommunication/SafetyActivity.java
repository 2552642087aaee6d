/*
 * Shows the account's sn and phone number from the AccountBean singleton, and starts a password
 * change. Tapping the change row opens an edit dialog; the entered password is checked through
 * HttpHelper.updatePassword. If the check succeeds, ResetPassword opens with that password as its
 * "password" extra. If it fails, a toast appears and the dialog reopens, so the user stays in the
 * loop until the check passes or the dialog is dismissed.
 */
package com.example.warmcommunication;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnEditDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.EditDialogFragment;

/**
 * 安全认证
 */
public class SafetyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout enroll_back;//返回
    private TextView id_text;
    private TextView phone_text;//手机号码
    private LinearLayout change_password_lout;

    @Override
    protected void initContentView() {
        super.initContentView();
        initView();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_safety;
    }

    private void initView() {
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);
        AccountBean accountBean = AccountBean.getInstance();
        System.out.println("accountBean = " + accountBean);
        id_text = (TextView) findViewById(R.id.id_text);
        id_text.setText(accountBean.sn);
        phone_text = (TextView) findViewById(R.id.phone_text);
        phone_text.setText(accountBean.phone_number);
        change_password_lout = (LinearLayout) findViewById(R.id.change_password_lout);
        change_password_lout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enroll_back:
                finish();
                break;

            case R.id.change_password_lout:
                showChangePasswordDialog();
                break;
        }
    }

    /**
     * The entered text is acted on only when the user confirmed and the text is not empty; any
     * other outcome returns true without a request.
     */
    private void showChangePasswordDialog() {
        String message = getString(R.string.dialog_chagne_password);
        EditDialogFragment.show(getSupportFragmentManager(), message, new OnEditDialogListener() {
            @Override
            public boolean onDialogClick(boolean confirm, String content) {
                if (confirm && !TextUtils.isEmpty(content)) {
                    // \w also accepts underscores, so "ab_1" passes here but would not pass
                    // ResetPassword.isLetterDigit.
                    if (!content.matches("\\w{4,16}")) {
                        ToastHelper.showShort(getString(R.string.toast_password_matches));
                        return false;
                    }
                    checkPassword(content);
                }
                return true;
            }
        });
    }

    /**
     * The loading dialog is hidden on both callbacks before anything else, so it does not stay on
     * screen after either result.
     */
    private void checkPassword(final String password) {
        showLoadingDialog();
        HttpHelper.updatePassword(password, new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                gotoResetPassword(password);
            }

            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                ToastHelper.showShort(message);
                // Reopens the dialog after a failure so the user can enter the password again.
                showChangePasswordDialog();
            }
        });
    }

    private void gotoResetPassword(String password) {
        Intent intent = new Intent(this, ResetPassword.class);
        // ResetPassword reads this extra and sends it as old_password.
        intent.putExtra("password",password);
        startActivity(intent);
    }

}
