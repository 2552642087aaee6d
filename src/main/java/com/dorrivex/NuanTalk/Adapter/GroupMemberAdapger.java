package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.R;
import com.example.warmcommunication.http.ApiUrl;
import com.example.warmcommunication.model.GroupUserInfo;
import com.example.warmcommunication.task.cache.ImageLoader;

/**
 * 群成员头像列表，最后一格为添加成员
 */
public class GroupMemberAdapger extends BaseListAdapter<GroupUserInfo, GroupMemberAdapger.ViewHolder> {

    private ImageLoader mImageLoader;
    private View.OnClickListener addListener;
    private View.OnClickListener showListener;

    public GroupMemberAdapger(Context context) {
        super(context);
        mImageLoader = new ImageLoader(context);
    }

    public void setAddListener(View.OnClickListener addListener) {
        this.addListener = addListener;
    }

    /**
     * Told of a click on a member's avatar, whose tag is the GroupUserInfo.
     */
    public void setShowListener(View.OnClickListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < super.getCount() ? 0 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ViewHolder(getContext(), R.layout.administratoradapter);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0) {
            GroupUserInfo user = getItem(position);
            mImageLoader.DisplayImage(ApiUrl.HOST + "/" + user.head_portrait, viewHolder.iv_avatar, false);
            viewHolder.tv_name.setText(user.getName());
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.iv_avatar.setTag(user);
            viewHolder.iv_avatar.setOnClickListener(showListener);
        } else {
            viewHolder.iv_avatar.setImageResource(R.drawable.smiley_add_btn);
            viewHolder.tv_name.setVisibility(View.GONE);
            viewHolder.iv_avatar.setOnClickListener(addListener);
        }
    }

    public class ViewHolder extends BaseViewHolder {

        public ImageView iv_avatar = $(R.id.iv_avatar);
        public TextView tv_name = $(R.id.tv_name);

        public ViewHolder(Context context, int resLayout) {
            super(context, resLayout);
        }
    }
}
