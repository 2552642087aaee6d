/*
 * Stand-in for the chat SDK's group manager (com.easemob.chat.EMGroupManager), part of the chat
 * service stand-in (see EMChatManager.java). Groups live in this process's store. The backend
 * stand-in makes and changes them, as the real backend does through the chat service, with
 * createGroup, addUsersToGroup and removeUserFromGroup; a group message reaches every member.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final Map<String, EMGroup> groups = new HashMap<>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * The groups of the account logged in here.
     */
    public synchronized List<EMGroup> getAllGroups() {
        String account = EMChatManager.getInstance().account;
        List<EMGroup> result = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.members.contains(account)) result.add(group);
        }
        return result;
    }

    /**
     * @return a new group with a fresh numeric id and the owner in it
     */
    public synchronized EMGroup createGroup(String groupName, String owner) {
        EMGroup group = new EMGroup(EMChatManager.newId(), groupName);
        group.members.add(owner.toLowerCase());
        groups.put(group.getGroupId(), group);
        return group;
    }

    public synchronized void addUsersToGroup(String groupId, String[] members) {
        for (String member : members) {
            groups.get(groupId).members.add(member.toLowerCase());
        }
    }

    public synchronized void removeUserFromGroup(String groupId, String member) {
        groups.get(groupId).members.remove(member.toLowerCase());
    }

    synchronized boolean isGroup(String id) {
        return groups.containsKey(id);
    }

    /**
     * A copy of the group's members, or null for an unknown group.
     */
    synchronized List<String> members(String groupId) {
        EMGroup group = groups.get(groupId);
        return group == null ? null : new ArrayList<>(group.members);
    }
}
