/*
 * Splash screen. On setup it starts NotificationService and posts a delayed Handler message. When
 * the message arrives, onAnimationEnd checks the first-launch flag. On a first launch it inflates
 * the introduction pager from the ViewStub and clears the flag; otherwise it goes to
 * LoginActivity. In the pager the enter view shows only while settling on the last page, and
 * onIntoClick leads to login.
 */
package com.dorrivex.NuanTalk.Views.Startup;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.warmcommunication.NotificationService;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Base.IntroductionAdapter;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.R;

/**
 * Description :欢迎界面
 */
public class WelcomeActivity extends BaseActivity{


    /**
     * Wait in milliseconds before onAnimationEnd runs.
     */
    public static final int DELAY_MILLIS = 1500;


	//引导页的adapter
	private IntroductionAdapter adapter;
	//一加载页面时就显示的图片
    private ImageView mImageView;
	//引导页的ViewPager
	private ViewPager mViewPager;
	//引导页最后一页显示的进入按钮
	private TextView mIntoTextView;
	/**
	 * Index of the final intro page, taken from the adapter count. Example: 4 pages give 3.
	 */
	private int lastPosition;

	//用于加载引导页的ViewStub
	private ViewStub mIntroductionViewStub;

    @Override
    public int getContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
		//绑定控件
		mImageView = (ImageView)$(R.id.mImageView);
		mIntroductionViewStub = (ViewStub)$(R.id.mIntroductionViewStub);
        startService(new Intent(this, NotificationService.class));
        startAnimation();
    }


	/**
	 * 显示引导页
	 */
	public void showIntroductionView() {
		//隐藏mImageView
		mImageView.setVisibility(View.GONE);
		//加载引导页
		View introductionView = mIntroductionViewStub.inflate();
		// ViewStub.inflate replaces the stub and works only once. These lookups use the inflated
		// view, since the pager and enter view exist only after it.
		mIntoTextView = (TextView) introductionView.findViewById(R.id.mIntoTextView);
		mViewPager = (ViewPager) introductionView.findViewById(R.id.mViewPager);
		//设置引导页的Adapter
		adapter = new IntroductionAdapter(this);
		mViewPager.setAdapter(adapter);
		lastPosition = adapter.getCount() - 1;
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				// Example: settling onto the last page shows the enter view, and any other current
				// page hides it. Other scroll states on the last page leave the view unchanged.
				if (mViewPager.getCurrentItem() == lastPosition) {
					if (state == ViewPager.SCROLL_STATE_SETTLING) {
						mIntoTextView.setVisibility(View.VISIBLE);
					}
				}else{
					mIntoTextView.setVisibility(View.GONE);
				}
			}
		});
	}



	/**
	 * 进入登陆界面
	 */
	public void gotoLoginActivity(){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
		// Called after startActivity and finish, so the fade replaces the default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 延时后结束启动动画
	 */
	public void startAnimation() {
		//自定义消息传递通道
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//动画播放结束
				onAnimationEnd();
			}
		};
		// Message what is 0. The Handler is built without a Looper argument, so it uses the
		// current thread's looper and onAnimationEnd runs there after 1500 ms.
		handler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
	}

	/**
	 * 动画播放结束
	 */
	private void onAnimationEnd() {
		if (ContextHelper.isFirst()) {//第一次启动应用
			//显示引导页
			showIntroductionView();
			// The flag is cleared as soon as the intro shows, so the next launch goes straight to
			// login even if the user never pressed enter.
			ContextHelper.setFirst(false);//修改第一次启动应用标识
		} else {
			//直接进入登录页面
			gotoLoginActivity();
		}
	}
	
	public void onIntoClick(View view){
		gotoLoginActivity();
	}
}
