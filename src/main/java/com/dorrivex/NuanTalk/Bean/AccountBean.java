/*
 * Holds the logged-in account as a lazily restored singleton backed by the "login_text"
 * SharedPreferences file. saveAccount replaces the in-memory instance and writes its fields plus a
 * timestamp, and getInstance rebuilds the instance from those keys when none is held. Once the
 * saved timestamp is older than TIME_OUT, getInstance clears the stored keys and returns null.
 * isEmpty and isAutoLogin answer login-state questions from the same store. Instances also carry
 * display data such as the avatar URL and the last chat message.
 */
package com.dorrivex.NuanTalk.Bean;

import com.example.warmcommunication.http.ApiUrl;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.example.warmcommunication.model.BaseBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;

/**
 * 用户登录账号
 */
public class AccountBean extends BaseBean {
    /**
     * Name of the SharedPreferences file used by every read and write in this class.
     */
    public static final String TAG = "login_text";

    public static final String KEY_IS_LOAD_PHONE_LIST = "isLoadPhoneList";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_CREATE_TIME = "create_time";
    public static final String KEY_HEAD_PORTRAIT = "head_portrait";
    public static final String KEY_SN = "sn";
    public static final String KEY_ID = "id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_SEX = "sex";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_HX_ACCOUNT = "hx_account";
    public static final String KEY_AUTO_LOGIN = "autoLogin";
    /**
     * Restored by getInstance and written only through setLoadPhoneList, not by saveAccount.
     */
    public boolean isLoadPhoneList;
    public String id;
    public String name;
    public String nick_name;
    public String sex;
    public String user_id;
    public String sn;
    public String head_portrait;
    public String phone_number;
    public String hx_account;

    /**
     * Cache filled by getAvatarImageUrl on first use.
     */
    private String imageUrl;
    public EMMessage lastMessage;

    private static AccountBean accountBean;

    /**
     * Returns null when no user id is stored or the login has expired, so callers must check for
     * null or use isEmpty.
     */
    public static AccountBean getInstance() {
        if (accountBean == null) {
            synchronized (AccountBean.class) {
                // The second null check inside the lock keeps two threads from both rebuilding the
                // instance from preferences.
                if (accountBean == null) {// 从SharedPreferences恢复账户，过期则清除
                    SharedPreferences preferences = ContextHelper.getSharedPreferences(TAG);

                    String user_id = preferences.getString(KEY_USER_ID, null);
                    System.out.println("getInstance.user_id = " + user_id);
                    // A missing timestamp reads as -1, which isTimeout always treats as expired.
                    long createTime = preferences.getLong(KEY_CREATE_TIME, -1l);

                    // The else belongs to the inner if: stored keys are cleared only when a user
                    // id exists and its timestamp has expired; with no user id nothing is touched
                    // and null is returned.
                    if (!TextUtils.isEmpty(user_id)) if (!isTimeout(createTime)) {
                        accountBean = new AccountBean();
                        accountBean.user_id = user_id;
                        accountBean.nick_name = preferences.getString(KEY_NICK_NAME, null);
                        accountBean.sex = preferences.getString(KEY_SEX, null);
                        accountBean.sn = preferences.getString(KEY_SN, null);
                        accountBean.head_portrait = preferences.getString(KEY_HEAD_PORTRAIT, null);
                        accountBean.phone_number = preferences.getString(KEY_PHONE_NUMBER, null);
                        accountBean.hx_account = preferences.getString(KEY_HX_ACCOUNT, null);
                        // The id and name fields are not restored here, so they stay null on a
                        // rebuilt instance.
                        accountBean.isLoadPhoneList = preferences.getBoolean(KEY_IS_LOAD_PHONE_LIST, false);
                    } else clearAccount();
                }
            }
        }
        return accountBean;
    }

    /**
     * 72 h × 60 min × 60 s × 1000 ms = 259,200,000 ms, which still fits in an int.
     */
    public static final int TIME_OUT = 72 * 60 * 60 * 1000;// 3天登录过期

    /**
     * 判断是否登录过期
     *
     * @param createTime
     * @return
     */
    private static boolean isTimeout(long createTime) {
        // Example: a timestamp saved 73 hours ago gives 262,800,000 ms, which is more than
        // TIME_OUT, so the login counts as expired.
        return (System.currentTimeMillis() - createTime) > TIME_OUT;
    }

    /**
     * 保存账户到accountBean和SharedPreferences
     *
     * @param account
     */
    public static void saveAccount(AccountBean account) {
        if (account != null) {
            // Replaced in memory before the write, so getInstance returns this object right away.
            accountBean = account;// 更新accountBean

            SharedPreferences preferences = ContextHelper.getSharedPreferences(TAG);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(KEY_NICK_NAME, account.nick_name);
            edit.putString(KEY_SEX, account.sex);
            edit.putString(KEY_USER_ID, account.user_id);
            // KEY_ID is written with user_id, not with the id field.
            edit.putString(KEY_ID, account.user_id);
            edit.putString(KEY_SN, account.sn);
            edit.putString(KEY_HEAD_PORTRAIT, account.head_portrait);
            edit.putString(KEY_PHONE_NUMBER, account.phone_number);
            edit.putString(KEY_HX_ACCOUNT, account.hx_account);
            // The timestamp is the save time, so the three-day expiry restarts on every save.
            edit.putLong(KEY_CREATE_TIME, System.currentTimeMillis());
            edit.putBoolean(KEY_AUTO_LOGIN, true);

            // apply writes to disk asynchronously; the in-memory singleton is already updated.
            edit.apply();
        }
    }

    /**
     * 从SharedPreferences中删除账户
     */
    public static void clearAccount() {
        // This does not reset the static instance, so a held instance stays until saveAccount
        // replaces it or the process restarts.
        SharedPreferences preferences = ContextHelper.getSharedPreferences(TAG);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(KEY_NICK_NAME);
        edit.remove(KEY_SEX);
        edit.remove(KEY_USER_ID);
        edit.remove(KEY_ID);
        edit.remove(KEY_SN);
        edit.remove(KEY_HEAD_PORTRAIT);
        edit.remove(KEY_HX_ACCOUNT);
        edit.remove(KEY_AUTO_LOGIN);
        // commit writes synchronously, so the removal is on disk before the method returns.
        edit.commit();
    }

    /**
     * The URL is built once and cached. A head_portrait without an "http" prefix is treated as a
     * path on ApiUrl.HOST, for example "/img/a.png" becomes HOST + "/img/a.png". If head_portrait
     * is empty, null is returned.
     */
    public String getAvatarImageUrl() {
        if (TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(head_portrait)) {
            if (!head_portrait.startsWith("http")) {
                imageUrl = ApiUrl.HOST + head_portrait;
            } else imageUrl = head_portrait;
        }
        return imageUrl;
    }

    public String getName() {
        // Falls back to nick_name when name is empty.
        return TextUtils.isEmpty(name) ? nick_name : name;
    }

    public void setLoadPhoneList(boolean isLoad) {
        SharedPreferences preferences = ContextHelper.getSharedPreferences(TAG);
        // The flag is written synchronously and then mirrored into the field.
        preferences.edit().putBoolean(KEY_IS_LOAD_PHONE_LIST, isLoad).commit();
        isLoadPhoneList = isLoad;
    }

    /**
     * 判断登录账号是否为空
     *
     * @return
     */
    public static boolean isEmpty() {
        // This can trigger a restore from preferences, and with it the expiry check and clearing.
        return getInstance() == null;
    }

    /**
     * 是否自动登录
     *
     * @return
     */
    public static boolean isAutoLogin() {
        SharedPreferences preferences = ContextHelper.getSharedPreferences(TAG);
        // Reads the flag straight from preferences, with no expiry check.
        return preferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    @Override
    public String toString() {
        return "AccountBean{" +
                "isLoadPhoneList=" + isLoadPhoneList +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", sex='" + sex + '\'' +
                ", user_id='" + user_id + '\'' +
                ", sn='" + sn + '\'' +
                ", head_portrait='" + head_portrait + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", hx_account='" + hx_account + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", lastMessage=" + lastMessage +
                '}';
    }
}
