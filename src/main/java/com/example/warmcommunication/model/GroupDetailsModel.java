/*
 * Group detail response: the member and manager lists share the GroupUserInfo type, while the
 * group's own data and the current user's settings in it sit in the nested GroupInfo and
 * CurrentUserInfo types.
 */
package com.example.warmcommunication.model;

import java.util.ArrayList;

public class GroupDetailsModel extends BaseBean {


    public ArrayList<GroupUserInfo> groupUserInfo;
    /**
     * Managers use the same type as ordinary members, so the same flag and name helpers apply to
     * both lists.
     */
    public ArrayList<GroupUserInfo> groupManagerInfo;
    public CurrentUserInfo currentUserInfo;
    public GroupInfo groupInfo;

    public class GroupInfo extends BaseBean {
        public String head_portrait;
        public String id;
        public String user_id;
        public String name;
        public String sn;
        public String is_validate;
        public String user_count;
        public String manager_count;
    }

    public class CurrentUserInfo extends BaseBean {
        public String name;
        public String nick_name;
        public String type;
        public String is_trouble;
        public String is_show_oauth;
    }
}
