/*
 * Shows group admins as avatar cells and adds an "add" tile after them, with at most four cells.
 * Positions below the data size are type 0 and bind a GroupUserInfo; the position after them is
 * type 1, the add tile. A click on an avatar goes to showAdminListener with the user as the view's
 * tag, and a click on the add tile goes to addAdminListener. Listeners are read at bind time, so
 * set them before the list is bound.
 */
package com.example.warmcommunication.adapter;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.warmcommunication.model.GroupUserInfo;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * 群管理员头像列表
 */
public class GroupAdminNumberAdapter extends BaseListAdapter<GroupUserInfo, GroupAdminNumberAdapter.ViewHolder> {
    private ImageLoader mImageLoader;

    public GroupAdminNumberAdapter(Context context) {
        super(context);
        mImageLoader = new ImageLoader(context);
    }

    public GroupAdminNumberAdapter(Context context, ArrayList<GroupUserInfo> data) {
        super(context, data);
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(getContext(), R.layout.administratoradapter);
    }

    private View.OnClickListener addAdminListener;
    private View.OnClickListener showAdminListener;

    public void setAddAdminListener(View.OnClickListener addAdminListener) {
        this.addAdminListener = addAdminListener;
    }

    public void setShowAdminListener(View.OnClickListener showAdminListener) {
        this.showAdminListener = showAdminListener;
    }

    @Override
    public int getCount() {
        // Data size plus one, capped at 4: with 2 admins there are 3 cells (two avatars and the
        // add tile); with 4 or more, the first four admins fill every cell and no add tile
        // appears.
        return Math.min(super.getCount() + 1, 4);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                GroupUserInfo user = getItem(position);
                mImageLoader.DisplayImage(ApiUrl.HOST + "/" + user.head_portrait, viewHolder.iv_avatar, false);
                // An empty name falls back to the nick name; name itself must not be null.
                if (user.name.isEmpty()) {
                    viewHolder.tv_name.setText(user.nick_name);
                } else {
                    viewHolder.tv_name.setText(user.name);
                }
                // Set visible explicitly because the add tile hides this view.
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.iv_avatar.setOnClickListener(showAdminListener);
                // The tag lets showAdminListener find the clicked user from the view.
                viewHolder.iv_avatar.setTag(user);
                break;
            default:
                viewHolder.iv_avatar.setImageResource(R.drawable.smiley_add_btn);
                viewHolder.tv_name.setVisibility(View.GONE);
                viewHolder.iv_avatar.setOnClickListener(addAdminListener);
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares against the real data size, not the capped count.
        return (position < super.getCount()) ? 0 : 1;
    }

    public class ViewHolder extends BaseViewHolder {

        /**
         * Java runs these initializers after the BaseViewHolder constructor returns.
         */
        public LinearLayout button_avatar = $(R.id.button_avatar);
        public ImageView iv_avatar = $(R.id.iv_avatar);
        public TextView tv_name = $(R.id.tv_name);

        public ViewHolder(Context context, int resLayout) {
            super(context, resLayout);
        }
    }
}
