/*
 * Forwards postOnAnimation to the view, so the method is referenced only from this API-16-targeted
 * class.
 */
package com.example.warmcommunication.chatuidemo.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View target, Runnable runnableOnAndroid16) {
        target.postOnAnimation(runnableOnAndroid16);
    }
}
