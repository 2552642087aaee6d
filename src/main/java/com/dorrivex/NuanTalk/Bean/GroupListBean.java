/*
 * Holds groups the user created and groups the user joined as two separate lists.
 */
package com.dorrivex.NuanTalk.Bean;

import java.util.ArrayList;

/**
 * 群列表数据对象
 */
public class GroupListBean {
    public ArrayList<GroupBean> createGroup;
    public ArrayList<GroupBean> joinGroup;
}
