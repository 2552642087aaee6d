/*
 * Shows and edits the signed-in user's profile: avatar, nickname, bound phone number, gender and
 * region. Cached values are read from the "login_text" preferences first, then a server fetch
 * through ApiRequest.getPersonData refills the views in GetPersonDataListHandler. Each edit dialog
 * posts a numbered Message to handler, which starts a background thread for the matching toUpload
 * method. That method's JSON parser posts a result code back, so every view update and toast
 * happens on the main thread. Each request carries a sign made by MD5Util.ToMD5 of the current
 * "year-month" string, and changing the phone takes two round trips: a password check, then the
 * new number.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.PersonDataBeans;
import com.example.warmcommunication.picture.BitmapTo;
import com.example.warmcommunication.picture.ImageTools;
import com.example.warmcommunication.picture.UploadUtil;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.example.warmcommunication.view.Constants;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout enroll_back;
	private LinearLayout headportrait_lout;
	private LinearLayout nickname_lout;
	private LinearLayout phone_lout;
	private LinearLayout gender_lout;
	private LinearLayout region_lout;
	private ImageView headportrait_image;
	private TextView nickname_text;
	private TextView id_text;
	private TextView phone_text;
	private TextView gender_text;
	private TextView region_text;
	private ImageLoader mImageLoader;
	public Window window;
	/**
	 * Request codes for startActivityForResult. The album and camera both launch with CROP, and
	 * the cropper's result comes back as CROP_PICTURE.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP_PICTURE = 3;
	private static final int CROP = 2;
	private static final int SCALE = 5;
	/**
	 * Filled from the "login_text" preferences in initContentView and shown until the server
	 * response replaces them.
	 */
	String headportrait, major_id, nike_name, hx_account, phone_number;
	String id;
	private String tmsg;
	String nmsg;
	private final boolean output = true;
	private static final String TAG = "PersonalDataActivity";
	/**
	 * Name of the camera's output file, a millisecond timestamp plus ".jpg", also stored under
	 * "tempName" in the "temp" preferences so onActivityResult can find the file again.
	 */
	String fileName = null;
	/**
	 * Cropped avatar, set in onActivityResult on the main thread and read by toUploadFile on a
	 * worker thread.
	 */
	Bitmap newBitmap;
	private PersonDataBeans personDataBeans;
	int REQUEST_CODE;
	/**
	 * Dialog input (nickname, password, phone) and the chosen gender label, read later by the
	 * worker threads the handler starts.
	 */
	String nickname, password, phone, sex;
	String selectedType = "", m_password;
	/**
	 * data receives the validate_code from the phone-change response and is passed on to
	 * PersonalVerify.
	 */
	String data, address;

	/**
	 * Message code the handler maps to starting the avatar upload thread.
	 */
	protected static final int TO_UPLOAD_FILE = 1;

	/**
	 * Captured once when the activity is created. Time.month is zero-based, so each sign string
	 * adds 1: a month value of 2 is written as 3 in "year-month".
	 */
	private int year;
	private int month;

	/**
	 * Shared by the nickname, phone and gender dialogs and by the second phone dialog. Each new
	 * dialog replaces the previous one, and json_phone and json_sex dismiss whichever is current.
	 */
	public AlertDialog dlg;

	@Override
	public int getContentView() {
		return R.layout.activity_personaldate;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		mImageLoader = new ImageLoader(this);
		// Both the cached profile and, later, the avatar and nickname written back after
		// successful edits live in the "login_text" preferences.
		SharedPreferences settings = getSharedPreferences("login_text", MODE_PRIVATE);

		headportrait = settings.getString("headportrait", "");
		major_id = settings.getString("major_id", "");
		nike_name = settings.getString("nike_name", "");
		hx_account = settings.getString("hx_account", "");
		id = AccountBean.getInstance().user_id;
		m_password = settings.getString("m_password", "");
		phone_number = settings.getString("phone_number", "");
		selectedType = settings.getString("selectedType", "");
		// The default "男" matches the label test in the gender dialog, so with no stored value the
		// first radio button is preselected.
		sex = settings.getString("sex", "男");

		Log.e(TAG, "address=="+address);
		// address is only overwritten when the stored value is non-empty; otherwise it stays null.
		if(!settings.getString("address", "").equals("")){
			address=settings.getString("address", "");
		}
		
		Time t = new Time();
		t.setToNow();

		year = t.year;
		month = t.month;

		// The getter returns this same field, so the loader created above is kept.
		mImageLoader = getImageLoader();
		// The views must be bound before the fetch starts, because GetPersonDataListHandler writes
		// into them.
		initView();
		getPersonDataList();
	}

	/**
	 * Builds the sign from year and month, shows the loading dialog, and requests the profile for
	 * the "id" preference. That is a different source from the id field, which comes from
	 * AccountBean. The loading dialog is hidden in GetPersonDataListHandler.onDo.
	 */
	private void getPersonDataList() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		this.showLoadingDialog();
		SharedPreferences pre = getSharedPreferences("login_text", MODE_PRIVATE);
		String user_id = pre.getString("id", "");
		ApiRequest.getPersonData(this, user_id, secret,
				new GetPersonDataListHandler(this));
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Binds the views and registers this activity as the click listener for each row. Phone,
	 * gender and region text stay empty until the server response arrives.
	 */
	private void initView() {
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		headportrait_lout = (LinearLayout) findViewById(R.id.headportrait_lout);
		headportrait_lout.setOnClickListener(this);
		headportrait_image = (ImageView) findViewById(R.id.headportrait_image);
		mImageLoader.DisplayImage(headportrait, headportrait_image, false);
		nickname_lout = (LinearLayout) findViewById(R.id.nickname_lout);
		nickname_lout.setOnClickListener(this);
		nickname_text = (TextView) findViewById(R.id.nickname_text);
		nickname_text.setText(nike_name);
		id_text = (TextView) findViewById(R.id.id_text);
		id_text.setText(major_id);
		phone_lout = (LinearLayout) findViewById(R.id.phone_lout);
		phone_lout.setOnClickListener(this);
		phone_text = (TextView) findViewById(R.id.phone_text);
		gender_lout = (LinearLayout) findViewById(R.id.gender_lout);
		gender_lout.setOnClickListener(this);
		gender_text = (TextView) findViewById(R.id.gender_text);
		region_lout = (LinearLayout) findViewById(R.id.region_lout);
		region_lout.setOnClickListener(this);
		region_text = (TextView) findViewById(R.id.region_text);

	}

	@Override
	public void onClick(View v) {
		// Dispatches row clicks. Avatar, nickname, phone and gender open dialogs, the region row
		// opens DistrictActivity, and back finishes the activity.
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		// Photo source picker shown as a bottom sheet. Setting wl.y to the display height pushes
		// the window to the bottom of the screen, and a touch outside cancels it.
		case R.id.headportrait_lout:
			 View view = this.getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
            final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            dialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            window = dialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = getWindowManager().getDefaultDisplay().getHeight();
            wl.width = LayoutParams.FILL_PARENT;
            wl.height = LayoutParams.WRAP_CONTENT;
          //点击空白处时，隐藏掉pop窗口
            dialog.onWindowAttributesChanged(wl);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
			Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Album choice: asks for any image from external media and returns under request code
			// CROP.
			Button storage_btn = (Button) view.findViewById(R.id.storage_btn);
			storage_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 打开本地图库
					Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					REQUEST_CODE = CROP;
					openAlbumIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(openAlbumIntent, REQUEST_CODE);

				}
			});

			Button photograph_btn = (Button) view
					.findViewById(R.id.photograph_btn);
			// Camera choice: the photo is written to a file under external storage rather than
			// returned as a thumbnail. When the result intent is null, onActivityResult rebuilds
			// the file path from "tempName".
			photograph_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 打开相机
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					REQUEST_CODE = CROP;

					// 指定存储路径，这样就可以保存原图了
					SharedPreferences sharedPreferences = getSharedPreferences(
							"temp", Context.MODE_WORLD_WRITEABLE);
					// Removes the file left by the previous capture before a new name replaces it
					// in the preferences.
					ImageTools.deletePhotoAtPathAndName(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							sharedPreferences.getString("tempName", ""));

					fileName = System.currentTimeMillis() + ".jpg";
					Log.i(TAG, "fileName==" + fileName.toString());
					if (fileName != null) {
						Editor editor = sharedPreferences.edit();
						editor.putString("tempName", fileName);
						editor.commit();
					}
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
					Log.i(TAG, "图片==" + imageUri);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, REQUEST_CODE);

				}
			});
			break;
		// Nickname dialog. The EditText found here shadows the nickname_text field only inside
		// this case, so the handler's code 7 still writes to the profile TextView.
		case R.id.nickname_lout:
			dlg = new AlertDialog.Builder(this,R.style.loading_dialog).create();
			dlg.setCancelable(true);
			dlg.setView(new EditText(this));
			dlg.show();
			window = dlg.getWindow();
			window.setContentView(R.layout.dialog_change_nickname);
			final EditText nickname_text = (EditText) window
					.findViewById(R.id.nickname_text);
			LinearLayout affirm_lout = (LinearLayout) window
					.findViewById(R.id.affirm_lout);
			affirm_lout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nickname = nickname_text.getText().toString().trim();
					// An empty entry or the literal text "null" is rejected. Otherwise code 6
					// starts toUploadname and the dialog closes.
					if (nickname.equals("") || nickname.equals("null")) {
						Toast.makeText(PersonalDataActivity.this, "昵称不能为空!",
								Toast.LENGTH_SHORT).show();
					} else {
						Message msg = new Message();
						msg.what = 6;
						handler.sendMessage(msg);
						dlg.dismiss();
					}
				}
			});
			break;
		// Step one of the phone change asks for the login password. This dialog stays open after
		// code 9 is sent and is dismissed when the handler gets code 10.
		case R.id.phone_lout:
			dlg = new AlertDialog.Builder(this,R.style.loading_dialog).create();
			dlg.setCancelable(true);
			dlg.setView(new EditText(this));
			dlg.show();
			window = dlg.getWindow();
			window.setContentView(R.layout.dialog_personaldata_phone);
			final EditText login_password = (EditText) window
					.findViewById(R.id.login_password);
			TextView cancel_text = (TextView) window
					.findViewById(R.id.cancel_text);
			cancel_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			TextView affirm_text = (TextView) window
					.findViewById(R.id.affirm_text);
			affirm_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					password = login_password.getText().toString().trim();
					if (password.equals("")) {
						Toast.makeText(PersonalDataActivity.this, "登录密码不能为空!",
								Toast.LENGTH_SHORT).show();
					} else {
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);
					}
				}
			});
			break;
		// Gender dialog. The radio button is preselected from sex, and the listener only fires
		// when the selection changes.
		case R.id.gender_lout:
			dlg = new AlertDialog.Builder(this,R.style.loading_dialog).create();
			dlg.setCancelable(true);
			dlg.setView(new EditText(this));
			dlg.show();
			window = dlg.getWindow();
			window.setContentView(R.layout.dialog_personaldata_gender);
			final RadioButton bar_radiobutton_booking = (RadioButton) window
					.findViewById(R.id.bar_radiobutton_booking);
			final RadioButton bar_radiobutton_package = (RadioButton) window
					.findViewById(R.id.bar_radiobutton_package);
			if (sex != null && sex.equals("男")) {
				bar_radiobutton_booking.setChecked(true);
			} else {
				bar_radiobutton_package.setChecked(true);
			}
			final RadioGroup bar_radiogroup = (RadioGroup) window
					.findViewById(R.id.bar_radiogroup);
			bar_radiogroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// sex takes the radio button's label text, which is sent as-is by
							// toUploadsex. Each change sends code 15, so one upload starts per
							// change.
							if (checkedId == bar_radiobutton_booking.getId()) {
								sex = bar_radiobutton_booking.getText()
										.toString();
								Message msg = new Message();
								msg.what = 15;
								handler.sendMessage(msg);
							} else if (checkedId == bar_radiobutton_package
									.getId()) {
								sex = bar_radiobutton_package.getText()
										.toString();
								Message msg = new Message();
								msg.what = 15;
								handler.sendMessage(msg);
							}
						}
					});

			break;
		// Region picker. Its result is handled by the province/city branch at the top of
		// onActivityResult.
		case R.id.region_lout:
			Intent districtIntent = new Intent(PersonalDataActivity.this,DistrictActivity.class);
			startActivityForResult(districtIntent, 10000);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread. It Base64-encodes newBitmap, posts it with user_id and sign through
	 * UploadUtil.post, then parses the reply with jsonData. A false result sends code 5, the
	 * network-failure toast. A true result sends code 0, which has no handler case. An IOException
	 * is only printed and sends no message.
	 */
	private void toUploadFile() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		String imag = BitmapTo.bitmapToBase64(newBitmap);
		Log.e(TAG, "图片路径==" + imag);
		String url_getarticles = ApiUrl.HOST + "/app/user/uploadHeadPortrait";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("head_portrait", imag);
		params.put("sign", secret);

		String json;
		try {
			json = UploadUtil.post(url_getarticles, params, null);
			Constants.export("上传头像接口：" + url_getarticles, true);
			Constants.export("上传头像状态数据：" + json, true);
			Boolean ret = jsonData(json);
			if (ret) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns false for an empty body or a JSONException, and true for any parsed reply, including
	 * statuses other than "1" and "0", which post no message. On status "1" it posts code 3, then
	 * saves HOST + "/" + head_portrait to preferences; for example, a head_portrait of "u/a.jpg"
	 * becomes HOST + "/u/a.jpg". tmsg is set before code 3 is posted, so the toast can show it.
	 */
	private boolean jsonData(String json) {
		if (!json.equals("")) {
			try {
				JSONObject object = new JSONObject(json);
				String code = object.getString("status");
				Log.i(TAG, "code==" + code);
				tmsg = object.getString("errorMsg");
				Log.i(TAG, "code==" +code);
				if (object.getString("status").equals("1")) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					String head_portrait = object.optJSONObject("data")
							.getString("head_portrait");
					Log.i(TAG, "head_portrait==" + head_portrait);
					String headportrait = ApiUrl.HOST + "/"
							+ head_portrait;
					Log.i(TAG, "headportrait==" + headportrait);
					SharedPreferences spf = PersonalDataActivity.this
							.getSharedPreferences("login_text", MODE_PRIVATE);
					Editor editor = spf.edit();
					editor.putString("headportrait", headportrait);
					editor.commit();

				} else if (object.getString("status").equals("0")) {
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Worker-thread nickname update. It posts user_id, nick_name and sign to editUserInfo and maps
	 * the parse result to code 0 or 5 in the same way as toUploadFile.
	 */
	private void toUploadname() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		String url_getarticles = ApiUrl.HOST + "/app/user/editUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("nick_name", nickname);
		params.put("sign", secret);
		String json_name = submitPostData(url_getarticles, params, "utf-8");
		Constants.export("修改昵称接口：" + url_getarticles, true);
		Constants.export("修改昵称状态数据：" + json_name, true);
		Boolean ret = json_name(json_name);
		if (ret) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}

	}

	/**
	 * On status "1" it posts code 7 and stores the server's nick_name in preferences. The handler,
	 * however, shows the locally typed nickname. nmsg keeps errorMsg for the failure toast sent
	 * with code 8.
	 */
	private boolean json_name(String json) {
		if (!json.equals("")) {
			try {
				JSONObject object = new JSONObject(json);
				String code = object.getString("status");
				Log.i(TAG, "code==" + code);
				nmsg = object.getString("errorMsg");
				Log.i(TAG, "code==" +code);
				if (object.getString("status").equals("1")) {
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
					String nike_name = object.optJSONObject("data").getString(
							"nick_name");
					Log.i(TAG, "nike_name==" +nike_name);

					SharedPreferences spf = PersonalDataActivity.this
							.getSharedPreferences("login_text", MODE_PRIVATE);
					Editor editor = spf.edit();
					editor.putString("nike_name", nike_name);
					editor.commit();

				} else if (object.getString("status").equals("0")) {
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * The password is hashed with MD5Util.ToMD, a different call from the ToMD5 used for the sign,
	 * before it is posted to editPhoneCheckPwd.
	 */
	private void toUploadpsd() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);

		String psd = MD5Util.ToMD(password);
		String url_getarticles = ApiUrl.HOST + "/app/user/editPhoneCheckPwd";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("password", psd);
		params.put("sign", secret);
		String json_pwd = submitPostData(url_getarticles, params, "utf-8");
		Constants.export("修改修改绑定手机号,输入密码接口：" + url_getarticles, true);
		Constants.export("修改修改绑定手机号,输入密码状态数据：" + json_pwd, true);
		Boolean ret = json_pwd(json_pwd);
		if (ret) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Status "1" posts code 10, which opens the new-number dialog, and "0" posts code 11. errorMsg
	 * is read only so that a missing key throws and makes the method return false.
	 */
	private boolean json_pwd(String json) {
		if (!json.equals("")) {
			try {
				JSONObject object = new JSONObject(json);
				String code = object.getString("status");
				Log.i(TAG, "code==" +code);
				object.getString("errorMsg");
				Log.i(TAG, "code==" +code);
				if (object.getString("status").equals("1")) {
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				} else if (object.getString("status").equals("0")) {
					Message msg = new Message();
					msg.what = 11;
					handler.sendMessage(msg);
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Step two of the phone change. It posts the validated phone field to editPhoneNumber and runs
	 * only after code 10 has opened the second dialog.
	 */
	private void toUploadphone() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		String url_getarticles = ApiUrl.HOST + "/app/user/editPhoneNumber";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("phone_number", phone);
		params.put("sign", secret);
		String json_phone = submitPostData(url_getarticles, params, "utf-8");
		Constants.export("修改绑定手机号,输入手机号接口：" + url_getarticles, true);
		Constants.export("修改绑定手机号,输入手机号状态数据：" + json_phone, true);
		Boolean ret = json_phone(json_phone);
		if (ret) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}

	}

	/**
	 * On status "1" it posts code 13, reads validate_code into data, closes the number dialog, and
	 * opens PersonalVerify with the code, the phone number, the typed password and the id. That
	 * screen's result arrives under request code 10000, the same code the region picker uses.
	 */
	private boolean json_phone(String json) {
		if (!json.equals("")) {
			try {
				JSONObject object = new JSONObject(json);
				String code = object.getString("status");
				Log.i(TAG, "code==" +code);
				object.getString("errorMsg");
				Log.i(TAG, "code==" +code);
				if (object.getString("status").equals("1")) {

					Message msg = new Message();
					msg.what = 13;
					handler.sendMessage(msg);

					data = object.optJSONObject("data").getString(
							"validate_code");
					Log.i(TAG, "data==" +data);
					dlg.dismiss();
					Intent intent = new Intent(PersonalDataActivity.this,
							PersonalVerify.class);
					intent.putExtra("data", data);
					intent.putExtra("phone", phone);
					intent.putExtra("password", password);
					intent.putExtra("id", id);
					Log.i(TAG, "data==" + data + "==phone==" + phone
							+ "==id==" + id);
					startActivityForResult(intent, 10000);

				} else if (object.getString("status").equals("0")) {
					Message msg = new Message();
					msg.what = 14;
					handler.sendMessage(msg);
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Worker-thread gender update. It sends the sex label chosen in the dialog to editUserInfo.
	 */
	private void toUploadsex() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		String url_getarticles = ApiUrl.HOST + "/app/user/editUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("sex", sex);
		params.put("sign", secret);
		String json_sex = submitPostData(url_getarticles, params, "utf-8");
		Constants.export("修改性别接口：" + url_getarticles, true);
		Constants.export("修改性别状态数据：" + json_sex, true);
		Boolean ret = json_sex(json_sex);
		if (ret) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}

	}
	
	/**
	 * On status "1" it replaces sex with the server's value, posts code 16 so the handler shows
	 * it, closes the gender dialog and stores the value. Status "0" posts code 17.
	 */
	private boolean json_sex(String json) {
		if (!json.equals("")) {
			try {
				JSONObject object = new JSONObject(json);
				object.getString("status");
				object.getString("errorMsg");
				if (object.getString("status").equals("1")) {

					sex = object.optJSONObject("data").getString("sex");
					Log.e("test", "==sex===" + sex);
					Message msg = new Message();
					msg.what = 16;
					handler.sendMessage(msg);
					
					dlg.dismiss();
					SharedPreferences spf = PersonalDataActivity.this
							.getSharedPreferences("login_text", MODE_PRIVATE);
					Editor editor = spf.edit();
					editor.putString("sex", sex);
					editor.commit();

				} else if (object.getString("status").equals("0")) {
					Message msg = new Message();
					msg.what = 17;
					handler.sendMessage(msg);
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Launches the system crop activity for a square 1:1 region scaled to outputX by outputY.
	 * return-data asks for the cropped bitmap in the result extras under "data", which
	 * CROP_PICTURE reads when no file URI is given.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Two passes over each result. The first runs for any successful result that carries an
	 * intent. The second switches on the request code for the avatar flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (null != data && RESULT_OK == resultCode) {
			// City is appended only when present and not the text "null"; for example, province
			// "A" with city "B" gives "AB", and city "null" gives just "A".
			if(null != data.getStringExtra("city") && !data.getStringExtra("city").equals("null")){
				region_text.setText(data.getStringExtra("province")+data.getStringExtra("city"));
			}else{
				region_text.setText(data.getStringExtra("province"));
			}
			
		}
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A null intent means the camera wrote to EXTRA_OUTPUT, so the file is rebuilt from
			// "tempName". The picked or captured image is then cropped to 150 by 150.
			case CROP:// 返回来的图片
				Uri[] uri = new Uri[] { null };

				if (data != null) {
					uri[0] = data.getData();
					System.out.println("uri" + uri[0]);
					System.out.println("Data");
				} else {
					System.out.println("File");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"temp", Context.MODE_WORLD_WRITEABLE);
					String fileName = sharedPreferences.getString("tempName",
							"");
					uri[0] = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				cropImage(uri[0], 150, 150, CROP_PICTURE);
				break;

			// 裁剪后的图片
			case CROP_PICTURE:

				// First tries to decode a file at the returned URI's path. If that gives no
				// bitmap, it falls back to the bitmap in the "data" extra.
				Uri photoUri = data.getData();
				if (photoUri != null) {
					newBitmap = BitmapFactory.decodeFile(photoUri.getPath());
					Log.i(TAG, "显示==" + newBitmap);
				}
				Bundle extra = null;

				if (newBitmap == null) {
					extra = data.getExtras();
					if (extra != null) {
						newBitmap = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								stream);
					}
				}
				headportrait_image.setImageBitmap(newBitmap);
				// The upload is triggered only when a bitmap was obtained. The ImageView is
				// updated first, so the preview appears before the server replies.
				if (newBitmap != null) {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				} else
					Log.d("上传的文件路径出错", "上传的文件路径出错");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Response handler for getPersonDataList. Gson maps the JSON straight onto PersonDataBeans,
	 * and the avatar URL is built as HOST + "/" + head_portrait, as in jsonData.
	 */
	class GetPersonDataListHandler extends JsonHttpHandler {

		public GetPersonDataListHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.e(TAG, "PersonalDataActivity" + response);

			Gson gson = new Gson();
			hideLoadingDialog();
			personDataBeans = gson.fromJson(response, PersonDataBeans.class);
			gender_text.setText(personDataBeans.sex);
			region_text.setText(personDataBeans.address);
			phone_text.setText(personDataBeans.phone_number);
			nickname_text.setText(personDataBeans.nick_name);
			id_text.setText(personDataBeans.sn);
			mImageLoader.DisplayImage(ApiUrl.HOST + "/"+personDataBeans.head_portrait, headportrait_image, false);
		}

	}

	/**
	 * Main-thread dispatcher. Codes 1, 6, 9, 12 and 15 start worker threads for the avatar,
	 * nickname, password, phone and gender requests. The other codes come back from the parsers
	 * and update views or show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TO_UPLOAD_FILE:
				new Thread() {
					@Override
					public void run() {
						toUploadFile();
					}
				}.start();
				break;
			
			// Code 3 shows the server's errorMsg. Codes 3 and 4 both reload the profile so the new
			// avatar appears.
			case 3:// 上传头像
				Toast.makeText(getApplicationContext(), "" + tmsg,
						Toast.LENGTH_SHORT).show();
				getPersonDataList();
				break;
			case 4:// 上传头像
				Toast.makeText(getApplicationContext(), "上传头像成功",
						Toast.LENGTH_SHORT).show();
				getPersonDataList();
				break;
			// Sent whenever a toUpload method's parser returns false: an empty body, a non-200
			// status, an exception or malformed JSON.
			case 5:
				Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				new Thread() {
					@Override
					public void run() {
						toUploadname();
					}
				}.start();
				break;
			case 7:
				nickname_text.setText(nickname);
				Toast.makeText(getApplicationContext(), "修改昵称成功!",
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(getApplicationContext(), "修改昵称失败!" + nmsg,
						Toast.LENGTH_SHORT).show();
				break;
			case 9:
				new Thread() {
					@Override
					public void run() {
						toUploadpsd();
					}
				}.start();
				break;
			// Replaces the password dialog with the new-number dialog. The number must be
			// non-empty and pass Constants.isMobileNO before code 12 starts toUploadphone.
			case 10:
				Toast.makeText(getApplicationContext(), "验证成功!",
						Toast.LENGTH_SHORT).show();
				dlg.dismiss();
				dlg = new AlertDialog.Builder(PersonalDataActivity.this,R.style.loading_dialog)
						.create();
				dlg.setCancelable(true);
				dlg.setView(new EditText(PersonalDataActivity.this));
				dlg.show();
				window = dlg.getWindow();
				window.setContentView(R.layout.dialog_personaldata_phone2);
				final EditText new_phone = (EditText) window
						.findViewById(R.id.new_phone);
				TextView cancel_text = (TextView) window
						.findViewById(R.id.cancel_text);
				cancel_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				TextView affirm_text = (TextView) window
						.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						phone = new_phone.getText().toString().trim();
						if (phone.equals("")) {
							Toast.makeText(PersonalDataActivity.this,
									"手机号码不能为空!", Toast.LENGTH_SHORT).show();
						} else if (!Constants.isMobileNO(phone)) {
							Toast.makeText(PersonalDataActivity.this,
									"请输入正确的手机号!", Toast.LENGTH_SHORT).show();
						} else {
							Message msg = new Message();
							msg.what = 12;
							handler.sendMessage(msg);
						}
					}
				});

				break;
			case 11:
				Toast.makeText(getApplicationContext(), "验证失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				new Thread() {
					@Override
					public void run() {
						toUploadphone();
					}
				}.start();
				break;
			case 13:
				Toast.makeText(getApplicationContext(), "绑定手机号码成功!",
						Toast.LENGTH_SHORT).show();

				break;
			case 14:
				Toast.makeText(getApplicationContext(), "绑定手机号码失败!",
						Toast.LENGTH_SHORT).show();
				break;

			// sex has already been set to the selected label by the radio listener before this
			// thread reads it.
			case 15:
				new Thread() {
					@Override
					public void run() {
						toUploadsex();
					}
				}.start();
				break;
			case 16:
				Toast.makeText(getApplicationContext(), "修改性别成功!",
						Toast.LENGTH_SHORT).show();
				gender_text.setText(sex);
				break;
			case 17:
				Toast.makeText(getApplicationContext(), "修改性别失败!",
						Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}; // 开启一个handler消息

	/**
	 * Blocking form POST used by the nickname, password, phone and gender requests. It returns the
	 * response body for HTTP 200, and an empty string for any other status or any exception.
	 * Callers treat that empty string as failure. The body bytes use the platform default charset,
	 * and Content-Length is that byte count.
	 */
	public String submitPostData(String strUrlPath,
			Map<String, String> params, String encode) {
		String result = "";
		byte[] data = getRequestData(params, encode).toString().getBytes(); // 获得请求体
		try {
			URL url = new URL(strUrlPath);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false); // 设置不使用缓存
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length",
					String.valueOf(data.length));

			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);

			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			int response = httpURLConnection.getResponseCode(); // 获得服务器的响应码

			if (response == HttpURLConnection.HTTP_OK) {

				InputStream inputStream = httpURLConnection.getInputStream();
				result = dealResponseResult(inputStream); // 处理服务器的响应结果
			} else {
				Constants.export("code", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Builds "key=value&key=value" with each value URL-encoded in the given charset. Order follows
	 * HashMap iteration; for example, {user_id "7", sign "x"} can give "user_id=7&sign=x". With an
	 * empty map, deleting at index -1 throws, the exception is caught, and an empty buffer is
	 * returned.
	 */
	public StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体的信息
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1); // 删除最后的一个"&"
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * Copies the stream in 1024-byte chunks and decodes the whole buffer with the platform default
	 * charset. On an IOException, the bytes read so far are still returned.
	 */
	public String dealResponseResult(InputStream inputStream) {
		String resultData = null; // 存储处理的结果
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
