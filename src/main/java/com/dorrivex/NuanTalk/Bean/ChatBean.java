/*
 * Carries a friend list and a group list returned together.
 */
package com.dorrivex.NuanTalk.Bean;

import com.example.warmcommunication.model.BaseBean;

import java.util.ArrayList;

public class ChatBean extends BaseBean {
    public ArrayList<FriendBean> friendList;
    public ArrayList<GroupBean> groupList;
}
