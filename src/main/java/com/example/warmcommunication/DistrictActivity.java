/*
 * Lets the user pick a province and then a city from lists supplied by GetAddressUtil. One
 * ProvinceAdapter serves both stages because it always reads the addressList field, which is
 * swapped from provinces to cities. The choice goes back to the caller through setResult.
 * changeCity also posts the combined address through ApiRequest.getUpdataCity with an MD5
 * year-month signature. A second path works without ApiRequest: requestData posts the address to
 * editUserInfo via submitPostData, jsonData parses the reply and stores the address in
 * SharedPreferences, and mHandler shows the result toasts.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.utlis.GetAddressUtil;
import com.example.warmcommunication.view.Constants;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *选择地区
 */
public class DistrictActivity extends BaseActivity implements View.OnClickListener{
	// 返回
	LinearLayout enroll_back;
	//选择地区
	ListView district_list;		
	//地区地址
	List<String> addressList = null;
	//是否是城市选择
	boolean isCityChoose = false;
	//是否输出日志
	private final boolean output = true;
	//定义地址
	String province = null;
	/**
	 * Built from province and city by changeCity or requestData just before sending.
	 */
	String address;
	String id;
	//县市
	String city = "";
	//地址
	GetAddressUtil location;
	//日期
	private int year, month;
	/**
	 * The user id is read from AccountBean once. Year and month are also fixed at creation, so the
	 * signature uses that month.
	 */
	@Override
	protected void initContentView() {
		super.initContentView();
		Time t = new Time(); 
		t.setToNow();
		id = AccountBean.getInstance().user_id;
		year = t.year;
		month = t.month;

		location = new GetAddressUtil(this);
		// The list starts as provinces; the first item click replaces it with cities.
		addressList = location.getProvinceList();
		initView();
	}
	@Override
	public int getContentView() {
		return R.layout.activity_district;
	}
	
	private void initView() {
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		 district_list = (ListView) findViewById(R.id.district_list);
		 // The adapter has no copy of the data. It reads addressList on every call, so assigning a
		 // new list and notifying is enough to switch stages.
		 ProvinceAdapter adapter = new ProvinceAdapter();
			district_list.setAdapter(adapter);
			district_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// isCityChoose is false for the first click, which picks a province, and true
					// afterwards, which picks a city.
					if (!isCityChoose) {
						province = addressList.get(position);
						addressList = location.getCityList(addressList.get(position));
						// A province with exactly one entry finishes at once. If that entry
						// differs from the province name, it is returned as "city". If it equals
						// the name, "code" is returned instead and city stays "".
						if(addressList.size()==1){
							Intent intent = new Intent();
							intent.putExtra("province", province);
							if(!addressList.get(0).equals(province)){
								intent.putExtra("city", addressList.get(0));
							}
							else{
								intent.putExtra("code", location.getCode(province));
							}
							setResult(RESULT_OK, intent);
							changeCity();
							finish();
						}
						else{
							// With several cities the list now shows them, and the next click
							// takes the else branch below.
							adapter.notifyDataSetChanged();
							isCityChoose = true;
						}
					} else {
						// The city branch returns province, city and the code looked up for the
						// city.
						city = addressList.get(position);
						Intent intent = new Intent();
						intent.putExtra("province", province);
						intent.putExtra("city", city);
						intent.putExtra("code", location.getCode(city));
						setResult(RESULT_OK, intent);
						changeCity();
						finish();
					}
				}
			});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.enroll_back:
			finish();
			break;
		}
	}
	/**
	 * 修改城市数据
	 */
	private void changeCity() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		// city is still "" after the single-entry path, so the address repeats the province and
		// appends 市; province "X" gives "XX市".
		if(city.equals("")){
			address = province+province+"市";
		}else{
			address = province+city;
		}
		showLoadingDialog();
		// Posts through ApiRequest; the reply goes to UpdateCityHandler.
		ApiRequest.getUpdataCity(this,id,address,secret, new UpdateCityHandler(this));
	}
	private class UpdateCityHandler extends JsonHttpHandler {
		public UpdateCityHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void onDo(JSONObject response) {
			super.onDo(response);
			hideLoadingDialog();
			ToastHelper.showShort("修改地区成功！");
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
		}
		
	}
	class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressList.size();
		}
		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The tag is the row view itself, so getTag returns the recycled convertView, and the
			// TextView is looked up again on every bind.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.district_adapter, null);
				convertView = view;
				convertView.setTag(view);
			} else {
				view = (View) convertView.getTag();
			}
			TextView district_text = (TextView) view.findViewById(R.id.district_text);
			//省
			district_text.setText(addressList.get(position));
			return convertView;
		}
	}
	/**
	 * Builds the same address and signature as changeCity, then posts the form synchronously.
	 * submitPostData blocks on the network, so this must run off the main thread, which Android
	 * forbids for network I/O.
	 */
	public void requestData() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		if(city.equals("")){
			address = province+province+"市";
		}else{
			address = province+city;
		}
		Boolean ret;
		String url_getarticles = ApiUrl.HOST + "/app/user/editUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);// 用户id
		params.put("address", address);//地址
		params.put("sign", secret);//按年月生成的签名
		String json = submitPostData(url_getarticles, params, "utf-8");
		Constants.export("修改地区接口：" + url_getarticles, output);
		Constants.export("修改地区状态数据：" + json, output);
		// ret is true whenever the body parsed as JSON, whatever its status; an empty or malformed
		// body gives false.
		ret = jsonData(json);
		if (ret == true) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 5;
			mHandler.sendMessage(msg);
		}

	}

	private boolean jsonData(String json) {
		boolean ret = false;
		JSONObject object;
		if (!json.equals("")) {
			try {
				object = new JSONObject(json);
				// Status "1" posts message 3 and saves the address under "address" in the
				// "login_text" preferences. Status "0" posts message 4. Any other status sends no
				// message but still returns true. A missing key throws JSONException, which is
				// caught and returns false.
				String code = object.getString("status");
				Log.i(TAG, "code==" + code);
				// Set before message 4 is posted so the failure toast can append the server's
				// errorMsg.
				xmsg = object.getString("errorMsg");
				if (object.getString("status").equals("1")) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
					// 获取SharedPreferences对象
					SharedPreferences spf = getSharedPreferences("login_text", MODE_PRIVATE);
					SharedPreferences.Editor editor = spf.edit(); // 调用edit方法生成编辑器
					editor.putString("address", address);
					editor.commit();
				} else if (object.getString("status").equals("0")) {
					Message msg = new Message();
					msg.what = 4;
					mHandler.sendMessage(msg);
				}

				ret = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	String xmsg;
	

	/**
	 * Created when the activity is constructed, so handleMessage runs on the main thread and may
	 * show toasts for work done on other threads.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 2:

				new Thread() {
					@Override
					public void run() {
					}
				}.start();
				break;

			case 3:
				Toast.makeText(getApplicationContext(), "修改地区成功!", Toast.LENGTH_SHORT).show();
				break;

			case 4:
				Toast.makeText(getApplicationContext(), "修改地区失败!" + xmsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	public String submitPostData(String strUrlPath, Map<String, String> params, String encode) {

		// The body is the URL-encoded form from getRequestData, turned into bytes with the
		// platform default charset; Content-Length uses that byte count.
		byte[] data = getRequestData(params, encode).toString().getBytes();// 获得请求体

		try {
			URL url = new URL(strUrlPath);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);

			httpURLConnection.setConnectTimeout(10000);// 连接超时
			httpURLConnection.setReadTimeout(10000);// 读取超时
			// Only HTTP 200 returns the body; any other code, or any exception, returns "".
			int response = httpURLConnection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				return dealResponseResult(inputStream); // 处理响应流
			} else {
				Constants.export("code", output);
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Function: 封装请求体信息
	 * 
	 * @param params
	 *            请求体内容
	 * @param encode
	 *            编码格式
	 */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
		try {
			// Each entry becomes key=encodedValue&. HashMap order is unspecified, so {user_id:
			// "7", address: "A B"} may give user_id=7&address=A+B or the reverse.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			// On an empty map the buffer is empty and deleteCharAt(-1) throws; the catch below
			// swallows it and the empty buffer is returned.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1); // 删除最后的一个"&"
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringBuffer;
	}

	/**
	 * Function: 处理服务器的响应结果（将输入流转化成字符串）
	 * 
	 * @param inputStream
	 *            服务器的响应输入流
	 */
	public String dealResponseResult(InputStream inputStream) {
		String resultData = null; // 存储处理结果
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			// Reads in 1024-byte chunks until read returns -1. On IOException the bytes read so
			// far are kept. The result is decoded with the platform default charset, not the
			// encode argument.
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}



}
