/*
 * Shows the details of one system notice. It reads the saved user id from the "login_text"
 * preferences and the notice id from the launching intent, then requests the notice with a key
 * built from the current year and month. On success, `GetMessageDetailsHandler` parses the JSON
 * and writes the title, time and content into three text views, so `initView` has to run before
 * the request.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.TextView;

import com.example.warmcommunication.chatuidemo.activity.BaseActivity;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.SystemInformationParticulars;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.R;

public class SystemInformMessageParticulars extends BaseActivity{
	private final static String TAG = "SystemInformMessageParticulars";
	private TextView nickname_text;
	private TextView time;
	private TextView content_text;
	/**
	 * Holds the parsed response; it is only set once a request succeeds.
	 */
	SystemInformationParticulars syspar;
	String id;
	String news_id;

	/**
	 * 当前年份
	 */
	private int year;
	/**
	 * 当前月份
	 */
	private int month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.systeminformmessageparticulars);

		SharedPreferences mPreferences=this.getSharedPreferences("login_text", Context.MODE_PRIVATE);
		// Falls back to an empty string when no login has been stored.
		id=mPreferences.getString("id","");

		Intent intent=super.getIntent();
		news_id=intent.getStringExtra("news_id");

		//获取当前时间
		Time t=new Time();
		t.setToNow();
		year=t.year;
		// `Time.month` counts from zero, which is why `getMessageDetails` adds one.
		month=t.month;



		// The views are bound before the request starts because the handler writes into them.
		initView();
		getMessageDetails();
	}

	private void initView()
	{
		nickname_text=(TextView)findViewById(R.id.nickname_text);
		time=(TextView)findViewById(R.id.time);
		content_text=(TextView)findViewById(R.id.content_text);
	}

	private void getMessageDetails()
	{
		// The month is not zero-padded: for the third month `t.month` is 2 and the string ends in
		// "-3".
		String time=year+"-"+(month+1);
		String secret=MD5Util.ToMD5(time);
		ApiRequest.getSystemInformMessageParticulars(this, news_id,id, secret, new GetMessageDetailsHandler(this));

	}


	class GetMessageDetailsHandler extends JsonHttpHandler {

		public GetMessageDetailsHandler(Context context) {

			super(context);
		}

		@Override
		public void onDo(String str) {
			super.onDo(str);

			Gson gson = new Gson();
			syspar=gson.fromJson(str,SystemInformationParticulars.class);
			// The notice title goes into the view named for a nickname.
			nickname_text.setText(syspar.title);
			time.setText(syspar.create_time);
			content_text.setText(syspar.content);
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


}
