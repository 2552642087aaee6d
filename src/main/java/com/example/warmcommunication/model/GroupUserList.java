/*
 * List wrapper for group members; it does not extend BaseBean, so toString is Object's default.
 */
package com.example.warmcommunication.model;

import java.util.ArrayList;

public class GroupUserList {
    public ArrayList<GroupUserInfo> groupUserInfo;
}
