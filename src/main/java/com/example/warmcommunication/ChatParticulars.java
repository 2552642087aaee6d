/*
 * Shows the chat settings page for one friend, whose id, chat account and name come from the
 * intent. It loads the friend's profile and two per-friend switches from the server:
 * do-not-disturb and phone authorisation. Each switch value is shown as the selected state of an
 * image view. Tapping a switch sends both values with one flipped, and the views change only after
 * the server accepts. The header opens the friend's profile once it has loaded, and the overflow
 * menu opens a report screen.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupUserInfo;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;

import org.json.JSONObject;

public class ChatParticulars extends BaseActivity implements View.OnClickListener {
	private LinearLayout enroll_back,personage_information_lout,home_menu;
	private int year;
	private int month;
	/**
	 * Passed to InformActivity as q_inform when the user reports from this screen.
	 */
	int q_inform=2;
	String hx_account ;
	String lxr_id; 
	private RelativeLayout head_layout;
	private ImageLoader mImageLoader;
	String me_id;
	private ImageView yh_head_icon,sex_iamge,exempt_disturb,phone_accredit;

	private TextView nickname_text,id_text;
	private GroupUserInfo groupUserInfo;
	String name;
	@Override
	public int getContentView() {
		return R.layout.chatparticulars;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		mImageLoader = new ImageLoader(this);
		// The current user's id, sent as the user's own side in the settings update and in the
		// report.
		me_id = AccountBean.getInstance().user_id;
		Intent intent = super.getIntent();
		lxr_id = intent.getStringExtra("id");//好友的id
		hx_account = intent.getStringExtra("hx_account");
		name = intent.getStringExtra("name");
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		initView();
		getFriendInfo();
	}

	private void getFriendInfo() {
		showLoadingDialog();
		// Until this succeeds, groupUserInfo stays null and tapping the profile row does nothing.
		HttpHelper.chatSet(lxr_id, new ObjectCallBack<GroupUserInfo>() {

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}

			@Override
			public void onSuccess(GroupUserInfo result) {
				hideLoadingDialog();
				// id and is_friend are set here because toFriendBean passes this record on to
				// PersonalData.
				result.id = lxr_id;
				result.is_friend = 1;
				groupUserInfo = result;
				String head = ApiUrl.HOST + "/"+result.head_portrait;
				mImageLoader.DisplayImage(head, yh_head_icon, false);
				nickname_text.setText(result.nick_name);
				// Any sex value other than the one tested, including an unexpected value, shows
				// the girl icon.
				if (result.sex.equals("男") ) {
					sex_iamge.setImageResource(R.mipmap.boy_icon);
				}else {
					sex_iamge.setImageResource(R.mipmap.girl_icon);
				}
				id_text.setText(result.sn);
				
				// The selected state of these two views is the only record of the current settings
				// that onClick reads.
				exempt_disturb.setSelected(result.isTrouble());
				phone_accredit.setSelected(result.isShowOauth());
			}
		});
	}
	

	/**
	 * 初始化view
	 */
	private void initView() {
		
		personage_information_lout = (LinearLayout) findViewById(R.id.personage_information_lout);
		personage_information_lout.setOnClickListener(this);

		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		
		exempt_disturb = (ImageView) findViewById(R.id.exempt_disturb);
		exempt_disturb.setOnClickListener(this);
		
		phone_accredit = (ImageView) findViewById(R.id.phone_accredit);
		phone_accredit.setOnClickListener(this);
		
		yh_head_icon = (ImageView) findViewById(R.id.mAvatarImageView);
		nickname_text = (TextView) findViewById(R.id.nickname_text);
		sex_iamge = (ImageView) findViewById(R.id.sex_iamge);
		id_text = (TextView) findViewById(R.id.id_text);
		
		home_menu = (LinearLayout) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.home_menu:
			
			popUpMyOverflow();
			break;
		case R.id.personage_information_lout:
			if (groupUserInfo == null) {// 好友信息未取到
				break;
			}
			Intent intent = new Intent(this, PersonalData.class);
			intent.putExtra("FriendBean", groupUserInfo.toFriendBean());
			startActivity(intent);
			break;
		case R.id.exempt_disturb:
			// Each toggle sends the full pair of values, flipping only the tapped one and keeping
			// the other as currently shown.
			updateAccredit(!exempt_disturb.isSelected(), phone_accredit.isSelected());
			break;
		case R.id.phone_accredit:
			updateAccredit(exempt_disturb.isSelected(), !phone_accredit.isSelected());
			break; 
		}
	}
	/**
	 * 更新免打扰和手机授权设置
	 */
	private void updateAccredit(final boolean isTrouble,final boolean isShowOauth) {
		// The secret is the MD5 of year-month, with month counted from 1 and fixed when the
		// activity was created. The two flags are sent as "1" or "0".
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		
		String is_trouble = isTrouble?"1":"0";
		String is_show_oauth = isShowOauth?"1":"0";
		
		ApiRequest.getAccredit(this, me_id, lxr_id, is_trouble,is_show_oauth, secret, new JsonHttpHandler(this){
			@Override
			public void onDo(JSONObject response) {
				super.onDo(response);
				// The views change only on success, so a failed call leaves the shown settings as
				// they were and shows the error toast.
				exempt_disturb.setSelected(isTrouble);
				phone_accredit.setSelected(isShowOauth);
			}
			@Override
			public void onFail(String msg) {
				super.onFail(msg);
				ToastHelper.showShort(msg);
			}
		});
	}


	@TargetApi(11)
	public void popUpMyOverflow() {
		// Places the popup from the top right: its top sits 60 pixels below the header's bottom
		// edge, and its right edge is 5 dp in from the screen edge.
		int yOffset =  head_layout.getTop()+head_layout.getHeight()+60;
		int xOffset = Dp2Px(this, 5f);
		// 设置点击menu以外其他地方以及返回键退出
		final View popView = getLayoutInflater().inflate(R.layout.pop_menu, null);
		final PopupWindow popWind = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWind.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popWind.setOutsideTouchable(true);
		// 启用动画效果
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);

		popWind.showAtLocation(head_layout, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
		LinearLayout report_yh_lout = (LinearLayout) popView.findViewById(R.id.report_yh_lout);
		report_yh_lout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWind.dismiss();

				Intent intent = new Intent(ChatParticulars.this, InformActivity.class);
				// The report screen gets the friend as from_id and the current user as id.
				intent.putExtra("from_id", lxr_id);
				intent.putExtra("id", me_id);
				intent.putExtra("q_inform", q_inform);
				startActivityForResult(intent, 1);
			}
		});

	}
	/**
	 * Rounds to the nearest pixel; for example, 5 dp at density 1.5 gives 5 × 1.5 + 0.5 = 8.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	



}
