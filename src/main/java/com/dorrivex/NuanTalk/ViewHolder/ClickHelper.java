/*
 * Detects double clicks by keeping each view's last click time in a keyed view tag.
 */
package com.dorrivex.NuanTalk.ViewHolder;

import android.view.View;

public class ClickHelper {

    // 保存上次点击时间的 tag key
    public static final int TAG = 1 << 27;

    // 双击间隔时间
    public static final int DOUBLE_CLICK_TIME = 350;

    public static boolean checkDoubleClick(View view) {
        Object tag = view.getTag(TAG);
        long now = System.currentTimeMillis();

        // The first click on a view finds no tag and returns false; every call updates the stored
        // time.
        boolean result = tag != null && now - (Long) tag < DOUBLE_CLICK_TIME;
        view.setTag(TAG, now);
        return result;
    }

}
