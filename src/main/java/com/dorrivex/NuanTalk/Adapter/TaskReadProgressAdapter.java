/*
 * Binds each TaskUserList entry to one list row showing its name, avatar, read state and request
 * status. The inner ViewHolder inflates the row layout and looks up its views, and
 * BaseListAdapter.getView reuses holders through the view's tag. The request flag is read only
 * when a holder is constructed, so it must be set before rows are first created.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.example.warmcommunication.model.TaskUserList;
import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;

import java.util.List;

public class TaskReadProgressAdapter extends BaseListAdapter<TaskUserList,TaskReadProgressAdapter.ViewHolder> {

	/**
	 * This affects only holders created after the call; rows already built keep the visibility
	 * they got in their constructor.
	 */
	public void setRequest(boolean request) {
		isRequest = request;
	}

	private boolean isRequest;
	
	public TaskReadProgressAdapter(Context context) {
		super(context);
	}
	
	public TaskReadProgressAdapter(Context context, List<TaskUserList> data) {
		super(context, data);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return new ViewHolder(getContext(),R.layout.view_read_progress_item);
	}

	@Override public void onBindViewHolder(ViewHolder holder, int position) {
		final TaskUserList item = getItem(position);

		holder.mNameTextView.setText(item.name);
		holder.mAvatarImageView.setImageUrl(item.getAvatarUrl(), ImageLoaderHelper.getInstance());
		holder.mReadStatusImageView.setSelected(item.isRead());

        // Type 1 is drawn at level 0, the same as type 0; other values pass through unchanged, so
        // type 2 selects level 2.
        int type = (item.type == 1 ? 0 : item.type);
        holder.mRequestStatusImageView.setImageLevel(type);
	}

    public class ViewHolder extends BaseViewHolder{

        public TextView mNameTextView;
        public NetworkImageView mAvatarImageView;
        public ImageView mReadStatusImageView, mRequestStatusImageView;

        public ViewHolder(Context context, int resId) {
            super(context, resId);

            mNameTextView = $(R.id.mNameTextView);
            mAvatarImageView = $(R.id.mAvatarImageView);
            mReadStatusImageView = $(R.id.mReadStatusImageView);
            mRequestStatusImageView = $(R.id.mRequestStatusImageView);

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same
            // whether or not the flag is on.
            mRequestStatusImageView.setVisibility(isRequest ? View.VISIBLE : View.INVISIBLE);
            mAvatarImageView.setDefaultImageResId(R.drawable.em_default_avatar);
        }
    }

}
