/*
 * Shows the about screen as a scrolling list of five fixed images, passing their drawable resource
 * ids to an ImageAdapter bound to the layout's list view.
 */
package com.example.warmcommunication;

import android.widget.ListView;

import com.dorrivex.NuanTalk.Adapter.ImageAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * 
 * 关于我们
 * 
 */
public class AboutActivity extends BaseActivity {

	private ListView mListView;
	@Override
	public int getContentView() {
		return R.layout.activity_about;
	}
	@Override
	protected void initContentView() {
		super.initContentView();
		
		mListView = $(R.id.mListView);
		
		// The order of the adds is the display order, with p1 at the top.
		ArrayList<Integer> imageRes = new ArrayList<Integer>();
		imageRes.add(R.mipmap.p1);
		imageRes.add(R.mipmap.p2);
		imageRes.add(R.mipmap.p3);
		imageRes.add(R.mipmap.p4);
		imageRes.add(R.mipmap.p5);
		mListView.setAdapter(new ImageAdapter(this, imageRes));
	}
	
}
