/*
 * Base of search results; getType tells the kinds apart: 0 by default for NoticeData, 1 for
 * TaskData and 2 for MessageBean.
 */
package com.dorrivex.NuanTalk.Bean;

public abstract class SearchData {
    public String id;
    public String title;
    public String content;
    public String time;

    public abstract int getType();
}
