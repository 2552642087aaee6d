/*
 * Friend record with an added group name field.
 */
package com.dorrivex.NuanTalk.Base;

import com.dorrivex.NuanTalk.Bean.FriendBean;

public class FriendsSearchBean extends FriendBean {
    public String group_name;
}
