/*
 * Part of the stand-in for the app's backend (see StubServer): the one place where the server
 * keeps the chat service's groups in step with its own, as the real backend does through the chat
 * service. Owner and members are chat account names (hx_account).
 */
package com.dorrivex.NuanTalk.server;

import com.easemob.chat.EMGroupManager;

final class ChatGroups {

    /** Makes the chat group and returns its id, the group's hx_group_id. */
    static String create(String name, String owner) {
        return EMGroupManager.getInstance().createGroup(name, owner).getGroupId();
    }

    static void add(String groupId, String member) {
        EMGroupManager.getInstance().addUsersToGroup(groupId, new String[]{member});
    }

    static void remove(String groupId, String member) {
        EMGroupManager.getInstance().removeUserFromGroup(groupId, member);
    }
}
