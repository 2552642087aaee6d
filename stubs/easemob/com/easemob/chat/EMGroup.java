/*
 * Stand-in for the chat SDK's group (com.easemob.chat.EMGroup); see EMGroupManager.java.
 */
package com.easemob.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMGroup {

    private final String groupId;
    private final String groupName;
    /**
     * Account names, lower case; the owner is one of them.
     */
    final Set<String> members = new LinkedHashSet<>();

    EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
