/*
 * Lets the user pick friends to invite into a group and sends the invitation. The screen reloads
 * the invite list from the server on every resume, using an MD5 of the current "year-month" text
 * as the key. Friends whose id is already in groupNumberId are dropped. The remaining nicknames
 * are turned into pinyin-sorted rows, with a side letter bar that jumps to each section. On
 * confirm, the row positions the adapter recorded are deduplicated and mapped back to friends by
 * nickname. Each picked friend becomes a JSON object, and the whole array is posted to
 * inviteFriend.
 */
package com.example.warmcommunication;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.warmcommunication.adapter.GroupSelectAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupInviteList;
import com.example.warmcommunication.pinyinsequence.CharacterParser;
import com.example.warmcommunication.pinyinsequence.PinyinComparator;
import com.example.warmcommunication.pinyinsequence.SideBar;
import com.example.warmcommunication.pinyinsequence.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelect extends BaseActivity implements View.OnClickListener {
	/**
	 * 邀请好友到群
	 */
	private ListView contact_list;
	private TextView dialog;
	private SideBar sideBar;

	private GroupSelectAdapter adapter;

	/**
	 * 汉字转拼音工具
	 */
	private CharacterParser characterParser;
	/**
	 * Display rows built from mlist nicknames and sorted by pinyin, so their order differs from
	 * mlist; selected positions index into this list, not into mlist.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 拼音比较器
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * id is sent with the invite-list request and group_id is the group passed to inviteFriend;
	 * both come from the launching intent.
	 */
	String id, group_id;
	/**
	 * Friends not yet in the group, in server order; rows are matched back to these entries by
	 * nickname.
	 */
	public List<GroupInviteList> mlist = new ArrayList<>();
	public List<GroupInviteList> friends;
	/**
	 * Rebuilt empty on each confirm and filled by removeDuplicate, so picks from an earlier
	 * attempt are not resent.
	 */
	JSONArray datas = new JSONArray();
	/**
	 * Ids of current group members, read from the intent and scanned for every friend in the
	 * response, so the extra must be present.
	 */
	private String[] groupNumberId;

	private ImageView back;
	private LinearLayout home_menu;
	private int year;
	private int month;
	private TextView empty_notice;

	@Override
	protected void initContentView() {
		super.initContentView();
		Intent intent = super.getIntent();
		id = intent.getStringExtra("id");
		group_id = intent.getStringExtra("group_id");
		groupNumberId = intent.getStringArrayExtra("groupNumberId");
		// Time.month is zero-based, so getInviteList adds 1 before building the key text; month
		// index 0 becomes "1".
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		initView();
	}

	@Override
	public int getContentView() {
		return R.layout.groupselect;
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		back = (ImageView) findViewById(R.id.fanhui);
		back.setOnClickListener(this);
		pinyinComparator = new PinyinComparator();
		empty_notice = (TextView) findViewById(R.id.empty_notice);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contact_list.setSelection(position);
				}
			}
		});
		contact_list = (ListView) findViewById(R.id.contact_list);
		home_menu = (LinearLayout) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lists are cleared before refetching, because onDo appends to mlist and would
		// otherwise duplicate every friend on each resume.
		if (SourceDateList != null) {
			SourceDateList.clear();
		}
		mlist.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getInviteList();
	}

	private void getInviteList() {
		showLoadingDialog();
		String text = year + "-" + (month + 1);
		// The request key is the MD5 of "year-month" as captured in initContentView, not
		// recomputed here.
		String key = MD5Util.ToMD5(text);
		ApiRequest.getGroupInviteList(this, id, key, new GetInviteListHandler(
				this));
	}

	class GetInviteListHandler extends JsonHttpHandler {

		public GetInviteListHandler(Context context) {
			super(context);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
		public void onDo(String response) {
			super.onDo(response);
			hideLoadingDialog();
			Log.e(TAG, "response" + response);
			Gson gson = new Gson();
			// The response body is a JSON array of friends.
			friends = gson.fromJson(response,
					new TypeToken<List<GroupInviteList>>() {
					}.getType());
			// mlist first takes every friend, then entries whose id matches a member id are
			// removed again by object equality.
			mlist.addAll(friends);

			// 去掉已在群内的成员
			for (GroupInviteList i : friends) {
				for (int j = 0; j < groupNumberId.length; j++) {
					if (groupNumberId[j].equals(i.id)) {
						mlist.remove(i);
					}
				}
			}
			Log.e(TAG, "mlist==" + mlist.toString());
			// Names are taken in mlist order and handed to filledData, which builds one row per
			// name.
			String[] data = new String[mlist.size()];
			for (int i = 0; i < mlist.size(); i++) {
				data[i] = mlist.get(i).nick_name;
			}
			SourceDateList = filledData(data);
			if (SourceDateList.isEmpty()) {
				empty_notice.setVisibility(View.VISIBLE);
				contact_list.setVisibility(View.GONE);
			} else {
				empty_notice.setVisibility(View.GONE);
				contact_list.setVisibility(View.VISIBLE);
			}
			// Sorting after the empty check is fine because an empty list stays empty; the adapter
			// is always recreated from the sorted rows.
			Collections.sort(SourceDateList, pinyinComparator);
			setAdapter();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_menu:
			getConfirm();
			break;
		case R.id.fanhui:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 去重
	 * 
	 * @param list
	 */
	public void removeDuplicate(List<Integer> list) {
		int i;
		// Removes repeated positions in place and keeps the first occurrence; j walks down from
		// the end so a removal never shifts an index still to be checked. Example: [3, 5, 3] with
		// i = 0 removes index 2 and leaves [3, 5].
		for (i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		// 收集选中的联系人
		if (list.size() > 0) {
			for (i = 0; i < list.size(); i++) {
				Integer integer = list.get(i);
				// same is decremented only when the nickname matches, because the && skips it
				// otherwise. The friend chosen is the match where it reaches 0. Example: same = 1
				// with two friends of that name: the first match sees 1 and leaves 0, and the
				// second match is taken.
				int same = adapter.getSameNameBefore(integer);
				for (int j = 0; j < mlist.size(); j++) {
					if (SourceDateList.get(integer).getName()
							.equals(mlist.get(j).nick_name) && same-- == 0) {
						try {
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("name", mlist.get(j).nick_name);
							jsonObj.put("id", mlist.get(j).id);
							jsonObj.put("hx_account", mlist.get(j).hx_account);
							datas.put(jsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	}

	private void getConfirm() {
		datas = new JSONArray();
		// Before the list response arrives there is no adapter and therefore no selection, so
		// confirm does nothing.
		if (adapter == null) {// 好友列表未取到
			return;
		}
		// The adapter's recorded positions are deduplicated in place; removeDuplicate then fills
		// datas.
		removeDuplicate(adapter.integers);
		Log.e("getConfirm", "data==" + datas.toString());
		// No request is sent when nothing was picked, so the screen stays open.
		if (datas.length() > 0) {
			showLoadingDialog();
			HttpHelper.inviteFriend(group_id, datas.toString(),
					new ObjectCallBack<String>() {
						@Override
						public void onSuccess(String datas) {
							hideLoadingDialog();
							// RESULT_OK tells the caller the invitation went through before this
							// screen closes.
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailure(String message) {
							hideLoadingDialog();
							ToastHelper.showShort(message);
						}

					});
		}
	}

	private void setAdapter() {
		// 实例化
		adapter = new GroupSelectAdapter(this, mlist, SourceDateList,
				contact_list);
		contact_list.setAdapter(adapter);
		contact_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click handler only calls notifyDataSetChanged, so rows redraw from whatever
				// state the adapter holds.
				adapter.notifyDataSetChanged();
			}
		});

	}

	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音

			String pinyin = characterParser.getSelling(date[i]);
			// Only the first pinyin letter is used as the section key.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
}
