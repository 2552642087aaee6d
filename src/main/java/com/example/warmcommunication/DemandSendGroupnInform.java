/*
 * Lets the user write a notice for an activity and post it to a group. On every resume it fetches
 * the group's info, signed with an MD5 of the current year-month, and GetGroupInfoHandler fills
 * the avatar, name and number header from the reply. A text watcher enables the send button only
 * while the content field has text. send_inform checks the lengths, disables the button and calls
 * getSendInform, which posts title, content, the is_active flag from feedback and the ids.
 * GetSendInformHandler closes the screen when the post succeeds.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.SendInformCompile;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

/**
 * 活动界面发起通知
 *
 */
public class DemandSendGroupnInform extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private static final String TAG = DemandSendGroupnInform.class.getSimpleName();
	
	
	//返回
	private LinearLayout enroll_back;
	//跳过
	private LinearLayout skip_group_lout;
	//小组头像
	private ImageView group_head_icon;
	//小组名称
	private TextView nickname_text;
	// 小组编号
	private TextView sn_text;
	// 标题
	private EditText send_title_text;
	//内容
	private EditText send_conten_text;
	//反馈按钮
	private ImageView feedback_img;
	//发布通知
	private Button send_inform_ben;
	/**
	 * flag and is_active always change together in feedback(): flag true pairs with "1" and false
	 * with "0", and is_active is the value posted with the notice.
	 */
	boolean flag = false;
	String is_active = "0";
	//标题 
	String send_title;
	// 内容
	String send_content;
	// 用户id
	private String id;
	// 活动id
	private String ids;
	/**
	 * Used only inside the group name label, between the parentheses before exist_num; name "A",
	 * item "3" and exist_num "10" show as "A(3/10)".
	 */
	private String item;
	//小组id
	private String group_id;
	// 图片下载
	private ImageLoader mImageLoader;
	//日期
	private int year, month;
	@Override
	public int getContentView() {
		return R.layout.demandsendgroupninform;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		mImageLoader = new ImageLoader(this);
		Intent intent = super.getIntent();
		id = intent.getStringExtra("id");
		ids = intent.getStringExtra("ids");
		item=intent.getStringExtra("item");
		group_id =intent.getStringExtra("group_id");
		// Year and month are captured once here, so every signature this screen builds uses the
		// month the screen was opened in.
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		getImageLoader();
		initView();
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	private void initView() {
		//返回
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		//跳过
		skip_group_lout = (LinearLayout) findViewById(R.id.skip_group_lout);
		skip_group_lout.setOnClickListener(this);
		//小组头像
		group_head_icon = (ImageView) findViewById(R.id.group_head_icon);
		//小组名
		nickname_text = (TextView) findViewById(R.id.nickname_text);
		//小组编号
		sn_text = (TextView) findViewById(R.id.sn_text);
		//标题
		send_title_text = (EditText) findViewById(R.id.send_title_text);
		//内容
		send_conten_text = (EditText) findViewById(R.id.send_conten_text);
		//反馈
		feedback_img = (ImageView) findViewById(R.id.feedback_img);
		//发布
		send_inform_ben = (Button) findViewById(R.id.send_inform_ben);
		//发布按钮禁用
		send_inform_ben.setEnabled(false);
		//内容监听
		send_conten_text.addTextChangedListener(this);
	}

	/**
	 * Runs on every resume, so the group header is requested again each time the user comes back
	 * to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getGroupInfo ();
	}
/**
 * 获取小组信息
 */
	private void getGroupInfo() {
		// Time.month is zero-based (0–11), hence the +1; month 0 gives "<year>-1", and the MD5 of
		// that string is sent as the signature.
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		ApiRequest.getGroupInform(this, group_id,secret,
				new GetGroupInfoHandler(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//放弃当前编辑
		case R.id.enroll_back:
			// Only a confirmed dialog closes the screen; cancelling leaves the edited text in
			// place.
			PromptDialogFragment.show(getSupportFragmentManager(), "是否放弃当前编辑通知?",
					new OnPromptDialogListener() {

						@Override
						public boolean onDialogClick(boolean confirm) {
							if (confirm) {
								finish();
							}
							return true;
						}
					});
			break;
		//跳过
		case R.id.skip_group_lout:
			// Closes immediately, with no confirmation and no request.
			finish();
			break;
		}
	}
/**
 * 发布小组活动通知接口
 *
 */
	class GetSendInformHandler extends JsonHttpHandler {

		public GetSendInformHandler(Context ctx) {
			super(ctx);
		}

		/**
		 * On success the loading dialog from getSendInform is hidden and the screen closes, so the
		 * disabled send button is never seen again.
		 */
		@Override
		public void onDo(String response) {
			super.onDo(response);
			hideLoadingDialog();
			Log.i(TAG, "response" + response);
			finish();  
		}

		@Override
		public void onFail(String msg) {
			// Only the loading dialog is hidden here; the screen stays open with the typed title
			// and content.
			super.onFail(msg);
			//加载提示
			hideLoadingDialog();

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	} 
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole field rather than the changed span; whitespace-only text still enables
		// the button, but send_inform trims and rejects it.
		String content = send_conten_text.getText().toString();
		send_inform_ben.setEnabled(!TextUtils.isEmpty(content));
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	

	/**
	 * Parses the group info reply with Gson into the sendInformCompile field, then builds the
	 * avatar URL from ApiUrl.HOST and head_portrait and fills the header views.
	 */
	class GetGroupInfoHandler extends JsonHttpHandler {

		public GetGroupInfoHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(TAG, "response" + response);
			Gson gson = new Gson();
			sendInformCompile = gson.fromJson(response, SendInformCompile.class);
			//下载图片
			String head = ApiUrl.HOST + "/" + sendInformCompile.head_portrait; 
			mImageLoader.DisplayImage(head, group_head_icon, false);
			//小组名称
			nickname_text.setText(sendInformCompile.name+"("+item+"/"+sendInformCompile.exist_num+")");
			//小组编号
			sn_text.setText(sendInformCompile.sn);
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
	/**
	 * Stays null until the first GetGroupInfoHandler reply arrives.
	 */
	public SendInformCompile sendInformCompile;
	/**
	 * 反馈问题
	 * @param view
	 */
	public void feedback(View view) {
		// Each call flips the icon and is_active, so two taps return to the starting state of "0".
		if(flag){
			feedback_img.setImageResource(R.mipmap.tb1);
			is_active="0";
			flag = false;
		}else{
			feedback_img.setImageResource(R.mipmap.yao_feedback);
			is_active="1";
			flag = true;
		}
		
	}
	/**
	 * 发布小组通知
	 * @param view
	 */
	public void send_inform(View view) {
		//标题
		send_title = send_title_text.getText().toString().trim();
		//内容
		send_content=send_conten_text.getText().toString().trim();
		// The checks run on trimmed text in this order: empty content first, then a title over 16
		// characters, then content over 300. An empty title is accepted. A 17-character title is
		// rejected even when the content is valid.
		if(send_content.equals("")){
			Toast.makeText(getApplicationContext(), "发送通知的内容不能为空!",
					Toast.LENGTH_LONG).show();
		}else if (send_title.length()>16) {
			ToastHelper.showShort("标题不能超过16个字符");
		}else if(send_content.length()>300){
			ToastHelper.showShort("内容不能超过300个字符");
		}else{
			// Disabling the button before the request stops a second tap from posting the same
			// notice while the first is in flight.
			send_inform_ben.setEnabled(false);
			getSendInform();
		}
	}
	
	 public AlertDialog dlg;
 	public Window window;
 	/**
 	 *发布信息
 	 */
 	private void getSendInform() {
		// This dialog is hidden by GetSendInformHandler in both onDo and onFail.
		showLoadingDialog();
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		Log.i(TAG, "状态=="+is_active);
		// Arguments follow ApiRequest.getSend's order: group, user, title, content, flag, activity
		// ids, signature.
		ApiRequest.getSend(this, group_id,id, send_title, send_content, is_active,
				ids,secret, new GetSendInformHandler(this));
	}
}
