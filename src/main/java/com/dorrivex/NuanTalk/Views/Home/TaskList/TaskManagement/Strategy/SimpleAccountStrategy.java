/*
 * Supplies a task screen's avatar: it keeps one image address and loads it into the Volley network
 * image view it is handed, with a built-in default avatar as the fallback image.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.BaseTaskActivity;

public class SimpleAccountStrategy implements BaseTaskActivity.AccountStrategy {
    public String avatarUrl;

    public SimpleAccountStrategy(String avatarUrl) {
        System.out.println("SimpleAccountStrategy.avatarUrl = " + avatarUrl);
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void initAvatarImageView(NetworkImageView avatarImageView) {
        // The default image is set before the address so the view has a fallback before any load
        // starts.
        avatarImageView.setDefaultImageResId(R.drawable.em_default_avatar);
        avatarImageView.setImageUrl(avatarUrl, ImageLoaderHelper.getInstance());
    }
}
