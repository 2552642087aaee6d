/*
 * Verification step of registration. It takes phone number, code, nickname, country and password
 * from the launching intent, shows the number, and starts a 60-second countdown. The countdown
 * relabels the resend view each second and re-enables it at the end. onReloadClick requests a new
 * code, replaces the stored one and restarts the countdown. onRegisterClick compares the typed
 * code with the stored one, calls HttpHelper.checkVerify with all values, saves the account and
 * shows a success dialog. That dialog returns to LoginActivity.
 */
package com.dorrivex.NuanTalk.Views.Startup;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.VerificodeBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

/**
 * Description 验证码界面
 */
public class VerificodeActivity extends BaseActivity implements TextWatcher {

    private String phone_number;
    private String validate_code;
    private String nick_name;
    private String country;
    private String password;

    private TextView mPhoneTextView;
    private TextView mVerificationEditText;
    private TextView mReloadVerificodeTextView;
    private TextView mVerificationTextView;

    @Override
    public int getContentView() {
        return R.layout.activity_verificode;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        mPhoneTextView = (TextView)$(R.id.mPhoneTextView);
        mVerificationEditText = (TextView)$(R.id.mVerificationEditText);
        mReloadVerificodeTextView = (TextView)$(R.id.mReloadVerificodeTextView);
        mVerificationTextView = (TextView)$(R.id.mVerificationTextView);

        // Extras are read once here; any key the sender did not put yields null.
        phone_number = getIntent().getStringExtra("phone_number");
        validate_code = getIntent().getStringExtra("validate_code");
        nick_name = getIntent().getStringExtra("nick_name");
        country = getIntent().getStringExtra("country");
        password = getIntent().getStringExtra("password");

        mPhoneTextView.setText(phone_number);
        // The confirm view's state follows this field through onTextChanged.
        mVerificationEditText.addTextChangedListener(this);

        //启动定时器
        countDownTimer.start();
    }


    /**
     * 60000 ms total, one tick every 1000 ms. The field is set when the activity object is built,
     * so it already exists when initContentView starts it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            refreshReloadButton(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            refreshReloadButton(0);
        }
    };

    //刷新重新获取验证码按钮的状态
    private void refreshReloadButton(long millisUntilFinished) {
        // Zero is only passed from onFinish. Example: 59000 ms shows 59, and 999 ms shows 0 but
        // keeps the countdown label and the view disabled until onFinish.
        if (millisUntilFinished == 0) {
            mReloadVerificodeTextView.setEnabled(true);
            mReloadVerificodeTextView.setText(R.string.get_verificode);
        } else {
            String label = getString(R.string.reload_verificode, (int) (millisUntilFinished / 1000));
            mReloadVerificodeTextView.setText(label);
        }
    }


    //重新获取验证码
    public void onReloadClick(View view) {
        showLoadingDialog();
        // Disabled before the request so repeated taps don't fire several requests. Success leaves
        // it disabled while the restarted timer runs; failure re-enables it.
        mReloadVerificodeTextView.setEnabled(false);
        HttpHelper.getVerificode(phone_number, new ObjectCallBack<VerificodeBean>() {
            @Override
            public void onSuccess(VerificodeBean result) {
                hideLoadingDialog();
                // The new code replaces the old one, so onRegisterClick accepts only the latest
                // code.
                validate_code = result.validate_code;
                // start restarts the full 60-second countdown.
                countDownTimer.start();
            }

            @Override
            public void onFailure(String errorMessage) {
                hideLoadingDialog();
                mReloadVerificodeTextView.setEnabled(true);
                ToastHelper.showShort(errorMessage);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The confirm view is enabled only while the code field has any text.
        mVerificationTextView.setEnabled(!TextUtils.isEmpty(mVerificationEditText.getText()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onRegisterClick(View view) {
        String verificode = mVerificationEditText.getText().toString();
        // TextUtils.equals also handles a null validate_code, which simply never matches the typed
        // string.
        if (!TextUtils.equals(verificode, validate_code)) {
            ToastHelper.showShort(getString(R.string.toast_verificode_error));
        } else {
            showLoadingDialog();

            // validate_code equals the typed code at this point, since the branch above was
            // passed.
            HttpHelper.checkVerify(phone_number, validate_code, nick_name, country, password, new ObjectCallBack<AccountBean>() {
                @Override
                public void onFailure(String errorMessage) {
                    hideLoadingDialog();
                    ToastHelper.showShort(errorMessage);
                }

                @Override
                public void onSuccess(AccountBean result) {
                    hideLoadingDialog();
                    AccountBean.saveAccount(result);
                    showRegisterSuccessDialog();
                }
            });
        }
    }

    private void showRegisterSuccessDialog() {
        PromptDialogFragment.showConfirm(getSupportFragmentManager(), "注册成功", new OnPromptDialogListener() {
            @Override
            public boolean onDialogClick(boolean ok) {
                // With FLAG_ACTIVITY_CLEAR_TOP, a LoginActivity already in the task is brought
                // forward and the activities above it are cleared. finish() closes this screen as
                // well.
                Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                loginIntent.putExtra("aotoLogin", true);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                finish();
                return true;
            }
        });
    }


}
