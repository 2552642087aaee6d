/*
 * Pairs a friend list with a group list for a conversation view.
 */
package com.dorrivex.NuanTalk.Bean;

import java.util.ArrayList;

public class ConversationBean {

    public ArrayList<FriendBean> friendList;
    public ArrayList<GroupBean> groupList;

}
