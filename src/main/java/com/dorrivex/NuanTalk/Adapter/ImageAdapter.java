/*
 * Lists drawable resource ids from a list given at construction, one image per row.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * One image resource a row, each as wide as the list.
 */
public class ImageAdapter extends BaseListAdapter<Integer, ImageAdapter.ViewHolder> {

    public ImageAdapter(Context context, ArrayList<Integer> imageResIds) {
        super(context, imageResIds);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ViewHolder(getContext(), R.layout.view_image_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is a resource id, so the ImageView loads the drawable itself at each bind.
        holder.mImageView.setImageResource(getItem(position));
    }

    public class ViewHolder extends BaseViewHolder {

        private ImageView mImageView = $(R.id.mImageView);

        public ViewHolder(Context context, int layoutResId) {
            super(context, layoutResId);
        }
    }
}
