/*
 * Sets up the app process at start-up by giving the context to ContextHelper and then starting
 * JPush with its debug logging turned off.
 */
package com.dorrivex.NuanTalk.Bean;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.dorrivex.NuanTalk.Helper.ContextHelper;

/**
 * 项目里面的application
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        initContext(this);
    }

    /**
     * Static so that other code holding a Context can run the same setup; ContextHelper is set up
     * before JPush starts.
     */
    public static void initContext(Context context) {
        ContextHelper.init(context);

        JPushInterface.setDebugMode(false); // 关闭日志
        JPushInterface.init(context); // 初始化 JPush
    }
}
