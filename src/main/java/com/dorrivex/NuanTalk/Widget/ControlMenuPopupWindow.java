/*
 * Builds a four-row popup menu and opens a different screen for each row. The rows are added in
 * order, so MenuPopupWindow gives them view ids 0 to 3. onClick maps that id to an activity class
 * and starts it from the popup content's context.
 */
package com.dorrivex.NuanTalk.Widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.warmcommunication.FriendsSearch;
import com.example.warmcommunication.GroupSendInform;
import com.example.warmcommunication.TelephoneListActivity;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Contacts.GroupList.GroupListActivity;

/**
 * 控制台菜单
 */
public class ControlMenuPopupWindow extends MenuPopupWindow implements
		View.OnClickListener {

	public ControlMenuPopupWindow(Context context) {
		super(context);

		// Order matters here, because each row's id is the number of rows added before it. This
		// first row gets id 0, which matches case 0 in onClick.
		addView(R.mipmap.popupwindow_inform, R.string.mass_announcement, this);
		addView(R.mipmap.popupwindow_note, R.string.mass_texting, this);
		addView(R.mipmap.popupwindow_chat, R.string.group_message, this);
		addView(R.mipmap.popupwindow_friend, R.string.add_friends, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case 0:
			intent = new Intent(v.getContext(), GroupSendInform.class);
			break;
		case 1:
			intent = new Intent(v.getContext(), TelephoneListActivity.class);
			break;
		case 2:
			intent = new Intent(v.getContext(), GroupListActivity.class);
			break;
		case 3:
			intent = new Intent(v.getContext(), FriendsSearch.class);
			break;
		}
		getContentView().getContext().startActivity(intent);
	}
}
