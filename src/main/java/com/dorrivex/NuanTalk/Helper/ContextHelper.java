package com.dorrivex.NuanTalk.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * Holds the application context for code that has no other, and the small services built on it.
 */
public class ContextHelper {

    private static final String KEY_FIRST = "isFirst";

    private static Context context;

    /**
     * Called once by the Application, before anything reads preferences.
     */
    public static void init(Context context) {
        ContextHelper.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The plain private preferences file of that name, the same file other screens open directly.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static float getDimension(int resId) {
        return context.getResources().getDimension(resId);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Whether the app runs for the first time, so the introduction pages are still to be shown.
     */
    public static boolean isFirst() {
        return getDefaultSharedPreferences().getBoolean(KEY_FIRST, true);
    }

    public static void setFirst(boolean first) {
        getDefaultSharedPreferences().edit().putBoolean(KEY_FIRST, first).apply();
    }

    /**
     * Folder of the images collected from chats, created when missing.
     */
    public static String getCollectDirPath() {
        File dir = new File(context.getFilesDir(), "collect");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
