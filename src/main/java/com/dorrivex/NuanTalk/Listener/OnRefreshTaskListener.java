/*
 * Callback that hands over a TaskBean to refresh.
 */
package com.dorrivex.NuanTalk.Listener;

import com.dorrivex.NuanTalk.Bean.TaskBean;

public interface OnRefreshTaskListener {
    void onRefreshTask(TaskBean taskBean);
}
