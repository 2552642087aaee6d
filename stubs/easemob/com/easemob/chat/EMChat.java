/*
 * Stand-in for the chat SDK's setup entry (com.easemob.chat.EMChat); see EMChatManager.java. It
 * keeps the application context, under which PathUtil puts the chat files.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    private Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The stand-in logs nothing, so the mode changes nothing.
     */
    public void setDebugMode(boolean debugMode) {
    }

    public Context getAppContext() {
        return appContext;
    }
}
