/*
 * Callback for a prompt dialog button, told only whether the positive one was pressed.
 */
package com.dorrivex.NuanTalk.Listener;

public interface OnPromptDialogListener {
    boolean onDialogClick(boolean positive);
}
