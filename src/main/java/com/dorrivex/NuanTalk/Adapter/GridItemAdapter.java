/*
 * Shows people in a grid, each cell with avatar, name and a check box mirroring the FriendBean's
 * isSelected flag. The flag lives on the bean, and nothing in this file changes it, so any change
 * needs a redraw before the check boxes follow. getSelectedItems gathers the flagged beans in list
 * order.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * Grid of people, each cell with avatar, name and a mark when selected.
 */
public class GridItemAdapter extends BaseListAdapter<FriendBean, GridItemAdapter.ViewHolder> {

    public GridItemAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ViewHolder(getContext(), R.layout.view_grid_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendBean friendBean = getItem(position);
        // NetworkImageView fetches the URL through the shared ImageLoader; an empty or null URL
        // shows the default avatar set in the holder.
        holder.mAvatarImageView.setImageUrl(friendBean.getAvatarImageUrl(), ImageLoaderHelper.getInstance());
        holder.mNameTextView.setText(friendBean.getName());
        // Set on every bind because holders are reused across items and would otherwise keep an
        // old state.
        holder.mCheckBox.setChecked(friendBean.isSelected);
    }

    public ArrayList<FriendBean> getSelectedItems() {
        ArrayList<FriendBean> selectedItems = new ArrayList<>();
        for (FriendBean friendBean : getData()) {
            if (friendBean.isSelected) selectedItems.add(friendBean);
        }
        return selectedItems;
    }

    public class ViewHolder extends BaseViewHolder {

        private NetworkImageView mAvatarImageView = $(R.id.mAvatarImageView);
        private TextView mNameTextView = $(R.id.mNameTextView);
        private CheckBox mCheckBox = $(R.id.mCheckBox);

        public ViewHolder(Context context, int layoutResId) {
            super(context, layoutResId);
            // Set once per holder, so every cell shows the same placeholder while loading or when
            // no URL is given.
            mAvatarImageView.setDefaultImageResId(R.mipmap.msm_touxiang_cion);
        }
    }
}
