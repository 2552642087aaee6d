/*
 * Shows one image in a dialog that covers the screen. The image comes from the network when the
 * address starts with "http", or is decoded from a local file path otherwise. The dialog has a
 * back button and an optional confirm button. show() sets the address and listener on a new
 * instance; the address is also saved to and restored from instance state, but the listener is
 * not. initContentView sizes the window to the display, starts loading, and attaches a touch
 * listener after layout. The confirm button appears only when a listener was given.
 */
package com.dorrivex.NuanTalk.Widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorrivex.NuanTalk.Helper.BitmapHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ImageTouchListener;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;

/**
 * 单个图片加大展示页面
 */
public class ShowImageDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView mBackImageView;
    private ImageView mImageView;
    private ImageView mConfirmImageView;

    /**
     * Either an address beginning with "http" or a local file path. It must not be null, since
     * refreshImageView calls startsWith on it.
     */
    private String url;
    private OnPromptDialogListener listener;

    @Override
    public int getContentView() {
        return R.layout.activity_show_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created dialog gets its address back; the listener is not kept, so confirm hides.
        if (savedInstanceState != null) url = savedInstanceState.getString("url");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "url" key that onCreate reads back.
        outState.putString("url", url);
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        mImageView = (ImageView) $(R.id.mImageView);

        $(R.id.mBackImageView).setOnClickListener(this);
        mConfirmImageView = (ImageView) $(R.id.mConfirmImageView);

        // Without a listener, confirm is removed from the layout, leaving only the back button.
        if (listener != null) {
            mConfirmImageView.setVisibility(View.VISIBLE);
            mConfirmImageView.setOnClickListener(this);
        } else {
            mConfirmImageView.setVisibility(View.GONE);
        }

        // The local-file branch posts its work, so it reads the view's size only after layout.
        refreshImageView(mImageView, url);

        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = dm.widthPixels;
        // Width and height both take the display's pixel size, so the dialog fills the screen.
        layoutParams.height = dm.heightPixels;
        getDialog().getWindow().setAttributes(layoutParams);

        // Posted so this runs after the image view has been laid out. The picture stays fitted to
        // the screen until the listener takes it over on the first touch.
        mImageView.post(new Runnable() {

            @Override
            public void run() {
                mImageView.setOnTouchListener(new ImageTouchListener());
            }
        });
    }

    private void refreshImageView(final ImageView imageView, final String url) {
        // Any address starting with "http", "https" included, goes to the network loader, and
        // everything else is treated as a file path.
        if (url.startsWith("http")) {
            ImageLoaderHelper.getInstance().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    // Volley may first call this with isImmediate true and a null bitmap while the
                    // request runs, then call it again with the loaded bitmap. The null simply
                    // leaves the view empty until then.
                    imageView.setImageBitmap(imageContainer.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure a toast is shown and the dialog closes, also when the failure
                    // comes while the screen is stopped.
                    ToastHelper.showShort("加载失败");
                    dismissAllowingStateLoss();
                }
            });
        } else {
            // Posted so the view has its laid-out width and height, which BitmapHelper uses to
            // size the decoded bitmap. Before layout, both would be 0.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapHelper.getBitmapFromFile(url, imageView.getWidth(), imageView.getHeight());
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    public static void show(FragmentManager fragmentManager, String url, OnPromptDialogListener listener) {
        ShowImageDialog dialog = new ShowImageDialog();
        dialog.listener = listener;
        dialog.url = url;
        dialog.show(fragmentManager);
    }

    private void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm reports true. The listener's return value is ignored, and the dialog closes
            // anyway.
            case R.id.mConfirmImageView://发送回调
                if (listener != null) {
                    listener.onDialogClick(true);
                }
                break;
        }
        // Every click closes the dialog, the back button included.
        dismiss();
    }
}
