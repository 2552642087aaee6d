/*
 * Login screen. On setup it first checks the automatic-login flag: when it is set, it opens
 * MainActivity and finishes without binding any views. Otherwise it binds the form and prefills
 * the saved phone number. One TextWatcher on both fields keeps the login button disabled until
 * each field has non-blank text. login() then calls HttpHelper.login, saves the returned account
 * and moves on to MainActivity. The checkbox flips password masking through the isHidden flag.
 */
package com.dorrivex.NuanTalk.Views.Startup;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.warmcommunication.ForgetPasswordValidateActivity;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;

/**
 * Description :登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private TextView mRegisterTextView;
    private TextView forget_password;
    private Button login_button;
    private CheckBox password_xianshi;
    /**
     * Starts true, and passwordVisibility flips it after every toggle. It must stay in step with
     * the transformation the password field really uses, or a click will pick the same method
     * twice.
     */
    private boolean isHidden = true;

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Returns before initView, so on this path every view field stays null and nothing below
        // may touch them.
        if (checkAutoLogin()) return;
        //绑定视图
        initView();

        // Prefills only when a saved account exists. Focus moves to the password field only if a
        // phone number is present, so a returning user can type the password straight away.
        if (!AccountBean.isEmpty()) {
            String phone_number = AccountBean.getInstance().phone_number;
            mUserNameEditText.setText(phone_number);
            // Lets requestFocus take effect while the device is in touch mode.
            mPasswordEditText.setFocusableInTouchMode(true);
            if (!TextUtils.isEmpty(phone_number)) mPasswordEditText.requestFocus();
        }
    }

    //判断是否需要自动登录
    private boolean checkAutoLogin() {
        if (AccountBean.isAutoLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the login screen from the back stack, so pressing back in
            // MainActivity does not land here.
            finish();
            return true;
        } else {
            return false;
        }
    }

    //绑定视图
    private void initView() {
        mUserNameEditText = (EditText) findViewById(R.id.mUserNameEditText);
        mPasswordEditText = (EditText) findViewById(R.id.mPasswordEditText);
        mRegisterTextView = (TextView) findViewById(R.id.mRegisterTextView);
        forget_password = (TextView) findViewById(R.id.mForgetPasswordTextView);
        login_button = (Button) findViewById(R.id.mLoginButton);
        password_xianshi = (CheckBox) findViewById(R.id.password_xianshi);
        //设置监听器
        forget_password.setOnClickListener(this);
        login_button.setOnClickListener(this);
        // Starts disabled; onTextChanged enables it once both fields hold non-blank text.
        login_button.setEnabled(false);
        password_xianshi.setOnClickListener(this);
        mUserNameEditText.addTextChangedListener(this);
        mPasswordEditText.addTextChangedListener(this);
        mRegisterTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed here is ignored.
        switch (v.getId()) {
            case R.id.mForgetPasswordTextView:
                //去忘记密码的界面
                gotoForgetPasswordActivity();
                break;

            case R.id.mRegisterTextView:
                //去注册的界面
                gotoRegisterActivity();
                break;

            case R.id.mLoginButton:
                //去登陆
                login();
                break;

            case R.id.password_xianshi:
                //切换密码显示
                passwordVisibility();
                break;
        }
    }

    //去忘记密码的界面
    private void gotoForgetPasswordActivity() {
        Intent intent = new Intent(this,ForgetPasswordValidateActivity.class);
        startActivity(intent);
    }

    //去注册的界面
    private void gotoRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    //登录
    private void login() {
        // Values are read untrimmed. The empty checks repeat the button gating in case login() is
        // reached with an empty field.
        String userName = mUserNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastHelper.showShort(getString(R.string.toast_account_space));
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.showShort(getString(R.string.toast_password_space));
        } else {
            // The loading dialog is shown before the request and hidden in both callbacks, so it
            // closes whatever the outcome.
            showLoadingDialog();
            HttpHelper.login(userName, password, new ObjectCallBack<AccountBean>() {
                @Override
                public void onSuccess(AccountBean result) {
                    hideLoadingDialog();
                    // Stores the account before MainActivity starts, so the saved state is already
                    // in place when it opens.
                    AccountBean.saveAccount(result);
                    gotoMainActivity();
                }

                @Override
                public void onFailure(String errorMessage) {
                    hideLoadingDialog();
                    ToastHelper.showShort(errorMessage);
                }
            });
        }
    }

    //进入主页面
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps back navigation from MainActivity from returning to the login form.
        this.finish();
    }


    //隐藏密码设置
    private void passwordVisibility() {
        TransformationMethod method;
        // Example: while isHidden is true a click applies HideReturnsTransformationMethod (plain
        // text) and sets isHidden to false. The next click restores PasswordTransformationMethod
        // (dots) and sets it back to true.
        if (isHidden) {//初始时隐藏 点击后设置改变事件
            method = HideReturnsTransformationMethod.getInstance();
        } else {
            method = PasswordTransformationMethod.getInstance();
        }
        mPasswordEditText.setTransformationMethod(method);
        isHidden = !isHidden;
        mPasswordEditText.postInvalidate();
        //切换后将EditText光标置于末尾
        mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are read whichever one fired, because the same listener serves both.
        // Trimming means whitespace-only input such as "   " keeps the button disabled.
        String userName = mUserNameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        login_button.setEnabled(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
