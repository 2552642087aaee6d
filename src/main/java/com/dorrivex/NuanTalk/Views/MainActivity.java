/*
 * Main screen that first acts on logout and exit requests in its launch intent. With no stored
 * chat account it sends the user to login; otherwise it logs into the chat service and builds a
 * four-page pager driven by a bottom radio group. Checking a radio button selects the page at the
 * same child index. The back key asks for confirmation before logging out and finishing.
 */
package com.dorrivex.NuanTalk.Views;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.dorrivex.NuanTalk.Adapter.BasePagerAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Account.MeFragment;
import com.dorrivex.NuanTalk.Views.Contacts.ContactListFragment;
import com.dorrivex.NuanTalk.Views.Discover.SettingsFragment;
import com.dorrivex.NuanTalk.Views.Home.ConversationListFragment;
import com.dorrivex.NuanTalk.Views.Startup.LoginActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

public class MainActivity extends BaseActivity implements OnCheckedChangeListener{

    private RadioGroup mMenuRadio;

    private ViewPager mViewPager;

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initContentView() {
        // 检查传入的跳转动作
        if (checkIntentAction()) return;

        super.initContentView();

        AccountBean accountBean = AccountBean.getInstance();
        String hx_account = accountBean != null ? accountBean.hx_account : null;
        // A missing AccountBean and an empty account are treated the same: both go to the login
        // screen.
        if (TextUtils.isEmpty(hx_account)) {
            gotoLoginActivity();
        } else {
            // 登录环信
            EMChatHelper.getInstance().login(hx_account, this);

            // Views are looked up only on the logged-in path, so mMenuRadio and mViewPager stay
            // null after a redirect to login.
            mMenuRadio = $(R.id.mMenuRadio);
            mViewPager = $(R.id.mViewPager);
            initViewpager();
        }
    }

    private boolean checkIntentAction() {
        // 检查是否由另一个页面发送过来的跳转请求
        Intent intent = getIntent();
        if (intent.getBooleanExtra("logout", false)) {
            gotoLoginActivity();
            return true;
        } else if (intent.getBooleanExtra("exit", false)) {
            finish();
            return true;
        }
        return false;
    }

    private void initViewpager() {
        // 设置RadioGrioup点击事件
        mMenuRadio.setOnCheckedChangeListener(this);

        // 创建fragment
        Fragment conversationListFragment = new ConversationListFragment();
        Fragment contactListFragment = new ContactListFragment();
        Fragment settingFragment = new SettingsFragment();
        Fragment meFragment = new MeFragment();

        // 创建PagerAdapter
        BasePagerAdapter adapter = new BasePagerAdapter(getSupportFragmentManager(),
                conversationListFragment, contactListFragment, settingFragment, meFragment);

        // 设置ViewPager
        mViewPager.setAdapter(adapter);
        // A limit equal to the page count, four here, keeps every fragment alive instead of
        // recreating pages on swipe.
        mViewPager.setOffscreenPageLimit(adapter.getCount());

        // 选中第一页
        mMenuRadio.post(new Runnable() {
            @Override
            public void run() {
                mMenuRadio.getChildAt(0).performClick();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 选中点击的页脚按钮
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            View item = group.getChildAt(i);
            if (item.getId() == checkedId) {
                mViewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            // Returning true consumes the back key, so the activity cannot close without going
            // through the dialog.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        String message = getString(R.string.dialog_exit);
        PromptDialogFragment.show(getSupportFragmentManager(), message, new OnPromptDialogListener() {
            @Override
            public boolean onDialogClick(boolean isConfirm) {
                if (isConfirm) {
                    // 退出登录
                    EMChatHelper.logout(false);

                    // 退出程序
                    finish();
                }
                return true;
            }
        });
    }

    public void gotoLoginActivity() {
        //取消环信监听
        EMChatHelper.getInstance().cancelConnectionListener(this);

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing login screen in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
