/*
 * Registration form for nickname, phone number and password. The register view is enabled only
 * while all three fields are non-empty. onRegisterClick checks the phone and password formats,
 * then asks in a prompt dialog whether to send a verification code. On confirmation
 * HttpHelper.getVerificode runs. Its result, together with the current form values, goes as extras
 * to VerificodeActivity. The checkbox switches the password field's input type to show or hide the
 * text.
 */
package com.dorrivex.NuanTalk.Views.Startup;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.warmcommunication.AgreementActivity;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.VerificodeBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

/**
 * Description:注册
 */
public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {


    /**
     * Declared as TextView; getText and addTextChangedListener are available on TextView, so these
     * casts are enough for what the class does.
     */
    private TextView mNicknameEditText;
    private TextView mPhoneEditText;
    private TextView mPasswordEditText;
    private TextView mRegisterTextView;
    private TextView mAgreementTextView;

    @Override
    public int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        //将控件从xml中取出来
        mNicknameEditText = (TextView)$(R.id.mNicknameEditText);
        mPhoneEditText = (TextView)$(R.id.mPhoneEditText);
        mPasswordEditText = (TextView)$(R.id.mPasswordEditText);
        mRegisterTextView = (TextView)$(R.id.mRegisterTextView);
        mAgreementTextView = (TextView)$(R.id.mAgreementTextView);

        mNicknameEditText.addTextChangedListener(this);
        mPhoneEditText.addTextChangedListener(this);
        mPasswordEditText.addTextChangedListener(this);
        ((CheckBox) $(R.id.mShowCheckBox)).setOnCheckedChangeListener(this);

        // Html.fromHtml turns the markup in the agreement string resource into styled text before
        // it is shown.
        Spanned label = Html.fromHtml(getString(R.string.label_agreement));
        mAgreementTextView.setText(label);
    }


    public void onRegisterClick(View button) {
        final String phoneNumber = mPhoneEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        //判断手机号码格式是否正确
        if (!phoneNumber.matches("1\\d{10}")) {
            PromptDialogFragment.showConfirm(getSupportFragmentManager(), R.string.toast_phone_format, null);
        } else if (password.length() < 4 || !password.matches("(([a-z]+[0-9]+)|([0-9]+[a-z]+))[a-z0-9]*")) {
            PromptDialogFragment.showConfirm(getSupportFragmentManager(), R.string.toast_password_format, null);
        } else {
            // No network call happens until the user confirms the dialog.
            showVerificodeDialog(phoneNumber);
        }
    }

    //判断是否需要发送验证码
    private void showVerificodeDialog(final String phoneNumber) {
        String message = getString(R.string.dialog_get_verificode, phoneNumber);//拼接手机号码
        //显示消息对话框
        PromptDialogFragment.show(getSupportFragmentManager(), message, new OnPromptDialogListener() {
            @Override
            public boolean onDialogClick(boolean ok) {

                if (ok) {//点击确定，发送验证码
                    getVerificode(phoneNumber);
                }

                // Returning true closes the dialog for both buttons; the code is requested only on
                // ok.
                return true;//返回true，表示关闭对话框
            }
        });
    }





    //获取验证码
    private void getVerificode(final String phoneNumber) {
        showLoadingDialog();
        HttpHelper.getVerificode(phoneNumber, new ObjectCallBack<VerificodeBean>() {
            @Override
            public void onSuccess(VerificodeBean result) {
                hideLoadingDialog();
                // Only the code comes from the response; the other values are read from the fields
                // inside gotoVerificodeActivity.
                gotoVerificodeActivity(result.validate_code);
            }

            @Override
            public void onFailure(String errorMessage) {
                hideLoadingDialog();
                ToastHelper.showShort(errorMessage);
            }
        });
    }

    private void gotoVerificodeActivity(String validate_code) {
        String nickname = mNicknameEditText.getText().toString();
        String phoneNumber = mPhoneEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        // These extra keys must match the names VerificodeActivity reads in initContentView;
        // country is always sent as a fixed value.
        Intent dataSource = new Intent(this, VerificodeActivity.class);
        dataSource.putExtra("phone_number", phoneNumber);
        dataSource.putExtra("validate_code", validate_code);
        dataSource.putExtra("nick_name", nickname);
        dataSource.putExtra("country", "中国");
        dataSource.putExtra("password", password);
        startActivity(dataSource);
    }

    /**
     * 查看用户协议
     */
    public void onAgreementClick(View button) {
        startActivity(new Intent(this, AgreementActivity.class));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked sets TYPE_TEXT_VARIATION_VISIBLE_PASSWORD on its own, so the text shows.
        // Unchecked sets TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, which masks it again.
        mPasswordEditText.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not trimmed, unlike the login screen, so a field holding only spaces counts as filled.
        mRegisterTextView.setEnabled(!TextUtils.isEmpty(mNicknameEditText.getText()) && !TextUtils.isEmpty(mPhoneEditText.getText()) && !TextUtils.isEmpty(mPasswordEditText.getText()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
