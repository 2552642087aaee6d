/*
 * Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface), which can't be
 * had here. Only the members the app calls; each does nothing.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
