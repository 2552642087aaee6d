/*
 * Stand-in for the chat SDK's checked exception (com.easemob.exceptions.EaseMobException); see
 * chat/EMChatManager.java.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
