/*
 * Binds group notice models to conversation-style rows through BaseListAdapter. The adapter
 * creates holders and fills them. It sets the avatar, title, content and time, and shows the
 * unread marker only for unread items. Each holder resizes its marker when it is built, so binding
 * only toggles its visibility.
 */
package com.example.warmcommunication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.example.warmcommunication.model.GroupInformListModel;
import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

public class GroupInformListAdapter extends BaseListAdapter<GroupInformListModel, GroupInformListAdapter.ViewHolder> {

    public GroupInformListAdapter(Context context) {
        super(context);
    }

    public GroupInformListAdapter(Context context, ArrayList<GroupInformListModel> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each holder inflates view_conversation itself; viewType is ignored because all rows
        // share one layout.
        return new ViewHolder(getContext(), R.layout.view_conversation);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupInformListModel item = getItem(position);
        // NetworkImageView loads the URL through the shared image loader and shows the default
        // avatar until it loads.
        holder.mAvatarImageView.setImageUrl(item.getHeadImage(), ImageLoaderHelper.getInstance());
        holder.mNameTextView.setText(item.title);
        holder.mContentTextView.setText(item.content);
        holder.mTimeTextView.setText(item.create_time);
        // 已读则隐藏未读标记
        holder.mNumberTextView.setVisibility(item.isRead() ?View.INVISIBLE:View.VISIBLE);
    }

    /**
     * The $ lookups in field initializers run after super(context, resLayout) returns, so they see
     * whatever view the base constructor set up.
     */
    class ViewHolder extends BaseViewHolder {

        public NetworkImageView mAvatarImageView = $(R.id.mAvatarImageView);
        public TextView mNameTextView = $(R.id.mNameTextView);
        public TextView mContentTextView = $(R.id.mContentTextView);
        public TextView mTimeTextView = $(R.id.mTimeTextView);
        public TextView mNumberTextView = $(R.id.mNumberTextView);

        public ViewHolder(Context context, int resLayout) {
            super(context, resLayout);

            mAvatarImageView.setDefaultImageResId(R.mipmap.msm_touxiang_cion);

            // Both sizes come from dimension resources already converted to whole pixels.
            int margin = GroupInformListAdapter.this.getContext().getResources().getDimensionPixelOffset(R.dimen.nuread_margin);
            int width = GroupInformListAdapter.this.getContext().getResources().getDimensionPixelOffset(R.dimen.width_nuread_number);

            // The cast requires the marker's parent to be a RelativeLayout. The params are changed
            // in place, making the marker a square of side width offset by margin from the
            // top-right.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNumberTextView.getLayoutParams();
            params.rightMargin = margin;
            params.topMargin = margin;
            params.width = width;
            params.height = width;
        }
    }
}
