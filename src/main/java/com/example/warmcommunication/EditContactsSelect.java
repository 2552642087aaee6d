/*
 * Lets the user pick friends to add to a number book. It fetches the friend list, skips any friend
 * whose nick name is already in the "objecId" extra, and shows the rest in a multi-choice list
 * sorted by pinyin initial. Friend beans go into mlist in server order, while SortModel rows
 * holding only the name and initial letter go into SourceDateList, which is sorted and matches the
 * list positions. On confirm, each checked row is mapped back to its bean by name and by how many
 * times that name occurred before it, and the chosen friends are returned as EditListCompileModel
 * entries.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.warmcommunication.adapter.EditContactsSelectAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.EditContactsSelectBean;
import com.example.warmcommunication.model.EditListCompileModel;
import com.example.warmcommunication.pinyinsequence.CharacterParser;
import com.example.warmcommunication.pinyinsequence.PinyinComparator;
import com.example.warmcommunication.pinyinsequence.SideBar;
import com.example.warmcommunication.pinyinsequence.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 从好友中选择号码本成员：好友按拼音排序、可多选，确定后以 "compileModels" 返回所选成员
 */
public class EditContactsSelect extends BaseActivity implements View.OnClickListener {

	private ListView contact_list;
	private TextView empty_notice;
	private EditContactsSelectAdapter adapter;
	private List<EditContactsSelectBean> mlist = new ArrayList<EditContactsSelectBean>();
	/**
	 * Indices here equal ListView positions and checked positions, unlike mlist, which keeps the
	 * server order.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/** 号码本中已有成员的名字，不再列出 */
	private List<String> objectNames = new ArrayList<String>();
	/**
	 * Read once at start to build the request sign; month is zero-based as Time gives it.
	 */
	private int year, month;

	@Override
	public int getContentView() {
		return R.layout.groupselect;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		String[] objecId = getIntent().getStringArrayExtra("objecId");
		// Without the extra, objectNames stays an empty list and no friend is filtered out.
		if (objecId != null) {
			objectNames = Arrays.asList(objecId);
		}
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;

		findViewById(R.id.fanhui).setOnClickListener(this);
		findViewById(R.id.home_menu).setOnClickListener(this);
		empty_notice = (TextView) findViewById(R.id.empty_notice);
		contact_list = (ListView) findViewById(R.id.contact_list);
		// The ListView tracks checked rows itself in this mode; onClick reads them through
		// getCheckedItemPositions.
		contact_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new EditContactsSelectAdapter(this, mlist, SourceDateList, contact_list);
		contact_list.setAdapter(adapter);
		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.notifyDataSetChanged();
			}
		});
		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The section is the letter's char; -1 means no row has that initial, so the list
				// stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contact_list.setSelection(position);
				}
			}
		});
		getFriendList();
	}

	private void getFriendList() {
		showLoadingDialog();
		// The sign is the MD5 of "year-month" with month counted from 1, so January (Time month 0)
		// ends the text in "-1".
		String secret = MD5Util.ToMD5(year + "-" + (month + 1));
		ApiRequest.getNearBarList(this, AccountBean.getInstance().user_id, secret, new GetFriendListHandler(this));
	}

	class GetFriendListHandler extends JsonHttpHandler {

		public GetFriendListHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			hideLoadingDialog();
			List<EditContactsSelectBean> friends = new Gson().fromJson(response,
					new TypeToken<List<EditContactsSelectBean>>() {
					}.getType());
			CharacterParser characterParser = CharacterParser.getInstance();
			for (EditContactsSelectBean friend : friends) {
				// Matching is by nick name only, so a different friend who shares a nick name with
				// an existing member is also skipped.
				if (objectNames.contains(friend.nick_name)) {
					continue;
				}
				mlist.add(friend);
				SortModel sortModel = new SortModel();
				sortModel.setName(friend.nick_name);
				String letter = characterParser.getSelling(friend.nick_name).substring(0, 1).toUpperCase();
				// The first pinyin letter is upper-cased, and anything outside A–Z is grouped
				// under "#".
				sortModel.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
				SourceDateList.add(sortModel);
			}
			// Collections.sort is stable, so friends with the same name keep their mlist order;
			// the lookup in onClick depends on this.
			Collections.sort(SourceDateList, new PinyinComparator());
			// The empty notice shows only when no friend is left after filtering.
			empty_notice.setVisibility(SourceDateList.isEmpty() ? View.VISIBLE : View.GONE);
			contact_list.setVisibility(SourceDateList.isEmpty() ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			hideLoadingDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.home_menu:
			ArrayList<EditListCompileModel> compileModels = new ArrayList<EditListCompileModel>();
			SparseBooleanArray checked = contact_list.getCheckedItemPositions();
			for (int i = 0; i < SourceDateList.size(); i++) {
				if (!checked.get(i)) {
					continue;
				}
				// 排序不改变同名好友的先后：同名的第几行即是该名字的第几个好友
				int same = 0;
				// Counts the earlier rows with the same name; for example, if rows 3 and 5 are
				// both "Li", row 5 gets same = 1.
				for (int j = 0; j < i; j++) {
					if (SourceDateList.get(j).getName().equals(SourceDateList.get(i).getName())) same++;
				}
				for (EditContactsSelectBean friend : mlist) {
					// same is decremented after the test, so the bean chosen is the (same+1)-th
					// with that name in mlist; with same = 1 that is the second "Li".
					if (friend.nick_name.equals(SourceDateList.get(i).getName()) && same-- == 0) {
						compileModels.add(new EditListCompileModel(friend.id, friend.nick_name, friend.phone_number));
						break;
					}
				}
			}
			// The result list is empty when nothing is checked.
			setResult(RESULT_OK, new Intent().putExtra("compileModels", compileModels));
			finish();
			break;
		default:
			break;
		}
	}
}
