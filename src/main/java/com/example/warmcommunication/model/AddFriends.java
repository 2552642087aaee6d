/*
 * Search result holding the matched users and the matched groups as two separate lists.
 */
package com.example.warmcommunication.model;

import java.util.List;

public class AddFriends extends BaseBean {
    public List<UserData> userData;
    public List<GroupData> groupData;
}
