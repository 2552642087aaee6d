package com.dorrivex.NuanTalk.Helper;

import android.widget.Toast;

/**
 * Toasts on the application context, so they outlive the screen that shows them.
 */
public class ToastHelper {

    public static void showShort(String text) {
        Toast.makeText(ContextHelper.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String text) {
        Toast.makeText(ContextHelper.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
