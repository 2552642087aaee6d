package com.dorrivex.NuanTalk.Helper;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.dorrivex.NuanTalk.Bean.AccountBean;

import java.util.Observable;

/**
 * 环信登录与消息分发: logs into the chat service and hands each of its events to the observers
 * (ChatActivity, the home tab) with the EMNotifierEvent itself as data.
 */
public class EMChatHelper extends Observable implements EMEventListener {

    public static boolean isLogin;

    private static EMChatHelper instance;

    public static synchronized EMChatHelper getInstance() {
        if (instance == null) instance = new EMChatHelper();
        return instance;
    }

    /**
     * Conversations live in the chat service's store and are there once logged in.
     */
    public void login(String hxAccount, EMConnectionListener listener) {
        EMChatManager manager = EMChatManager.getInstance();
        manager.login(hxAccount);
        isLogin = true;
        manager.registerEventListener(this);
        manager.addConnectionListener(listener);
    }

    public void cancelConnectionListener(EMConnectionListener listener) {
        EMChatManager.getInstance().removeConnectionListener(listener);
    }

    /**
     * @param clearAccount also forget the saved account, so the next start asks for a login
     */
    public static void logout(boolean clearAccount) {
        EMChatManager.getInstance().logout();
        isLogin = false;
        if (clearAccount) AccountBean.clearAccount();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
