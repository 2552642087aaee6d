/*
 * Lists the image files in the collect folder as thumbnails, newest modification time first.
 * refresh reads the folder and replaces the adapter's data with absolute paths. Each bind decodes
 * a thumbnail from its file and tags the delete view with the path, so one shared delete listener
 * can tell which file was chosen.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Helper.BitmapHelper;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Listener.OnAdapterClickListener;
import com.dorrivex.NuanTalk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The collected chat images, as absolute file paths, newest first. Each cell has a delete button
 * whose tag is the path.
 */
public class CollectAdapter extends BaseListAdapter<String, CollectAdapter.ViewHolder> {

    /**
     * BitmapHelper keeps halving only while both sides stay at least this size: a 1280x960 photo
     * halves to 640x480, then 320x240, and stops there because 160x120 is too short.
     */
    private static final int THUMBNAIL_SIZE = 160;

    private OnAdapterClickListener<String> deleteListener;

    public CollectAdapter(Context context) {
        super(context);
    }

    public void setDeleteListener(OnAdapterClickListener<String> deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Lists the collect folder again.
     */
    public void refresh() {
        File[] files = new File(ContextHelper.getCollectDirPath()).listFiles();
        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read, and the list then
        // ends up empty.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // b is compared before a, which puts later modification times first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        setData(paths);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ViewHolder(getContext(), R.layout.view_collect_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = getItem(position);
        // A file that cannot be decoded gives a null bitmap, which leaves the cell's image empty.
        holder.mImageView.setImageBitmap(BitmapHelper.getBitmapFromFile(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        holder.mDeleteTextView.setTag(path);
        // Set again on every bind so cells pick up the current listener; before setDeleteListener
        // is called this passes null and the delete view has no click handler.
        holder.mDeleteTextView.setOnClickListener(deleteListener);
    }

    public class ViewHolder extends BaseViewHolder {

        private ImageView mImageView = $(R.id.mImageView);
        private View mDeleteTextView = $(R.id.mDeleteTextView);

        public ViewHolder(Context context, int layoutResId) {
            super(context, layoutResId);
        }
    }
}
