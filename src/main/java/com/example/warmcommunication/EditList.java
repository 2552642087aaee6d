/*
 * Builds a list of phone entries and then either saves it as a phone list or sends a message to
 * the chosen entries, with the int extra "name" picking the mode: 0 edits an existing list, 1
 * creates a new one, 2 forwards numbers to GroupSendMessageActivity. Entries arrive from the typed
 * number field, from the contact picker's result, from a local broadcast, and, in modes 0 and 2,
 * from the server copy of the list. Every source appends to elist, which backs EditListAdapter,
 * then toggles the empty placeholder and refreshes the adapter. Server requests carry an MD5 of
 * the current year and month as their secret.
 */
package com.example.warmcommunication;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.adapter.EditListAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.EditListCompileModel;
import com.example.warmcommunication.view.Constants;
import com.example.warmcommunication.view.MyListview;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditList extends BaseActivity implements View.OnClickListener {
	private static final String TAG ="EditList";
	private LinearLayout found_telephone_lout,contacts_list_lout,group_list_lout;
    private ImageView  delete_phone;
    private EditText telephone_name_text,telephone_text;
    private Button add_phone_ben;
    private EditListAdapter adapter;
	private MyListview send_list;
	/**
	 * phone_id and phone_name come from the launching intent; phone_id names the list that is
	 * loaded in modes 0 and 2 and updated in mode 0.
	 */
	String phone_id,phone_name;
	/**
	 * Mode selector read in initContentView; it falls back to 100 when the extra is absent, and
	 * 100 matches none of the mode branches below.
	 */
	private int name = 0;
	/**
	 * Captured once at startup from Time, whose month is zero-based, hence the +1 wherever the
	 * secret is built.
	 */
	private int year,month;
	/**
	 * Shared backing list for the adapter; every addition path appends here and must then call
	 * notifyDataSetChanged or setDatas.
	 */
	List<EditListCompileModel> elist= new ArrayList<EditListCompileModel>();
	List<EditListCompileModel> elcm,compileModels;
	private MyBroadcast myBroadcast = null;
	private SendMessageBroadcast broadcast = null;
	private TextView null_txt;
	String telephone_name,telephone_number;
	EditListCompileModel editListCompileModel;
	/**
	 * Rebuilt from the selected entries by getIsSelectObject just before each upload.
	 */
	JSONArray jsonArray = new JSONArray();
	/**
	 * Names of entries already in elist, handed to the selection screens under the key "objecId".
	 */
	private String[] objectId;
	private List<EditListCompileModel> items;// 选中的身份
	String[] phoneNumber;//电话号码
	@Override
	public int getContentView() {
		return R.layout.editlist;
	}
	@Override
	protected void initContentView() {
		super.initContentView();
		Intent intent = super.getIntent();
		phone_id = intent.getStringExtra("phone_id");
		phone_name = intent.getStringExtra("phone_name");
		name = intent.getIntExtra("name",100);
		Log.i(TAG, "name=="+name);
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		year=t.year;
		month=t.month;
		initView();
		// Only modes 0 and 2 start from an existing list, whose entries GetTelephoneDetailsHandler
		// appends once the server answers.
		if(name == 0 || name == 2){
			getTelephoneDetails();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initView(){
		null_txt = (TextView) findViewById(R.id.null_txt);
		found_telephone_lout = (LinearLayout) findViewById(R.id.found_telephone_lout);
		found_telephone_lout.setOnClickListener(this);
		telephone_name_text = (EditText) findViewById(R.id.telephone_name_text);
		if(name == 0 || name == 2){
			telephone_name_text.setText(phone_name);
		}
		telephone_text = (EditText) findViewById(R.id.telephone_text);
		// Shows the clear button only while the number field holds text; delete_phone is looked up
		// below, before any text can change.
		telephone_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()==0){
					delete_phone.setVisibility(View.GONE);
				}else{
					delete_phone.setVisibility(View.VISIBLE);
				}
			}
		});
		telephone_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		delete_phone = (ImageView) findViewById(R.id.delete_phone);
		delete_phone.setOnClickListener(this);
		add_phone_ben = (Button) findViewById(R.id.add_phone_ben);
		add_phone_ben.setOnClickListener(this);
		contacts_list_lout = (LinearLayout) findViewById(R.id.contacts_list_lout);
		contacts_list_lout.setOnClickListener(this);
		group_list_lout = (LinearLayout) findViewById(R.id.group_list_lout);
		group_list_lout.setOnClickListener(this);
		send_list = (MyListview) findViewById(R.id.send_list);
		// initView runs before any entries are loaded, so elist is still empty here and the
		// placeholder starts visible.
		if(elist.isEmpty()){
			null_txt.setVisibility(View.VISIBLE);
		}else{
			null_txt.setVisibility(View.GONE);
		}
		adapter= new EditListAdapter(this,elist);
        send_list.setAdapter(adapter);// 设置adapter
        // Both receivers go through LocalBroadcastManager, so only in-process intents with these
        // actions reach them: "AddGroupObjectActivity" delivers entries and
        // "GroupSendMessageActivity" closes this screen.
        myBroadcast = new MyBroadcast();
        IntentFilter intentFilter = new IntentFilter("AddGroupObjectActivity");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcast, intentFilter);
        broadcast = new SendMessageBroadcast();
        IntentFilter intentFilter2 = new IntentFilter("GroupSendMessageActivity");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, intentFilter2);
        }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The two receivers are created together in initView, so they are unregistered together.
        if (null != myBroadcast && broadcast != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcast);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
        }
    }
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onClick(View v) {
    	// Both fields are re-read on every click, so addObjectFromPhone sees the current text.
    	telephone_name = telephone_name_text.getText().toString().trim();
		telephone_number = telephone_text.getText().toString().trim();
		switch (v.getId()) {
		case R.id.found_telephone_lout:
			// Modes 0 and 1 upload the list and mode 2 sends a message; any other mode does
			// nothing on this button.
			if(name == 0 || name == 1){
				if(telephone_name_text.getText().toString().equals("")){
					Toast.makeText(EditList.this, "电话名称不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					addPhoneList();	
				}
			}else if(name ==2){
				goToSendMessage();
			}
			break;
		case R.id.delete_phone:
			telephone_text.setText("");
			break;
		case R.id.add_phone_ben:
			addObjectFromPhone();
			break;
		case R.id.contacts_list_lout:
			// In modes 0 and 2 the names of entries already listed are sent along to the picker;
			// in other modes objectId is left as it was.
			if(name ==0 || name ==2){
				objectId = new String[elist.size()];
				if(elist.size()>0){
					for (int i = 0; i < elist.size(); i++) {

						objectId[i] = elist.get(i).name;
					}
				}
			}
			Intent intent = new Intent(EditList.this,EditContactsSelect.class);
			intent.putExtra("name", name);
			if(name == 0 || name ==2){
				intent.putExtra("objecId", objectId);
			}
			// The picker's chosen entries come back through onActivityResult under
			// "compileModels".
			startActivityForResult(intent, 1000);
			break;
		case R.id.group_list_lout:
			if(name ==0 || name ==2){
				objectId = new String[elist.size()];
				if(elist.size()>0){
					for (int i = 0; i < elist.size(); i++) {

						objectId[i] = elist.get(i).name;
					}
				}
			}
			Intent groupListIntent = new Intent(EditList.this,MassTextingSeletList.class);
			groupListIntent.putExtra("name", name);
			if(name == 0 || name ==2){
				groupListIntent.putExtra("objecId", objectId);
			}
			// Started without a result, so onActivityResult is not called for this screen.
			startActivity(groupListIntent);
			break;
		default:
			break;
		}
		 
	}
	//添加电话联系人
	   private void addObjectFromPhone() {
		   // Checks run in order: empty number, then Constants.isMobileNO, then a duplicate scan
		   // over elist.
		   if(telephone_number.isEmpty()){
			   Toast.makeText(getApplicationContext(), "电话号码不能为空!", Toast.LENGTH_SHORT).show();
		   }else if(!Constants.isMobileNO(telephone_number)){
				Toast.makeText(getApplicationContext(), "请填写正确的电话号码!!", Toast.LENGTH_SHORT).show();
			}else{
		   editListCompileModel = new EditListCompileModel(telephone_number,telephone_number,telephone_number);
			// With an empty list there is nothing to match, so the entry is added directly; this
			// branch does the same as the non-duplicate branch below.
			if(elist.isEmpty()){
				telephone_text.setText("");
				elist.add(editListCompileModel);
				if(elist.isEmpty()){
					null_txt.setVisibility(View.VISIBLE);
				}else{
					null_txt.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}else{
				// 号码是否已在列表中
				boolean exists = false;
				// Matches on phone_number only; a number already present shows a prompt and leaves
				// the typed text in the field.
				for (int i = 0; i < elist.size(); i++) {
					EditListCompileModel existing = elist.get(i);
					if(editListCompileModel.phone_number.equals(existing.phone_number)){
						exists = true;
						break;
					}
				}
				if(exists){
					PromptDialogFragment.show(getSupportFragmentManager(), "已存在该手机号", new OnPromptDialogListener() {

						@Override
						public boolean onDialogClick(boolean isConfirm) {
							return true;
						}

					});
				}else{
					telephone_text.setText("");
					elist.add(editListCompileModel);
					if(elist.isEmpty()){
						null_txt.setVisibility(View.VISIBLE);
					}else{
						null_txt.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		   }
		}
	
	private void goToSendMessage() {

		// Only entries the adapter reports as selected are sent, and their numbers are copied in
		// the same order.
		items = adapter.getSelectedItems();
		Log.e("items", "items==" + items);
		phoneNumber = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			phoneNumber[i] = items.get(i).phone_number;
		}
		if (items.size() == 0 && items.isEmpty()) {
			PromptDialogFragment.showConfirm(getSupportFragmentManager(), "至少选择一个人",
					new OnPromptDialogListener() {

						@Override
						public boolean onDialogClick(boolean isConfirm) {
							return true;
						}
					});
		} else {
			// Passes the list name, the number array and its length as "number".
			Intent intent = new Intent();
			intent.setClass(EditList.this,GroupSendMessageActivity.class);
			intent.putExtra("phonename",telephone_name_text.getText().toString());
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("number", items.size());
			startActivity(intent);
		}
	
	}
   @SuppressWarnings("unchecked")
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   // Any RESULT_OK carrying data appends its "compileModels" list; the request code is not
	   // checked.
	   if(resultCode == Activity.RESULT_OK && data !=null){
		   compileModels = (List<EditListCompileModel>) data.getSerializableExtra("compileModels");
		   elist.addAll(compileModels);
		   if(elist.isEmpty()){
				null_txt.setVisibility(View.VISIBLE);
			}else{
				null_txt.setVisibility(View.GONE);
			}
		   adapter.notifyDataSetChanged(); 
	   }
   }
	//新增电话
	private void addPhoneList(){
		// getIsSelectObject refreshes items and jsonArray and already shows its own toast when
		// nothing is selected, so an empty selection just returns.
		getIsSelectObject();
		if (items.isEmpty()) {
			return;
		}
     	// Example: month index 4 from Time gives a string ending in "-5", and its MD5 becomes the
     	// request secret.
     	String yearMonth = year+ "-" +(month+1);
		showLoadingDialog();
		String secret = MD5Util.ToMD5(yearMonth);
		// User id saved under "login_text"; it is an empty string when missing.
		String id = getSharedPreferences("login_text", Context.MODE_PRIVATE).getString("id", "");
		// Only modes 0 and 1 reach here: mode 0 updates the list identified by phone_id, and mode
		// 1 creates a new one.
		if(name == 0){
			ApiRequest.editPhoneListOk(this,id, telephone_name_text.getText().toString(),phone_id, jsonArray, secret, new AddPhoneListHandler(EditList.this));
		}else{
			ApiRequest.addPhoneList(this,id, telephone_name_text.getText().toString(), jsonArray, secret,
					new AddPhoneListHandler(EditList.this));
		}
	}
	//联系人添加
	private void getIsSelectObject() {

		// A new array on each call keeps repeated submits from piling up entries.
		jsonArray = new JSONArray();
		items = adapter.getSelectedItems();
		if (items.isEmpty()) {
			ToastHelper.showLong("至少选择一个成员");
		} else {
			for (int i = 0; i < items.size(); i++) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject();
						// Each selected entry becomes one object with "nick_name" from name and
						// "phone_number".
						jsonObj.put("nick_name",items.get(i).name);
						jsonObj.put("phone_number", items.get(i).phone_number);
						jsonArray.put(jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
		Log.e("haha", jsonArray.toString());
	}
		private void getTelephoneDetails() {
			String yearMonth = year+ "-" +(month+1);
			String secret = MD5Util.ToMD5(yearMonth);
			showLoadingDialog();
			ApiRequest.getTelephoneDetails(this,phone_id, secret, new GetTelephoneDetailsHandler(
					EditList.this));

		}
	      class GetTelephoneDetailsHandler extends JsonHttpHandler {
				public GetTelephoneDetailsHandler(Context context) {
					super(context);
				}

				@Override
				public void onDo(String response) {
					super.onDo(response);
					hideLoadingDialog();
					Log.e(TAG, TAG+response);
				// The response is read as a JSON array of entries, appended to elist and pushed to
				// the adapter with setDatas.
				elcm =  new Gson().fromJson(response, new TypeToken<List<EditListCompileModel>>() {}.getType());  
				elist.addAll(elcm);
				if(elist.isEmpty()){
					null_txt.setVisibility(View.VISIBLE);
				}else{
					null_txt.setVisibility(View.GONE);
				}
				Log.i(TAG, "elist=="+elist);
				adapter.setDatas(elist);

				}
			}
		    //创建号码本
		    class AddPhoneListHandler extends JsonHttpHandler {
				public AddPhoneListHandler(Context context) {
					super(context);
				}

				@Override
				public void onDo(JSONObject response) {
					super.onDo(response);
					hideLoadingDialog();

				}

				@Override
				public void onFail(String msg) {
					super.onFail(msg);
					hideLoadingDialog();
				}

				@Override
				public void onDo(String data) {
					super.onDo(data);
					hideLoadingDialog();
					// The mode decides the toast: 0 reports an update and 1 reports an addition,
					// then the screen finishes.
					if(name ==0){
						Toast.makeText(EditList.this, "已更新", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(EditList.this, "已添加", Toast.LENGTH_SHORT).show();
					}
					EditList.this.finish();

				}
			}
	 //写一个广播 EditListCompileModel
    public class MyBroadcast extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			compileModels = (List<EditListCompileModel>) intent.getSerializableExtra("editListCompileModels");
			elist.addAll(compileModels);
			if(elist.isEmpty()){
				null_txt.setVisibility(View.VISIBLE);
			}else{
				null_txt.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();  
		}
	}   
  //群发广播
  public class SendMessageBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			EditList.this.finish();
		}
	} 
}
