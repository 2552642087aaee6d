/*
 * Reuses the group-admin avatar grid for all of a group's members, giving its listener setters
 * member names.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;

import com.example.warmcommunication.adapter.GroupAdminNumberAdapter;

/**
 * 群成员头像列表，最后一格为添加成员：与群管理员头像列表相同的格子，但列出全部成员
 */
public class GroupMemberAdapter extends GroupAdminNumberAdapter {

    public GroupMemberAdapter(Context context) {
        super(context);
    }

    public void setAddListener(View.OnClickListener addListener) {
        setAddAdminListener(addListener);
    }

    /**
     * Told of a click on a member's avatar, whose tag is the GroupUserInfo.
     */
    public void setShowListener(View.OnClickListener showListener) {
        setShowAdminListener(showListener);
    }

    @Override
    public int getCount() {
        // 5 members give 6 cells, and an empty group still shows the add cell.
        return getData().size() + 1;
    }
}
