/*
 * Shows one person's profile from a FriendBean passed in the launching intent and offers the
 * actions that fit it: chat, SMS, dial, edit the remark, add or delete. initContentView reads the
 * bean, initView fills the views and shows or hides them from it, and onClick routes each tap to a
 * dialog, an intent or an HttpHelper request. Each request's callback updates the bean and views
 * and sets RESULT_OK, or returns to MainActivity. Deleting a person who has no server id only
 * records their phone number in an "ignore" set in shared preferences. A background thread also
 * reads the device's phone contacts into mobiles_list.
 */
package com.example.warmcommunication;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.example.warmcommunication.model.ContactBean;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnEditDialogListener;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.Widget.EditDialogFragment;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 个人資料
 */
public class PersonalData extends BaseActivity implements View.OnClickListener{

	private LinearLayout enroll_back,menu;
	private TextView id_text,nickname_text,name_text,phone_text;
	private View end_short_messages,phoning,send_message,delete_friend,add_friend;
	/**
	 * Profile being shown, read from the "FriendBean" extra; addFriend and modifyName change it in
	 * place after a successful request.
	 */
	private FriendBean friendBean;
	private NetworkImageView friend_head_icon;
	private LinearLayout phone_lout;
	private ImageView sex_iamge;
	/** 联系人对象集合 */
	private List<ContactBean> mobiles_list = new ArrayList<ContactBean>();
	/** 查询通讯录时取的列：姓名、号码 */
	public static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER};

	@Override
	public int getContentView() {
		return R.layout.personaldata;
	}


	@Override
	protected void initContentView() {
		super.initContentView();
		// The bean must be read before initView, which reads it for every view it fills.
		friendBean=(FriendBean) getIntent().getSerializableExtra("FriendBean");
		initView();
		// Contacts are scanned on a separate thread, so this returns at once and the list fills
		// while the screen is already shown.
		getAllPhoneNums();
	}

	private void initView() {
		enroll_back = $(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		$(R.id.change_remark).setOnClickListener(this);

		friend_head_icon = $(R.id.friend_head_icon);
		friend_head_icon.setDefaultImageResId(R.mipmap.msm_touxiang_cion);
		friend_head_icon.setImageUrl(friendBean.getAvatarImageUrl(), ImageLoaderHelper.getInstance());

		phone_lout = $(R.id.phone_lout);

		sex_iamge = $(R.id.sex_iamge);
		// An empty sex leaves the layout's default image; "男" picks the boy icon and any other
		// value picks the girl icon.
		if (!TextUtils.isEmpty(friendBean.sex)){
			if (friendBean.sex.equals("男")){
				sex_iamge.setImageResource(R.mipmap.boy_icon);
			}else{
				sex_iamge.setImageResource(R.mipmap.girl_icon);
			}
		}

		id_text = $(R.id.id_text);

		nickname_text = $(R.id.nickname_text);
		name_text = $(R.id.name_text);
		menu=	$(R.id.menu_layout);
		phone_text = $(R.id.phone_text);
		end_short_messages = $(R.id.end_short_messages);
		send_message=	$(R.id.send_message);

		id_text.setText(friendBean.sn);
		nickname_text.setText(friendBean.nick_name);
		name_text.setText(TextUtils.isEmpty(friendBean.name) ? "未设置" : friendBean.name);
		// Viewing one's own profile hides the whole action menu; this is detected by comparing the
		// logged-in user_id with the bean's id.
		if (AccountBean.getInstance().user_id.equals(friendBean.id)){//是自己
			menu.setVisibility(View.GONE);
		}
		phone_text.setText(friendBean.phone_number);
		end_short_messages.setOnClickListener(this);
		send_message.setOnClickListener(this);

		phoning = $(R.id.phoning);
		phoning.setOnClickListener(this);

		delete_friend = $(R.id.delete_friend);
		delete_friend.setOnClickListener(this);

		add_friend = $(R.id.add_friend);
		add_friend.setOnClickListener(this);

		// The visibility blocks run in order and later ones win. A missing hx_account first hides
		// chat and shows SMS, then isShowPhone alone decides whether SMS, dialing and the phone
		// row appear. For example, an empty hx_account with isShowPhone false leaves both message
		// buttons hidden.
		if(TextUtils.isEmpty(friendBean.hx_account)){
			//是通讯录朋友
			send_message.setVisibility(View.GONE);
			end_short_messages.setVisibility(View.VISIBLE);
			end_short_messages.setSelected(true);
		}else{
			send_message.setVisibility(View.VISIBLE);
			send_message.setSelected(true);
		}

		if(friendBean.isFriend()){
			//朋友
			delete_friend.setVisibility(View.VISIBLE);
			add_friend.setVisibility(View.GONE);
		}else{
			//陌生人
			delete_friend.setVisibility(View.GONE);
			add_friend.setVisibility(View.VISIBLE);
		}

		if (friendBean.isShowPhone()){//显示电话
			phone_lout.setVisibility(View.VISIBLE);
			end_short_messages.setVisibility(View.VISIBLE);
			phoning.setVisibility(View.VISIBLE);
		}else{
			phone_lout.setVisibility(View.GONE);
			end_short_messages.setVisibility(View.GONE);
			phoning.setVisibility(View.GONE);
		}

		// Marks whichever message button ended up visible as selected, preferring chat over SMS.
		if(send_message.getVisibility() == View.VISIBLE){
			send_message.setSelected(true);
		}else if(end_short_messages.getVisibility() == View.VISIBLE){
			end_short_messages.setSelected(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.change_remark:
			showChangeRemarkDialog();
			break;
		case R.id.send_message://发送消息
			gotoChatActivity();
			break;
		case R.id.end_short_messages://发送短信
			gotoSMSActivity(friendBean);
			break;
		case R.id.phoning:
			callPhone();
			break;
		case R.id.delete_friend:
			showDeleteFriendDialog();
			break;
		case R.id.add_friend:
			addFriend();
			break;
		}
	}

	/**
	 * Confirming with an empty remark returns false and sends nothing; any other answer returns
	 * true. A confirmed non-empty remark is sent through modifyName, and the boolean is handed
	 * back to EditDialogFragment.
	 */
	private void showChangeRemarkDialog() {
		String message = getString(R.string.change_remark_name);
		EditDialogFragment.show(getSupportFragmentManager(), message, new OnEditDialogListener() {

			@Override
			public boolean onDialogClick(boolean confirm, String remark) {
				if (confirm) {
					if (TextUtils.isEmpty(remark)) {
						return false;
					}

					modifyName(remark);
				}

				return true;
			}
		});
	}

	/** 删除好友询问 */
	private void showDeleteFriendDialog() {
		String message = getString(R.string.delete_friend);
		PromptDialogFragment.show(getSupportFragmentManager(), message, new OnPromptDialogListener() {

			@Override
			public boolean onDialogClick(boolean confirm) {

				if (confirm) {
					// An empty id means the person has no server account and comes only from the
					// phone's contacts. Instead of sending a request, the number is added to the
					// "ignore" set.
					if(TextUtils.isEmpty(friendBean.id)){
						//是通讯录朋友 放入忽略名单
						SharedPreferences sp = ContextHelper.getDefaultSharedPreferences();
						Set<String> ignore = sp.getStringSet("ignore", null);
						if(ignore == null){
							ignore = new HashSet<String>();
						}else{
							// The set from getStringSet is copied before adding because Android
							// requires that instance not be modified; the new set is the one
							// stored.
							ignore = new HashSet<String>(ignore);
						}
						ignore.add(friendBean.phone_number);
						// commit writes synchronously, so the set is stored before MainActivity is
						// started.
						sp.edit().putStringSet("ignore", ignore).commit();
						gotoMainActivity();
					}else{
						deleteFriend();
					}
				}

				return true;
			}
		});
	}
	/** 打电话 */
	private void callPhone() {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + friendBean.phone_number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** 去聊天 */
	private void gotoChatActivity() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The chat button is visible only when hx_account is non-empty, so this runs only for an
		// account holder. The account is lowercased before being passed as userId.
		intent.putExtra("userId",friendBean.hx_account.toLowerCase());
		intent.putExtra("user_name",friendBean.nick_name);
		intent.putExtra("id",friendBean.id);
		intent.putExtra("head",friendBean.head_portrait);
		startActivity(intent);
	}

	/** 添加朋友 **/
	private void addFriend() {
		showLoadingDialog();
		// On success the bean is marked as a friend, the add button is swapped for delete without
		// reloading, and RESULT_OK is set. On failure the server's message is shown and the screen
		// is left unchanged.
		HttpHelper.addFriend(friendBean.id, new ObjectCallBack<String>() {

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}

			@Override
			public void onSuccess(String bean) {
				hideLoadingDialog();
				friendBean.setFriend(true);//设为好友
				add_friend.setVisibility(View.GONE);
				delete_friend.setVisibility(View.VISIBLE);
				setResult(RESULT_OK);
			}
		});
	}

	/** 删除朋友 */
	public void deleteFriend() {
		showLoadingDialog();
		HttpHelper.deleteFriend(friendBean.id, new ObjectCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				hideLoadingDialog();
				gotoMainActivity();
			}

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}
		});
	}

	private void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
		// it, and finish removes this screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/** 修改别名 */
	public void modifyName(final String remark) {
		showLoadingDialog();
		HttpHelper.modifyName(friendBean.id, remark, new ObjectCallBack<String>() {

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}

			@Override
			public void onSuccess(String result) {
				hideLoadingDialog();
				// Success stores the remark as the bean's nick_name, shows it in name_text and
				// sets RESULT_OK for the calling activity.
				friendBean.nick_name = remark;
				name_text.setText(remark);
				setResult(RESULT_OK);
			}
		});
	}
	/**发送短信*/
	private void gotoSMSActivity(FriendBean child) {
		// Spaces are removed from the number before building the smsto URI, which opens a
		// messaging app addressed to it.
		Uri uri = Uri.parse("smsto:"+child.phone_number.replaceAll(" ", ""));
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(sendIntent);
	}

	/** 得到手机通讯录联系人信息 **/
	private void getAllPhoneNums() {

		// 创建一个线程获取联系人
		new Thread() {
			@Override
			public void run() {
				ContentResolver resolver = getContentResolver();

				// 获取手机联系人
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
						null);
				int phoneCount = phoneCursor.getCount();
				if (phoneCount>0) {// 联系人信息不为空
					phoneCursor.moveToFirst();
					String phoneNumber = null;
					while (!phoneCursor.isAfterLast()) {

						ContactBean mContactBean = new ContactBean();
						// Columns come back in PHONES_PROJECTION order, so index 0 is the display
						// name and index 1 the number.
						phoneNumber = phoneCursor.getString(1);
						String contactName = phoneCursor.getString(0);

						if(!TextUtils.isEmpty(phoneNumber)){
							// Numbers are kept by shape. One that is 11 characters after removing
							// spaces and does not start with "0" is stored unchanged. Otherwise,
							// one containing "+" loses the first three characters of the original
							// string, so "+86" followed by 11 digits keeps the 11 digits.
							// Otherwise, one that is 16 characters without spaces loses its first
							// five characters. Anything else is skipped.
							if(phoneNumber.replaceAll(" ", "").length() == 11 && !phoneNumber.substring(0, 1).equals("0")){
								//因为有+86的可能 所以判断长度是否是11位
								if (!mobiles_list.contains(phoneNumber)) {
									mContactBean.setPhoneNum(phoneNumber);
									mContactBean.setDisplayName(contactName);
									mobiles_list.add(mContactBean);
								}
							}else{
								if(phoneNumber.replaceAll(" ", "").contains("+")){
									phoneNumber = phoneNumber.substring(3, phoneNumber.length());
									mContactBean.setPhoneNum(phoneNumber);
									mContactBean.setDisplayName(contactName);
									mobiles_list.add(mContactBean);
								}else{
									//固定电话 去掉前5位
									if(phoneNumber.replaceAll(" ", "").length() == 16){
										phoneNumber = phoneNumber.substring(5, phoneNumber.length());
										mContactBean.setPhoneNum(phoneNumber);
										mContactBean.setDisplayName(contactName);
										mobiles_list.add(mContactBean);
									}
								}
							}
						}
						phoneCursor.moveToNext();
					}
				}
				// The cursor is closed after every row has been read, including when it held no
				// rows.
				phoneCursor.close();
			}
		}.start();
	}

}
