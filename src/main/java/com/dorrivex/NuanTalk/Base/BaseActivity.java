/*
 * Shared base for the app's screens: it sets a translucent status bar, keeps the launching
 * intent's extras across state save and restore, and inflates the layout a subclass names. It
 * counts nested loading-dialog requests so that one dialog covers several overlapping calls. While
 * resumed and logged in to chat, it listens to the chat connection. On a disconnect it clears the
 * stored account, shows the reason in a confirm dialog and then sends the user back to the main
 * screen.
 */
package com.dorrivex.NuanTalk.Base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.Widget.LoadingDialogFragment;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements EMConnectionListener{

    public final String TAG = getClass().getSimpleName();

    /**
     * Key under which the intent extras ride in the saved state, apart from the views' and
     * fragments' own state, which a later save must not overwrite with that of an earlier one.
     */
    private static final String KEY_EXTRAS = "intent_extras";

    private int showDialogCount;
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Layout resource that the subclass wants; initContentView inflates it during onCreate.
     */
    @LayoutRes
    public abstract int getContentView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //半透明的statusBar
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } if (savedInstanceState != null && savedInstanceState.getBundle(KEY_EXTRAS) != null && getIntent() != null)
            getIntent().putExtras(savedInstanceState.getBundle(KEY_EXTRAS));

        // The extras are put back before the layout is set, so a subclass that reads the intent
        // while building its views already sees them.
        initContentView();
    }

    protected void initContentView() {
        setContentView(getContentView());
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Intent intent = getIntent();
        // Only the extras are saved, not the whole intent; they are put back in both onCreate and
        // onRestoreInstanceState.
        if (outState != null && intent != null && intent.getExtras() != null){
            outState.putBundle(KEY_EXTRAS, intent.getExtras());
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBundle(KEY_EXTRAS) != null && getIntent() != null)
            getIntent().putExtras(savedInstanceState.getBundle(KEY_EXTRAS));
    }

    /**
     * The cast is unchecked: the caller's target type decides T, so a wrong type fails with
     * ClassCastException at the assignment.
     */
    @NonNull
    public <T extends View> T $(@IdRes int resId){
        return (T) findViewById(resId);
    }

    public <T extends View> T inflate(@LayoutRes int resId){
        return (T) View.inflate(this, resId,null);
    }

    /**
     * Calls are counted so overlapping requests share one dialog: two shows raise the count to 2
     * and display it once; the first hide drops it to 1 and leaves it up, and the second reaches 0
     * and dismisses it.
     */
    public synchronized void showLoadingDialog(){
        // A new dialog starts its count from zero.
        if (loadingDialogFragment == null){
            showDialogCount = 0;
            loadingDialogFragment = new LoadingDialogFragment();
        }
        if (showDialogCount == 0)
            loadingDialogFragment.show(getSupportFragmentManager(),TAG);
        showDialogCount++;
    }

    public synchronized void hideLoadingDialog(){
        showDialogCount--;
        if (showDialogCount == 0){
            if (loadingDialogFragment != null && loadingDialogFragment.isAdded()){
                // Exceptions from dismiss are swallowed, so hiding never throws to the caller. State
                // loss is allowed, so a reply that comes while the screen is stopped still hides it.
                try {
                    loadingDialogFragment.dismissAllowingStateLoss();
                }catch (Exception e){ }
            }
            // The fragment is dropped after dismissal, so the next show builds a fresh one.
            loadingDialogFragment = null;
            showDialogCount = 0;
        }
    }
    
    @Override protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // The listener is added only while resumed and logged in, and onPause removes it, so only
        // the screen in front reacts to a disconnect.
        if (EMChatHelper.isLogin) EMChatManager.getInstance().addConnectionListener(this);
    }

    @Override protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        if (EMChatHelper.isLogin) EMChatManager.getInstance().removeConnectionListener(this);
    }

    /**
     * Every call resets the configuration to defaults before returning, so settings such as the
     * system font scale are replaced by default values whenever resources are read.
     */
    @Override public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    /**
     * 默认的返回键处理
     *
     * @param view
     */
    public void onBackClick(View view){
        finish();
    }
    
    //--------------------------------------------------------
    //    环信连接异常处理
    //--------------------------------------------------------
    @Override public void onConnected() {

    }

    /**
     * 环信登录异常处理，重新登入
     * @param errorCode
     */
    @Override public void onDisconnected(int errorCode) {
        System.out.println("BaseActivity.onDisconnected ==> error = " + errorCode);
        String message = null;
        if (errorCode == -1023){ // 账号被移除
            message = getString(R.string.account_remove);
        }else  if(errorCode == -1014) { // 账号在其他设备登录
            message = getString(R.string.connect_conflict);
        }else {
            // Any other code is reported as a network fault, and the text depends on whether a
            // network is present at that moment.
            if(NetUtils.hasNetwork(this))
                message = getString(R.string.disconndect);
            else
                message = getString(R.string.network_anomaly);
        }
        // Local login state is cleared before the dialog is requested, so it is gone even when the
        // dialog is skipped because the activity is finishing.
        AccountBean.clearAccount();
        EMChatHelper.isLogin = false;
        EMChatHelper.getInstance().cancelConnectionListener(this);
        showConflictDialog(message);
    }

    /** 
     * 强制登录
     * @param message
     */
    private void showConflictDialog(final String message){
        // This is posted to the UI thread, where the fragment manager must be used. The
        // isFinishing check skips the dialog for an activity that is already closing.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing())
                    PromptDialogFragment.showConfirm(getSupportFragmentManager(), message,new OnPromptDialogListener() {
                        @Override public boolean onDialogClick(boolean isPositiveButton) {
                            // Any click on the dialog leads to the main screen.
                            gotoMainActivity();
                            return true;
                        }
                    });
            }
        });
    }

    /**
     * 跳转首页
     */
    private void gotoMainActivity(){
        // This is an exact class match, so subclasses of MainActivity take the other branch.
        if (getClass() == MainActivity.class){
            ((MainActivity)this).gotoLoginActivity();
        }else {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity in the task, and
            // the logout extra is a flag for MainActivity to read.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("logout",true);
            startActivity(intent);
            finish();
        }
    }
    
}
