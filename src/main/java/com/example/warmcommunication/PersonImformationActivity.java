/*
 * Shows the signed-in user's profile and lets them change the portrait, nickname, sex, phone
 * number and region. GetPersonDataListHandler fetches the profile through ApiRequest and fills the
 * text views. Each edit posts the user id and a key built from the year and month, and its handler
 * reloads the profile or moves to the next step. One AlertDialog, dlg, serves the sex, phone and
 * nickname prompts by swapping its content layout. A portrait change runs the gallery or camera,
 * then the system crop activity, then a Base64 upload.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.ChangePhoneNumberBean;
import com.example.warmcommunication.model.PersonDataBeans;
import com.example.warmcommunication.picture.BitmapTo;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.example.warmcommunication.view.Constants;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.R;

import java.io.File;
import java.io.FileNotFoundException;

public class PersonImformationActivity extends BaseActivity implements View.OnClickListener {
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/* 用来标识请求相册的activity */
	private static final int ALBUM_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	/* 用来标识请求裁剪的activity */
	private static final int CROP_REQUEST_CODE = 4;
	/**
	 * User id from AccountBean, read once on creation and sent with every request made from this
	 * screen.
	 */
	private String id;
	private ImageLoader mImageLoader;
	private TextView nickname_text, id_text, phone_text, sex_text, address_text;
	public AlertDialog dlg;
	public Window window;
	/**
	 * Where the crop activity writes its result. It is kept in the intent extras, so it survives a
	 * rebuild of the activity while the crop screen is in front.
	 */
	Uri uritempFile;
	/**
	 * Captured once in initContentView, so every key made on this screen uses the month in which
	 * it was opened, even if it stays open past a month boundary.
	 */
	private int year;
	private int month;
	private PersonDataBeans personDataBeans;
	private ImageView headportrait_image;
	private ChangePhoneNumberBean changePhoneNumberBean;
	/**
	 * Values carried between the steps of the phone change: password comes from the first prompt,
	 * phone from the second, and both go to PersonalVerify; sex is the server value used to
	 * preselect a radio button.
	 */
	String phone;
	String password;
	String sex;

	@Override
	public int getContentView() {
		return R.layout.activity_personaldate;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		// Null on a first launch; set after a rebuild by the extra that onSaveInstanceState
		// stores.
		uritempFile = getIntent().getParcelableExtra("uritempFile");
		initViews();
		mImageLoader = new ImageLoader(this);
		id = AccountBean.getInstance().user_id;
		Time t = new Time();
		// Time.month is zero-based, which is why each key is built with month + 1.
		t.setToNow(); // 取得系统时间
		year = t.year;
		month = t.month;
		getImageLoader();
		// onResume runs after creation as well, so the profile is also requested from there each
		// time the screen comes to the front.
		getPersonDataList();
		dlg = new AlertDialog.Builder(this, R.style.loading_dialog).create();
		dlg.setCancelable(true);

		// The shared dialog is given a view that accepts text, so its window allows input for the
		// nickname and phone layouts that later replace its content.
		EditText edit = new EditText(this);
		dlg.setView(edit);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The URI goes into the activity's own intent rather than outState, because
		// initContentView reads it back from the intent.
		getIntent().putExtra("uritempFile", uritempFile);// 裁剪期间界面可能被重建
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		findViewById(R.id.headportrait_lout).setOnClickListener(this);
		findViewById(R.id.nickname_lout).setOnClickListener(this);
		findViewById(R.id.phone_lout).setOnClickListener(this);
		findViewById(R.id.gender_lout).setOnClickListener(this);
		findViewById(R.id.region_lout).setOnClickListener(this);
		findViewById(R.id.enroll_back).setOnClickListener(this);
		headportrait_image = (ImageView) findViewById(R.id.headportrait_image);
		nickname_text = (TextView) findViewById(R.id.nickname_text);
		id_text = (TextView) findViewById(R.id.id_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
		sex_text = (TextView) findViewById(R.id.gender_text);
		address_text = (TextView) findViewById(R.id.region_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads after returning from DistrictActivity, PersonalVerify or the crop flow, so the
		// fields show what the server now holds.
		getPersonDataList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.headportrait_lout:
			showChangeHead();
			break;
		case R.id.nickname_lout:
			showChangeName();
			break;
		case R.id.phone_lout:
			showChangePhone();
			break;
		case R.id.gender_lout:
			showChangeSex();
			break;
		case R.id.region_lout:
			// This result is not read in onActivityResult; the screen shows the new region through
			// the onResume reload.
			startActivityForResult(new Intent(PersonImformationActivity.this, DistrictActivity.class), 10000);

			break;

		default:
			break;
		}

	}
	/**
	 * 修改头像
	 */
	private void showChangeHead() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height pushes the bottom sheet to the lower edge, and
		// width MATCH_PARENT spans the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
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
		Button storage_btn = (Button) view.findViewById(R.id.storage_btn);
		storage_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 调用android的图库（相册）
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, ALBUM_REQUEST_CODE);
			}
		});
		Button photograph_btn = (Button) view.findViewById(R.id.photograph_btn);
		photograph_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to temp.jpg in external storage; onActivityResult
				// reopens that same path instead of reading the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, CAMERA_REQUEST_CODE);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 操作未成功时返回 */
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case ALBUM_REQUEST_CODE:// 调用Gallery返回的
			if (data != null) {
				startCrop(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:// 调用相机拍照
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			startCrop(Uri.fromFile(picture));

			break;
		case CROP_REQUEST_CODE:
			// 从操作结果返回 切割头像
			Log.e("data", "data===" + data);
			try {
				// Reads the 300x300 crop from the path set in startCrop. If the file is missing,
				// only the stack trace is printed and nothing is uploaded.
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));// 解析裁剪后的图片
				changeHeadImage(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}
	private void changeHeadImage(Bitmap photo) {
		// For example, April 2024 gives year 2024 and month 3, so time is "2024-4", with no zero
		// padding. The same string feeds MD5Util.ToMD5 in every request method here.
		String time = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(time);
		// The cropped bitmap goes to the server as a Base64 string, not as a file upload.
		String photoBitmap = BitmapTo.bitmapToBase64(photo);

		ApiRequest.getUpdataHead(PersonImformationActivity.this, id, photoBitmap, key, new ChangePersonHeadHandler(PersonImformationActivity.this));
	}
	 
	/**
	 * 从相册或照相机中获得图片后 调用此方法对该图片进行裁剪
	 * 
	 * @param uri
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio and a 300x300 output give a square portrait. The output goes to
		// small.jpg and overwrites the previous crop each time.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		// Recorded in the field before launching, since the crop result is read from this URI
		// rather than from the returned intent.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}
	/*
	 * 修改性别
	 */
	private void showChangeSex() {
		dlg.show();
		window = dlg.getWindow();
		window.setContentView(R.layout.dialog_personaldata_gender);
		final RadioButton bar_radiobutton_booking = (RadioButton) window.findViewById(R.id.bar_radiobutton_booking);

		final RadioButton bar_radiobutton_package = (RadioButton) window.findViewById(R.id.bar_radiobutton_package);
		// Only an exact match with the literal selects the first button; a null or any other value
		// selects the second.
		if (sex != null && sex.equals("男")) {
			bar_radiobutton_booking.setChecked(true);
		} else {
			bar_radiobutton_package.setChecked(true);

		}

		RadioGroup bar_radiogroup = (RadioGroup) window.findViewById(R.id.bar_radiogroup);
		// The listener is attached after the preselection, so setChecked above does not send an
		// update. Tapping the already selected button changes nothing and sends nothing.
		bar_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == bar_radiobutton_booking.getId()) {

					dlg.dismiss();
					// The text of the chosen radio button is what is stored and sent, so the
					// layout's labels must match the values the server returns.
					sex = bar_radiobutton_booking.getText().toString();
					changeSex(sex);
				} else if (checkedId == bar_radiobutton_package.getId()) {
					dlg.dismiss();
					sex = bar_radiobutton_package.getText().toString();
					 changeSex(sex);
				}
			}
		});
	}
	/*
	 * 方名  备注
	 *  修改性别
	 */
	private void changeSex(String sex) {
		String time = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(time);
		showLoadingDialog();
		// Sex and nickname changes share ChangePersonHandler, which closes dlg and reloads the
		// profile on success.
		ApiRequest.getUpdataSex(PersonImformationActivity.this, id, sex, key, new ChangePersonHandler(PersonImformationActivity.this));
	}
	private void showChangePhone() {
		dlg.show();
		window = dlg.getWindow();
		window.setContentView(R.layout.dialog_personaldata_phone);
		final EditText login_password = (EditText) window.findViewById(R.id.login_password);
		TextView cancel_text = (TextView) window.findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView affirm_text = (TextView) window.findViewById(R.id.affirm_text);
		affirm_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = login_password.getText().toString().trim();
				// The password is trimmed first, so input made only of spaces counts as empty and
				// the dialog stays open.
				if (password.equals("")) {
					ToastHelper.showShort("登录密码不能为空");
				} else {
					dlg.dismiss();
					checkPsw(password);
				}
			}
		});
	}
	//验证密码
	private void checkPsw(String password) {
		String time = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(time);
		// The password is hashed with MD5Util.ToMD, not ToMD5, before it is sent for checking. The
		// plain value stays in the password field for PersonalVerify.
		String psd = MD5Util.ToMD(password);
		showLoadingDialog();
		// The phone prompt continues only in GetCheckPhonePwdHandler.onDo, after the server
		// accepts the password.
		ApiRequest.getEditPhoneCheckPwd(PersonImformationActivity.this, id, psd, key, new GetCheckPhonePwdHandler(PersonImformationActivity.this));

	}
	
	//    修改手机号
	private void changePhoneNumber(String phone) {
		String time = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(time);
		showLoadingDialog();
		ApiRequest.getUpdataPhone(PersonImformationActivity.this, id, phone, key, new ChangePhoneNumberHandler(PersonImformationActivity.this));
	}

	private void showChangeName() {
		dlg.show();
		window = dlg.getWindow();
		window.setContentView(R.layout.dialog_change_nickname);
		final EditText nickname_text = (EditText) window.findViewById(R.id.nickname_text);
		LinearLayout affirm_lout = (LinearLayout) window.findViewById(R.id.affirm_lout);

		affirm_lout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nickname_text.getText().toString().trim();
				// The literal "null" is rejected as well as empty input. The dialog stays open
				// until ChangePersonHandler closes it on success.
				if (name.equals("") || name.equals("null")) {
					ToastHelper.showShort("昵称不能为空");
				} else {
					changeName(name);
				}
			}
		});
	}
	private void changeName(String name) {
		String time = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(time);
		showLoadingDialog();
		ApiRequest.getUpdataName(PersonImformationActivity.this, id, name, key, new ChangePersonHandler(PersonImformationActivity.this));
	}

	private void getPersonDataList() {
		String time = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(time);
		showLoadingDialog();
		ApiRequest.getPersonData(PersonImformationActivity.this, id, key, new GetPersonDataListHandler(PersonImformationActivity.this));
	}

	class GetPersonDataListHandler extends JsonHttpHandler {

		public GetPersonDataListHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String data) {
			super.onDo(data);
			Log.e(TAG, "PersonalDataActivity" + data);
			Gson gson = new Gson();
			// Every request method here shows the loading dialog, so each handler hides it on
			// success and on failure.
			hideLoadingDialog();
			personDataBeans = gson.fromJson(data, PersonDataBeans.class);
			sex = personDataBeans.sex;

			sex_text.setText(personDataBeans.sex);
			address_text.setText(personDataBeans.address);
			phone_text.setText(personDataBeans.phone_number);
			nickname_text.setText(personDataBeans.nick_name);
			id_text.setText(personDataBeans.sn);
			mImageLoader.DisplayImage(ApiUrl.HOST + "/" + personDataBeans.head_portrait, headportrait_image, false);

		}

		@Override
		public void onFail(String data) {
			super.onFail(data);
			hideLoadingDialog();
		}

	}

	private class ChangePhoneNumberHandler extends JsonHttpHandler {

		public ChangePhoneNumberHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String data) {
			super.onDo(data);
			hideLoadingDialog();
			ToastHelper.showShort("绑定成功");
			Gson gson = new Gson();
			changePhoneNumberBean = gson.fromJson(data, ChangePhoneNumberBean.class);
			dlg.dismiss();
			Log.e("changePhoneNumberBean", "data==" + changePhoneNumberBean.validate_code +"phone==" +phone);
			Intent intent = new Intent(PersonImformationActivity.this, PersonalVerify.class);
			intent.putExtra("data", changePhoneNumberBean.validate_code);
			intent.putExtra("phone", phone);
			intent.putExtra("password", password);
			intent.putExtra("id", id);

			startActivityForResult(intent, 10000);
		}

		@Override
		public void onFail(String data) {
			super.onFail(data);
			hideLoadingDialog();
		}

	}

	private class ChangePersonHandler extends JsonHttpHandler {

		public ChangePersonHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String data) {
			super.onDo(data);
			hideLoadingDialog();
			dlg.dismiss();
			ToastHelper.showShort("修改成功");
			getPersonDataList();
		}

		@Override
		public void onFail(String data) {
			super.onFail(data);
			hideLoadingDialog();
		}

	}
	private class GetCheckPhonePwdHandler extends JsonHttpHandler {

		public GetCheckPhonePwdHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String data) {
			super.onDo(data);
			hideLoadingDialog();
			ToastHelper.showShort("验证成功");
			dlg.show();
			window = dlg.getWindow();
			window.setContentView(R.layout.dialog_personaldata_phone2);
			final EditText new_phone = (EditText) window.findViewById(R.id.new_phone);
			TextView cancel_text = (TextView) window.findViewById(R.id.cancel_text);
			cancel_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			TextView affirm_text = (TextView) window.findViewById(R.id.affirm_text);
			affirm_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					phone = new_phone.getText().toString().trim();
					if (phone.equals("")) {
						ToastHelper.showShort("手机号码不能为空");
					} else if (!Constants.isMobileNO(phone)) {
						ToastHelper.showShort("请输入正确的手机号");
					} else {
						changePhoneNumber(phone);
					}
				}
			});
		}

		@Override
		public void onFail(String data) {
			super.onFail(data);
			hideLoadingDialog();
		}



	}


	private class ChangePersonHeadHandler extends JsonHttpHandler {

		public ChangePersonHeadHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String data) {
			super.onDo(data);
			ToastHelper.showShort("修改成功");
			// Calling onResume directly reruns getPersonDataList, which refreshes the views and
			// loads the new portrait URL.
			onResume();
		}

	}




}
