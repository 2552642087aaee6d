package com.dorrivex.NuanTalk.Adapter;

import android.text.TextUtils;

import com.dorrivex.NuanTalk.Base.FriendsSearchBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;

/**
 * Search results of friends and group members, listed under the group each was found in; direct
 * friends come under "我的好友".
 */
public class FriendSearchListAdapter extends ContactExpandableListAdapter {

    @Override
    protected String getGroupKey(FriendBean friendBean) {
        String groupName = friendBean instanceof FriendsSearchBean ? ((FriendsSearchBean) friendBean).group_name : null;
        return TextUtils.isEmpty(groupName) ? "我的好友" : groupName;
    }
}
