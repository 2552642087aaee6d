package com.dorrivex.NuanTalk.Helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * With a translucent status bar the window's adjustResize no longer shrinks the content when the
 * soft keyboard opens. This watches the visible part of the window and sizes the activity's
 * content to it by hand.
 */
public class AndroidBugsSolution implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardChangeListener {
        void onKeyboardChange(boolean isShow);
    }

    private final View content;
    private final OnKeyboardChangeListener listener;
    private int visibleBottom;

    /**
     * @param listener told when the keyboard opens or closes, may be null
     */
    public static void assistActivity(Activity activity, OnKeyboardChangeListener listener) {
        new AndroidBugsSolution(activity, listener);
    }

    private AndroidBugsSolution(Activity activity, OnKeyboardChangeListener listener) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        this.content = frame.getChildAt(0);
        this.listener = listener;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        content.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom == visibleBottom) return;
        visibleBottom = rect.bottom;

        int windowHeight = content.getRootView().getHeight();
        // More than a quarter of the window hidden is the keyboard, less is a navigation bar.
        boolean isShow = windowHeight - rect.bottom > windowHeight / 4;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.height = isShow ? rect.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        if (listener != null) listener.onKeyboardChange(isShow);
    }
}
