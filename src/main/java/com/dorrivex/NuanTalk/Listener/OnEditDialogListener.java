/*
 * Callback for an edit dialog button, given which side was pressed and the entered text.
 */
package com.dorrivex.NuanTalk.Listener;

public interface OnEditDialogListener {
    boolean onDialogClick(boolean positive, String content);
}
