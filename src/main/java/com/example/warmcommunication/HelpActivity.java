/*
 * Shows the help screen: a list whose header is the help introduction text, followed by seven
 * fixed images in order.
 */
package com.example.warmcommunication;

import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Adapter.ImageAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * 帮助说明界面
 */
public class HelpActivity extends BaseActivity {

	private ListView mListView;

	@Override
	public int getContentView() {
		return R.layout.activity_help;
	}

	@Override
	protected void initContentView() {
		super.initContentView();

		// The header view is built in code with a fixed colour and size. It is added before
		// setAdapter so that it sits above the images.
		TextView headTextView = new TextView(this);
		int color = getResources().getColor(R.color.font_color_black);
		headTextView.setTextColor(color);
		headTextView.setTextSize(16f);
		headTextView.setText(R.string.help_introduce);

		ArrayList<Integer> imageRes = new ArrayList<Integer>();
		imageRes.add(R.mipmap.a1);
		imageRes.add(R.mipmap.a2);
		imageRes.add(R.mipmap.a3);
		imageRes.add(R.mipmap.a4);
		imageRes.add(R.mipmap.a5);
		imageRes.add(R.mipmap.a6);
		imageRes.add(R.mipmap.a7);
		mListView = $(R.id.mListView);
		mListView.addHeaderView(headTextView);
		// ImageAdapter receives the resource ids in the order they were added, so the list shows
		// images a1 to a7 in that order.
		mListView.setAdapter(new ImageAdapter(this, imageRes));

	}
}
