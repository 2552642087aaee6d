/*
 * Stand-in for the chat SDK's file paths (com.easemob.util.PathUtil); see
 * ../chat/EMChatManager.java. Chat images go on the shared storage, where a camera app can
 * write them, under <package>/chat/image.
 */
package com.easemob.util;

import android.os.Environment;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    /**
     * The folder may not exist yet; callers make it.
     */
    public File getImagePath() {
        return new File(Environment.getExternalStorageDirectory(),
                EMChat.getInstance().getAppContext().getPackageName() + "/chat/image");
    }
}
