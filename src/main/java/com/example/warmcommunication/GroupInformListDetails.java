/*
 * Loads one group notice by the notice id and user id from the launching intent and shows it. The
 * user can answer the notice, set its importance, or open a schedule screen for it. Each request
 * is signed with an MD5 of the current year and month, and each response handler hides the loading
 * dialog. The parsed notice is kept in gild, which every click path reads, so clicks are ignored
 * until the first load succeeds. After a feedback or importance request succeeds, the handler
 * calls onResume, which rebinds the views and fetches the notice again so the icons show the
 * server's state.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupInformListDetailsModel;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;

/**
 * 群通知详情
 */
public class GroupInformListDetails extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "GroupInformListDetails";
	private ImageView group_head_icon;//群头像
	private TextView nickname_text;//群通知名称
	private TextView sn_text;//群号
	private EditText send_title_text;//标题
	private ImageView group_inform_yh_head;//群主头像
	private EditText send_conten_text;//群主内容
	private ImageLoader mImageLoader;
	/**
	 * Captured once in initContentView. Time.month is zero-based, and the request signing adds
	 * one.
	 */
	private int year,month;
	private ImageView feedback_img,group_inform_task;
	public AlertDialog dlg;
	public Window window;
	/**
	 * is_feedback is the value getExtractTask sends: each load sets it to 0 or 1, and the feedback
	 * dialog sets 2 or 3. importance_id is the last level picked in the popup.
	 */
	String id,is_feedback,user_id,importance_id = "0";
	boolean flag = true;
	/**
	 * Sent as the last field by setTaskImportance. It starts at 1, the feedback dialog sets it to
	 * 2 or 3, and the popup sets 0 for non-task notices.
	 */
	String type = "1";
	/**
	 * Notice from the last successful detail load; null until then.
	 */
	GroupInformListDetailsModel gild;
	/**
	 * Passed unchanged as the q_inform extra when GroupNoticeTaskActivity is opened.
	 */
	int q_inform = 2;

	@Override
	public int getContentView() 
	{
		return R.layout.groupinformlistdetails;
	}

	@Override
	protected void initContentView()
	{
		super.initContentView();
		mImageLoader = new ImageLoader(this);
		//接收传过来的值
		Intent intent = super.getIntent();
		user_id = intent.getStringExtra("user_id");
		id = intent.getStringExtra("id");
		//获取当前年月
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		getImageLoader();
		initView();	
		getInformDetails();
	}
	
	/**
	 * Returns the loader created in initContentView; it is null before that runs.
	 */
	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}
	
	private void initView()
	{
		group_head_icon = (ImageView) findViewById(R.id.group_head_icon);
		nickname_text = (TextView) findViewById(R.id.nickname_text);
		sn_text = (TextView) findViewById(R.id.sn_text);
		send_title_text = (EditText) findViewById(R.id.send_title_text);
		group_inform_yh_head = (ImageView) findViewById(R.id.group_inform_yh_head);
		send_conten_text = (EditText) findViewById(R.id.send_conten_text);
		feedback_img = (ImageView) findViewById(R.id.feedback_img);
		feedback_img.setOnClickListener(this);
		group_inform_task = (ImageView) findViewById(R.id.group_inform_task);//第一次是0   当设置图片之后为有重要程度的图片
		group_inform_task.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Finds the views again and rebinds both click listeners before fetching, so calling
		// onResume after an update refreshes the whole screen.
		initView();	
		getInformDetails();
	}
	
	@Override
	public void onClick(View v)
	{
		// gild is filled only by a successful detail load; until then both buttons do nothing.
		if (gild == null)
		{
			return;
		}
		switch (v.getId()) 
		{	
		case R.id.feedback_img://反馈
			sureTask();
			break;
		case R.id.group_inform_task://重要程序
			popUpMyOverflow();
			break;	
		default:
			break;
		}
	}

	/**
	 * 判断是够是反馈情况
	 */
	private void sureTask() 
	{
		// Only task notices (is_active 1) get a dialog; for any other value the tap has no effect.
		if (gild.is_active.equals("1")) 
		{
			if (gild.is_feedback.equals("1")) 
			{
				// The dialog is shown first and its window content is then replaced with
				// dialog_notice. The views below are looked up on that window, so the lookups must
				// follow setContentView.
				dlg = new AlertDialog.Builder(this,R.style.loading_dialog).create();
				dlg.setCancelable(true);
				dlg.setView(new EditText(this));
				dlg.show();
				window = dlg.getWindow();
				window.setContentView(R.layout.dialog_notice);
				TextView out = (TextView)window.findViewById(R.id.out);
				out.setText("提示");
				TextView message_text = (TextView)window.findViewById(R.id.original_password);
				message_text.setText("是否确认履行该约定？");
				TextView cancel_text = (TextView)window.findViewById(R.id.cancel_text);
				// Cancel only closes the dialog; no request is sent.
				cancel_text.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						dlg.dismiss();
					}
				});
				TextView affirm_text = (TextView)window.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						// Confirming sends feedback value 2 with type 2, and the success handler
						// then reloads the notice.
						is_feedback = "2";
						type = "2";
						getExtractTask();
						flag = false;
						dlg.dismiss();
					}
				});
			} 
			else if (gild.is_feedback.equals("2"))
			{
				dlg = new AlertDialog.Builder(this,R.style.loading_dialog).create();
				dlg.setCancelable(true);
				dlg.setView(new EditText(this));
				dlg.show();
				window = dlg.getWindow();
				window.setContentView(R.layout.dialog_notice);
				TextView out = (TextView)window.findViewById(R.id.out);
				out.setText("提示");
				TextView message_text = (TextView)window.findViewById(R.id.original_password);
				message_text.setText("是否遗憾中止该约定？");
				TextView cancel_text = (TextView)window.findViewById(R.id.cancel_text);
				cancel_text.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						dlg.dismiss();
					}
				});
				TextView affirm_text = (TextView)window.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						// Aborting the agreement sends feedback value 3 with type 3.
						is_feedback = "3";
						type = "3";
						getExtractTask();
						flag = true;
						dlg.dismiss();
					}
				});
			} 
			else 
			{
				// Any other feedback state, such as 3, gets the same prompt and sends the same
				// values as state 1.
				dlg = new AlertDialog.Builder(this,R.style.loading_dialog).create();
				dlg.setCancelable(true);
				dlg.setView(new EditText(this));
				dlg.show();
				window = dlg.getWindow();
				window.setContentView(R.layout.dialog_notice);
				TextView out = (TextView)window.findViewById(R.id.out);
				out.setText("提示");
				TextView message_text = (TextView)window.findViewById(R.id.original_password);
				message_text.setText("是否确认履行该约定？");
				TextView cancel_text = (TextView)window.findViewById(R.id.cancel_text);
				cancel_text.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v)
					{
						dlg.dismiss();
					}
				});
				TextView affirm_text = (TextView)window.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						is_feedback = "2";
						type = "2";
						getExtractTask();
						flag = false;
						dlg.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * 获取群通知详情
	 */
	private void getInformDetails() 
	{
		// The secret is the MD5 of year, dash, month, with the month one-based and not
		// zero-padded; a zero-based month of 2 gives a string ending in -3. The other requests
		// build it the same way.
		String time = year +"-"+(month+1) ;
		String secret = MD5Util.ToMD5(time);
		showLoadingDialog();
		ApiRequest.getInformParticulars(this, id, user_id, secret, new GetInformDetailsHandler(this));
	}
	
	class GetInformDetailsHandler extends JsonHttpHandler
	{

		public GetInformDetailsHandler(Context context) 
		{
			super(context);
		}

		@Override
		public void onDo(String response)
		{
			super.onDo(response);
			hideLoadingDialog();
			Log.e(TAG, "GroupInformListDetails" + response);
			Gson gson = new Gson();
			// The response JSON maps straight onto GroupInformListDetailsModel, and the view
			// updates below read its fields directly.
			gild = gson.fromJson(response, GroupInformListDetailsModel.class);
			Log.i(TAG, "gild==" + gild);
			// Image paths in the response are joined to the API host with a slash.
			String group_head_image = ApiUrl.HOST + "/" + gild.group_head_portrait;
			mImageLoader.DisplayImage(group_head_image, group_head_icon, false);
			nickname_text.setText(gild.name);
			sn_text.setText(gild.sn);
			send_title_text.setText(gild.title);
			String head_image = ApiUrl.HOST + "/" + gild.user_head_portrait;
			mImageLoader.DisplayImage(head_image, group_inform_yh_head, false);
			send_conten_text.setText(gild.content);
			// Non-task notices hide the feedback button and set feedback to 0. Task notices start
			// from 1 and pick the button icon from gild.is_feedback.
			if (gild.is_active.equals("0")) //0：不是任务
			{
				feedback_img.setVisibility(View.GONE);
				is_feedback = "0";
			} 
			else 
			{
				feedback_img.setVisibility(View.VISIBLE);
				is_feedback = "1";//未确认
				if (gild.is_feedback.equals("1"))
				{
					feedback_img.setImageResource(R.mipmap.tb1);//履行约定
				} 
				else if (gild.is_feedback.equals("2"))
				{
					feedback_img.setImageResource(R.mipmap.group_inform_fankui);//遗憾中止
				} 
				else if (gild.is_feedback.equals("3"))
				{
					feedback_img.setImageResource(R.mipmap.fankui_hong);//反馈红色
				}
			}
			// Only codes 0 to 4 change the importance icon; any other code leaves the current
			// image in place.
			if (gild.importance_id.equals("0")) 
			{
				// 重要程度	-0；未设置、1-重要、2-紧急、3-二维、4-先生、5-好友
				group_inform_task.setImageResource(R.mipmap.group_inform_set);//设置提醒
			} 
			else if (gild.importance_id.equals("1")) 
			{
				group_inform_task.setImageResource(R.mipmap.tu2);//重要
			}
			else if (gild.importance_id.equals("2")) 
			{
				group_inform_task.setImageResource(R.mipmap.tu3);//紧急
			}
			else if (gild.importance_id.equals("3")) 
			{
				group_inform_task.setImageResource(R.mipmap.tu4);//二维
			}
			else if (gild.importance_id.equals("4")) 
			{
				group_inform_task.setImageResource(R.mipmap.tu5);//先生
			}
			
		}

		@Override
		public void onFail(String e) 
		{
			super.onFail(e);
			// On failure only the loading dialog is hidden, and the screen keeps its previous
			// contents.
			hideLoadingDialog();
		}

		@Override
		public void onFinish() 
		{
			super.onFinish();
		}
	}
	
	/**
	 * 弹出重要程度窗口(开始)
	 */
	@TargetApi(11) public void popUpMyOverflow()
	{	
			// The popup is placed 60 px below the bottom of the importance icon and 5 dp in from
			// the left.
			int yPos = (group_inform_task.getTop() + group_inform_task.getHeight() + 60);
			int xPos = Dp2Px(this, 5);
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			View view = mLayoutInflater.inflate(R.layout.chatpopupwindow, null);
			final PopupWindow popWind = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ,true);//宽高随内容而定
			// A background drawable, even one with no bitmap, works with setOutsideTouchable so
			// touches outside close the popup.
			popWind.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null)); 
			popWind.setOutsideTouchable(true);
			popWind.setAnimationStyle(android.R.style.Animation_Dialog);
			//靠左显示，按偏移量定位
			popWind.showAtLocation(group_inform_task , Gravity.LEFT, xPos, yPos);
			//给里面的子layout，设置监听事宜
			LinearLayout inform_layout = (LinearLayout) view.findViewById(R.id.inform_layout);
			inform_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					popWind.dismiss();
					// The icon shows the pick at once. A successful request then reloads the
					// notice and redraws the icon from the server's value.
					group_inform_task.setImageResource(R.mipmap.tu2);
					// For a non-task notice, type is forced to 0. For a task, the type left by the
					// last feedback confirm, or the initial 1, is sent.
					if (gild.is_active.equals("0"))
					{
						importance_id = "1";
						type = "0";
						setTaskImportance(importance_id);//重要
					} 
					else
					{
						importance_id = "1";//重要
						setTaskImportance(importance_id);//重要
					}
				}
			});
			LinearLayout onte_layout = (LinearLayout) view.findViewById(R.id.onte_layout);
			onte_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					popWind.dismiss();
					group_inform_task.setImageResource(R.mipmap.tu3);
					if (gild.is_active.equals("0")) 
					{
						importance_id = "2";
						type = "0";
						setTaskImportance(importance_id);
					} 
					else 
					{
						importance_id = "2";//紧急
						setTaskImportance(importance_id);
					}
				}
			});
			LinearLayout chat_layout = (LinearLayout) view.findViewById(R.id.chat_layout);
			chat_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					popWind.dismiss();
					group_inform_task.setImageResource(R.mipmap.tu4);
					if (gild.is_active.equals("0")) 
					{
						importance_id = "3";
						type = "0";
						setTaskImportance(importance_id);
					} 
					else 
					{
						importance_id = "3";//二维
						setTaskImportance(importance_id);
					}
				}
			});
			LinearLayout friend_layout = (LinearLayout) view.findViewById(R.id.friend_layout);
			friend_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					popWind.dismiss();
					group_inform_task.setImageResource(R.mipmap.tu5);
					if (gild.is_active.equals("0")) 
					{
						importance_id = "4";
						type = "0";
						setTaskImportance(importance_id);
					} 
					else
					{
						importance_id = "4";//先生
						setTaskImportance(importance_id);
					}
				}
			});
			LinearLayout schedule_layout = (LinearLayout) view.findViewById(R.id.schedule_layout);
			schedule_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					popWind.dismiss();
					// No request is sent here. The click only resets type to 0 and passes the
					// notice id as groupId.
					type = "0";
					Intent intent = new Intent(GroupInformListDetails.this, GroupNoticeTaskActivity.class);
					intent.putExtra("groupId", id);
					intent.putExtra("q_inform", q_inform);
					startActivity(intent);
				}
			});
	}
	public int Dp2Px(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * 点击是否完成履行约定（或遗憾中止）
	 */
	private void getExtractTask() 
	{
		showLoadingDialog();
		String time = year +"-"+(month+1) ;
		String secret = MD5Util.ToMD5(time);
		Log.i(TAG, "群通知id==" + id + "用户id==" + user_id + "提取通知作为任务的任务id==" + gild.notice_task_id + "是否反馈==" + is_feedback);
		// Sends gild.id rather than the intent's id, along with the notice's task id and the
		// feedback value chosen in the dialog.
		ApiRequest.getExtractTask_addition(this, gild.id, user_id, gild.notice_task_id, is_feedback, secret, new GetExtractTaskHandler(this));
	}
	
	class GetExtractTaskHandler extends JsonHttpHandler
	{

		public GetExtractTaskHandler(Context context) 
		{
			super(context);
		}

		@Override
		public void onDo(String response) 
		{
			super.onDo(response);
			Log.e(TAG, "response" + response);
			hideLoadingDialog();
			// The response body is only logged. Calling onResume reloads the notice so the
			// feedback icon matches the server.
			GroupInformListDetails.this.onResume();
		}

		@Override
		public void onFail(String e) 
		{
			super.onFail(e);
			hideLoadingDialog();
		}

		@Override
		public void onFinish() 
		{
			super.onFinish();
		}
		
	}
	
	/**
	 * 群通知转变为任务
	 * @param importance_id  重要程度	0、未设置1、重要2、紧急3、二维4、先生5、好友
	 */
	private void setTaskImportance(String importance_id) 
	{
		String time = year +"-"+(month+1) ;
		String secret = MD5Util.ToMD5(time);
		showLoadingDialog();
		Log.e(TAG, "群通知id==" + id + "用户id==" + user_id + "提取通知作为任务的任务id==" + gild.notice_task_id + "重要程度==" + importance_id + "发送者任务id==" + gild.sender_id + "标题==" + gild.title + "任务内容==" + gild.content + "关联反馈==" + type);
		// Sends the chosen importance together with the notice's sender, title and content and the
		// current type.
		ApiRequest.getExtractTask_addition2(this, gild.id, user_id, gild.notice_task_id, importance_id, gild.sender_id, gild.title, gild.content, type, secret, new SetTaskImportanceHandler(this));
	}
	
	class SetTaskImportanceHandler extends JsonHttpHandler
	{

		public SetTaskImportanceHandler(Context context)
		{
			super(context);
		}

		@Override
		public void onDo(String response) 
		{
			super.onDo(response);
			Log.e(TAG, "response" + response);
			hideLoadingDialog();
			// Same reload as after feedback, so the importance icon is redrawn from the server's
			// stored value.
			GroupInformListDetails.this.onResume();
		}

		@Override
		public void onFail(String e) 
		{
			super.onFail(e);
			hideLoadingDialog();
		}
		
	}

}
