/*
 * Stand-in for the chat SDK's connection listener (com.easemob.EMConnectionListener); see
 * chat/EMChatManager.java. A second login of the account already logged in makes the earlier
 * session's listeners hear onDisconnected(-1014).
 */
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
