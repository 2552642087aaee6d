/*
 * Shows four privacy switches (friend-add verification, showing phone authorization, search by ID,
 * search by phone), each seeded from an intent extra holding "1" or "0". Each tap flips the
 * switch's icon, its boolean flag and its string in that order, then sends the new string to the
 * server. Every request carries a secret: the MD5 of a year-month string captured when the screen
 * opens. The four handlers only log the reply; failure and finish are left to JsonHttpHandler.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

/**
 * 隐私设置
 */

public class PrivacyActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout enroll_back;
	
	private ImageView add_verify;
	
	/**
	 * Boolean mirror of add_validate, true when adding me as a friend needs verification ("1");
	 * onClick reads it to decide which way to flip, so it must stay in step with the icon and the
	 * string.
	 */
	boolean flag=true;
	
	boolean phone_flag=true;
	boolean id_flag=true;
	boolean number_flag=true;
	/**
	 * These strings carry the "1"/"0" values exactly as sent to the server; initContentView
	 * replaces these initial values with intent extras.
	 */
	String add_validate="0";
	String is_show_oauth="0";
	String is_blacklist="0";
	String search_for_id="0";
	String search_for_phone="0";
	private ImageView phone_authorization;//手机授权
	
	private ImageView id_search;   //密友ID查找
	
	private ImageView phone_search;
	
	private String id;
	
	private int year;
	
	private int month;

	@Override
	public int getContentView() {
		return R.layout.activity_privacy;
	}
	
	@Override
	protected void initContentView() {
		super.initContentView();
		getSharedPreferences("login_text", Context.MODE_PRIVATE);
		id = AccountBean.getInstance().user_id;
		Log.i(TAG, "用户id=="+id);
		// Year and month are sampled once here, so every secret built later uses this month even
		// if the screen stays open across a month change.
		final Time t = new Time();
		t.setToNow(); 
        year = t.year;
        month = t.month;
		// Extras are read before initView because initView picks each starting icon and flag from
		// them.
		Intent intent = super.getIntent();
		add_validate=intent.getStringExtra("add_validate");
		is_show_oauth=intent.getStringExtra("is_show_oauth");
		is_blacklist=intent.getStringExtra("is_blacklist");
		search_for_id=intent.getStringExtra("search_for_id");
		search_for_phone=intent.getStringExtra("search_for_phone");
		initView();
	}
	private void initView(){
		enroll_back=(LinearLayout)findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		add_verify=(ImageView)findViewById(R.id.add_verify);
		add_verify.setOnClickListener(this);
		phone_authorization=(ImageView)findViewById(R.id.phone_authorization);
		phone_authorization.setOnClickListener(this);
		id_search=(ImageView)findViewById(R.id.id_search);
		id_search.setOnClickListener(this);
		phone_search=(ImageView)findViewById(R.id.phone_search);
		phone_search.setOnClickListener(this);
		//0：不需要验证，1：加我为好友时需要验证
		if(add_validate.equals("1")){
			flag=true;
			add_verify.setImageResource(R.mipmap.on);
		}else if(add_validate.equals("0")){
			flag=false;
			add_verify.setImageResource(R.mipmap.off);
		}
		
		if(is_show_oauth.equals("1")){
			phone_flag=true;
			phone_authorization.setImageResource(R.mipmap.on);
		}else if(is_show_oauth.equals("0")){
			phone_flag=false;
			phone_authorization.setImageResource(R.mipmap.off);
		}
		
		if(search_for_id.equals("1")){
			id_flag=true;
			id_search.setImageResource(R.mipmap.on);
		}else if(search_for_id.equals("0")){
			id_flag=false;
			id_search.setImageResource(R.mipmap.off);
		}
		
		if(search_for_phone.equals("1")){
			number_flag=true;
			phone_search.setImageResource(R.mipmap.on);
		}else if(search_for_phone.equals("0")){
			number_flag=false;
			phone_search.setImageResource(R.mipmap.off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		// The string is set before the update call because the request reads the field, not a
		// parameter; the icon flips before any reply arrives and onFail does not restore it.
		case R.id.add_verify:
			if(flag==false){
				add_verify.setImageResource(R.mipmap.on);
				add_validate="1";
				updateAddValidate();
				flag=true;
			}else{
				add_verify.setImageResource(R.mipmap.off);
				add_validate="0";
				updateAddValidate();
				flag=false;
			}
			break;
		case R.id.phone_authorization:
			if(phone_flag==false){
				phone_authorization.setImageResource(R.mipmap.on);
				phone_flag=true;
				is_show_oauth="1";
				updateShowOauth();
			}else{
				phone_authorization.setImageResource(R.mipmap.off);
				phone_flag=false;
				is_show_oauth="0";
				updateShowOauth();
			}
			break;
		case R.id.id_search:
			if(id_flag==false){
				id_search.setImageResource(R.mipmap.on);
				search_for_id="1";
				updateSearchForId();
				id_flag=true;
			}else{
				id_search.setImageResource(R.mipmap.off);
				search_for_id="0";
				updateSearchForId();
				id_flag=false;
			}
			break;	
		case R.id.phone_search:
			if(number_flag==false){
				phone_search.setImageResource(R.mipmap.on);
				search_for_phone="1";
				updateSearchForPhone();
				number_flag=true;
			}else{
				phone_search.setImageResource(R.mipmap.off);
				search_for_phone="0";
				updateSearchForPhone();
				number_flag=false;
			}
			break;	
		default:
			break;
		}
	}
	
	private void updateAddValidate() {
		// Time.month counts from 0, hence the +1: month 0 gives a string ending "-1" and month 11
		// ends "-12", with no zero padding; its MD5 is sent as the secret.
		String yearMonth = "" +year + "-"+(month+1);
		String secret=MD5Util.ToMD5(yearMonth);
		Log.i(TAG,"数据=="+id+"=="+add_validate);
		ApiRequest.getAmendInformation(this, id,add_validate,secret,new UpdateAddValidateHandler(this));
	}
	
	/**
	 * Inner class so onDo can reach PrivacyActivity.this.TAG; it only logs the reply, and onFail
	 * and onFinish just defer to JsonHttpHandler.
	 */
	class UpdateAddValidateHandler extends JsonHttpHandler {

		public UpdateAddValidateHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(PrivacyActivity.this.TAG, "response" +response);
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
	 * Same secret recipe as updateAddValidate, but it sends is_show_oauth through
	 * getAmendInformation2.
	 */
	private void updateShowOauth() {
		String yearMonth = "" +year + "-"+(month+1);
		String secret=MD5Util.ToMD5(yearMonth);
		Log.i(TAG,"数据=="+id+"=="+is_show_oauth);
		ApiRequest.getAmendInformation2(this, id,is_show_oauth,secret,new UpdateShowOauthHandler(this));
	}
	
	class UpdateShowOauthHandler extends JsonHttpHandler {

		public UpdateShowOauthHandler(Context context) {
			super(context);
		}
		
		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(PrivacyActivity.this.TAG, "response" +response);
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
	 * Same recipe, sending search_for_id through getAmendInformation3.
	 */
	private void updateSearchForId() {
		String yearMonth = "" +year + "-"+(month+1);
		String secret=MD5Util.ToMD5(yearMonth);
		Log.i(TAG,"数据=="+id+"=="+search_for_id);
		ApiRequest.getAmendInformation3(this, id,search_for_id,secret,new UpdateSearchForIdHandler(this));
	}
	
	class UpdateSearchForIdHandler extends JsonHttpHandler {
		
		public UpdateSearchForIdHandler(Context context) {
			super(context);
		}
		
		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(PrivacyActivity.this.TAG, "response" +response);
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
	 * Same recipe, sending search_for_phone through getAmendInformation4.
	 */
	private void updateSearchForPhone() {
		String yearMonth = "" +year + "-"+(month+1);
		String secret=MD5Util.ToMD5(yearMonth);
		Log.i(TAG,"数据=="+id+"=="+search_for_phone);
		ApiRequest.getAmendInformation4(this, id,search_for_phone,secret,new UpdateSearchForPhoneHandler(this));
	}
	
	class UpdateSearchForPhoneHandler extends JsonHttpHandler {
		
		public UpdateSearchForPhoneHandler(Context context) {
			super(context);
		}
		
		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(PrivacyActivity.this.TAG, "response" +response);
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
