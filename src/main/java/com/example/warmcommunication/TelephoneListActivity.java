/*
 * Shows the signed-in user's phone list and lets the user open, add or delete entries. Every
 * resume clears tele_list and starts an asynchronous fetch. GetTelephoneListHandler parses the
 * JSON reply into tele_list and attaches the adapter. Deleting goes through the adapter's callback
 * to onDeletePhoneList, and a successful delete re-runs the resume path to reload the list. Both
 * requests send an MD5 of a year-month string built from the time captured at startup.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.adapter.TelephoneListAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.TelephoneListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Contacts.PhoneList.AddPhoneListActivity;
import com.dorrivex.NuanTalk.Views.Contacts.PhoneList.EditPhoneListActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TelephoneListActivity extends BaseActivity implements
		TelephoneListAdapter.OnDeletePhoneListListener {
	ListView phone_list;
	private int year;
	private int month;
	TelephoneListAdapter telephoneListAdapter;
	/**
	 * Backing list given to the adapter; it is filled in place, so the adapter and the click
	 * handler always see the same rows.
	 */
	List<TelephoneListModel> tele_list = new ArrayList<TelephoneListModel>();
	/**
	 * Last parsed server reply; its rows are copied into tele_list.
	 */
	List<TelephoneListModel> tele;
	String me_id;
	private TextView notice_text;
	@Override
	public int getContentView() {
		return R.layout.activity_telephonelist;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		me_id = AccountBean.getInstance().user_id;
		// year and month are read once here, so every later request in this activity's life uses
		// this month.
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		year = t.year;
		month = t.month;
		initView();

	}

	private void initView() {
		notice_text =(TextView) findViewById(R.id.notice_text);
		phone_list = (ListView) findViewById(R.id.phone_list);
		telephoneListAdapter = new TelephoneListAdapter(this, tele_list,
				this);
		
		phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes tele_list, the list handed to the adapter, so the id and
				// name sent belong to the tapped row.
				TelephoneListModel telephoneListModel =tele_list.get(position);
				Intent intent =new Intent(TelephoneListActivity.this,EditPhoneListActivity.class);
				intent.putExtra("id", telephoneListModel.id);
				intent.putExtra("name",telephoneListModel. name);
				startActivity(intent);
				
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is emptied before the fetch so rows are not duplicated on each return to this
		// screen. The fetch is asynchronous, so the notify below only shows the emptied list until
		// the handler adds the reply.
		tele_list.clear();
		getTelephoneList();
		telephoneListAdapter.notifyDataSetChanged();
	}

	public void onAddClick(View view) {
		Intent intent = new Intent(TelephoneListActivity.this,
				AddPhoneListActivity.class);
		startActivity(intent);

	}

	@Override
	public void onDeletePhoneList(String id) {
		// Time.month is zero-based, so month 11 gives "<year>-12"; the hashed string must match
		// the one built in getTelephoneList.
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		showLoadingDialog();
		String user_id = AccountBean.getInstance().user_id;
		ApiRequest.deletePhoneList(this, user_id, id, secret,
				new DeletePhoneListHandler(this));

	}
	private void getTelephoneList() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		showLoadingDialog();
		ApiRequest.getTelephoneList(this, me_id, secret,
				new GetTelephoneListHandler(this));

	}

	/**
	 * Runs when the list request returns; it closes the loading dialog the request opened on both
	 * success and failure.
	 */
	class GetTelephoneListHandler extends JsonHttpHandler {

		public GetTelephoneListHandler(Context context) {
			super(context);

		}

		@Override
		public void onDo(String result) {
			super.onDo(result);

			hideLoadingDialog();
			Log.i(TAG, "response" + result);
			Gson gson = new Gson();
			Type type = new TypeToken<List<TelephoneListModel>>() {
			}.getType();
			// The TypeToken keeps the generic element type, so Gson builds TelephoneListModel
			// objects instead of generic maps.
			tele = gson.fromJson(result, type);
			tele_list.addAll(tele);
			Log.i(TAG, "tele_list==" + tele_list);
			// The notice view is shown only when the server returned no rows.
			if (tele_list.isEmpty()) {
				notice_text.setVisibility(View.VISIBLE);
			} else {
				notice_text.setVisibility(View.GONE);
			}
			phone_list.setAdapter(telephoneListAdapter);
		}

		@Override
		public void onFail(String msg) {
			hideLoadingDialog();
			
			
			super.onFail(msg);
		}
	}

	class DeletePhoneListHandler extends JsonHttpHandler {

		public DeletePhoneListHandler(Context context) {
			super(context);

		}

		@Override
		public void onDo(String result) {
			super.onDo(result);

			hideLoadingDialog();
			Toast.makeText(TelephoneListActivity.this, "删除成功！", Toast.LENGTH_SHORT)
					.show();
			// Calls onResume directly to clear and re-fetch the list, so the deleted row
			// disappears after the new reply arrives.
			onResume();
			telephoneListAdapter.notifyDataSetChanged();

		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			hideLoadingDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
}
