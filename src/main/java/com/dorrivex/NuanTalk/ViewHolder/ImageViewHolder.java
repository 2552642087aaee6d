/*
 * Chat row for image messages, built on MessageViewHolder. Binding shows a local file when it
 * exists, loading it off the main thread, and otherwise asks the adapter's shared image loader for
 * the thumbnail or the full remote image. Late callbacks check the view tag or the bound message,
 * so a recycled row is not overwritten by an earlier request. Tapping opens the image recorded in
 * url, and the long-press menu offers collecting it into the collect folder or deleting the
 * message.
 */
package com.dorrivex.NuanTalk.ViewHolder;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.example.warmcommunication.chatuidemo.video.util.AsyncTask;
import com.dorrivex.NuanTalk.Adapter.MessageAdapter;
import com.dorrivex.NuanTalk.Helper.BitmapHelper;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.StringHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.ShowImageDialog;

import java.io.File;
import java.util.LinkedHashMap;

public class ImageViewHolder extends MessageViewHolder implements View.OnClickListener {

    private ImageView mContentImageView;
    /**
     * Image to open on tap: the local path, or, once a load answers, the remote path preferred
     * over the thumbnail.
     */
    private String url;

    public ImageViewHolder(MessageAdapter adapter, EMMessage.Direct direct) {
        super(adapter, getLayoutResId(direct), direct);

        mContentImageView = (ImageView) $(R.id.mContentImageView);
        mContentImageView.setOnClickListener(this);

        // Widths are known only after layout, so the cap is set in a posted runnable: half the
        // content layout width, e.g. 600 px gives 300.
        mContentLayout.post(new Runnable() {
            @Override
            public void run() {
                mContentImageView.setMaxWidth(mContentLayout.getWidth() >>> 1);
            }
        });
    }

    private static int getLayoutResId(EMMessage.Direct direct) {
        return direct == EMMessage.Direct.RECEIVE ?
                R.layout.row_received_picture :
                R.layout.row_sent_picture;
    }

    @Override
    public void onDataBinding(int position, final EMMessage message) {
        super.onDataBinding(position, message);

        // The tag holds the last url shown; only a view that never showed an image gets the
        // placeholder, and a recycled one keeps its old picture until the new one arrives.
        String tag = (String) mContentImageView.getTag();
        if (tag == null) mContentImageView.setImageResource(R.drawable.em_empty_photo);

        ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
        final String localPath = imgBody.getLocalUrl();
        final String remotePath = imgBody.getRemoteUrl();
        final String thumbnailUrl = imgBody.getThumbnailUrl();

        // 1 优先本地
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            url = localPath;
            setAsynchronizationImage(localPath);
            // Set right after the load starts, so onPostExecute can compare it against localPath.
            mContentImageView.setTag(url);
            return;
        }
        // 2 缩略图
        final String url = TextUtils.isEmpty(thumbnailUrl) ? remotePath : thumbnailUrl;
        adapter.imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // A late answer for a message this row no longer shows is dropped.
                if (ImageViewHolder.this.message != message) return;
                // The field gets the full image for the viewer even when only the thumbnail was
                // loaded.
                ImageViewHolder.this.url = TextUtils.isEmpty(remotePath) ? thumbnailUrl : remotePath;

                mContentImageView.setImageBitmap(imageContainer.getBitmap());
                // Marks the view as having shown an image, so the next binding skips the
                // placeholder.
                mContentImageView.setTag(ImageViewHolder.this.url);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ImageViewHolder.this.message != message) return;
                // 设置空图片
                mContentImageView.setImageResource(R.drawable.em_empty_photo);
            }
        });


    }

    /**
     * Decodes the file in the background and sets the result on the main thread.
     */
    private void setAsynchronizationImage(final String localPath) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapHelper.getBitmapFromFile(localPath);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Dropped when the row has been bound to another message meanwhile.
                if (localPath.equals(mContentImageView.getTag())) mContentImageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    @Override
    public LinkedHashMap<String, View.OnClickListener> getLongPressOptionMenu(final EMMessage message) {
        // Insertion order fixes the menu order: collect first, then delete.
        LinkedHashMap<String, View.OnClickListener> optionMenu = new LinkedHashMap<>();
        optionMenu.put("收藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
                collectImage(imgBody);
            }
        });
        optionMenu.put("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewHolder.this.deleteMessage(message);
            }
        });
        return optionMenu;
    }

    @Override
    public void onClick(View v) {
        // The adapter's context must be a FragmentActivity for the cast; url is whatever the
        // latest binding recorded.
        FragmentManager manager = ((FragmentActivity) adapter.getContext()).getSupportFragmentManager();
        ShowImageDialog.show(manager, url, null);
    }

    @Override
    protected View getLongClickView() {
        return mContentImageView;
    }

    /**
     * 收藏图片
     */
    private void collectImage(final ImageMessageBody imgBody) {
        final String localPath = imgBody.getLocalUrl();
        if (!TextUtils.isEmpty(localPath)) {
            // Files are named by the MD5 of the source path, so collecting the same path again
            // finds the file and only shows the already-collected toast.
            File file = new File(ContextHelper.getCollectDirPath(), StringHelper.md5(localPath));
            int messageResId;
            if (!file.exists()) {
                boolean isSave = BitmapHelper.save(new File(localPath), file);
                messageResId = isSave ? R.string.toast_collect_image_success : R.string.toast_collect_image_fail;
                // The listener hears only about real save attempts, with their outcome.
                if (adapter.collectChangeListener != null) adapter.collectChangeListener.onClick(isSave);
            } else {
                messageResId = R.string.toast_collected_image;
            }
            ToastHelper.showShort(adapter.getContext().getString(messageResId));
        } else {
            final String remotePath = imgBody.getRemoteUrl();
            // Without a local path the image is fetched by its remote URL and the bitmap is saved
            // under that URL's MD5 name.
            adapter.imageLoader.get(remotePath, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    // A cache miss is first reported at once without a bitmap; the image follows.
                    if (imageContainer.getBitmap() == null) return;
                    Bitmap bitmap = imageContainer.getBitmap();
                    File file = new File(ContextHelper.getCollectDirPath(), StringHelper.md5(remotePath));
                    int messageResId;
                    if (!file.exists()) {
                        boolean isSave = BitmapHelper.save(bitmap, file);
                        messageResId = isSave ? R.string.toast_collect_image_success : R.string.toast_collect_image_fail;
                        if (adapter.collectChangeListener != null) adapter.collectChangeListener.onClick(isSave);
                    } else {
                        messageResId = R.string.toast_collected_image;
                    }
                    ToastHelper.showShort(adapter.getContext().getString(messageResId));
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A load error reports a failed collect without notifying the listener.
                    ToastHelper.showShort(adapter.getContext().getString(R.string.toast_collect_image_fail));
                }
            });
        }
    }


}
