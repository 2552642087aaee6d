/*
 * Stand-in for the chat SDK's event listener (com.easemob.EMEventListener); see
 * chat/EMChatManager.java. Events are heard on the main thread.
 */
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
