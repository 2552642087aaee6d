/*
 * Global search result, holding the matched tasks and the matched notices as separate lists.
 */
package com.example.warmcommunication.model;

import com.dorrivex.NuanTalk.Bean.NoticeData;
import com.dorrivex.NuanTalk.Bean.TaskData;

import java.util.List;

public class GlobalSearchModel extends BaseBean {

    public List<TaskData> taskData;
    public List<NoticeData> noticeData;
}
