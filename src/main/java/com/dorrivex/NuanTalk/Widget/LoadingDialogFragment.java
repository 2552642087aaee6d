/*
 * Shows a dialog that cannot be cancelled and displays a frame-animated loading image.
 * onCreateView removes the title and inflates the layout. onActivityCreated runs once the view
 * exists, starts the image's AnimationDrawable and clears the window background.
 */
package com.dorrivex.NuanTalk.Widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dorrivex.NuanTalk.R;

public class LoadingDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.loading_dialog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView loadingImageView = (ImageView) getView().findViewById(
				R.id.mImageView);
		// This cast requires the mImageView drawable in loading_dialog to be an AnimationDrawable;
		// otherwise it throws ClassCastException.
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImageView
				.getDrawable();
		frameAnimation.start();
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());
		setStyle(DialogFragment.STYLE_NO_TITLE | DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Back presses and outside taps do not close it, so the caller must dismiss it.
		setCancelable(false);
	}
}
