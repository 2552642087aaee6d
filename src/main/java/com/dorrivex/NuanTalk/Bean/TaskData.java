/*
 * A task search result with type code 1.
 */
package com.dorrivex.NuanTalk.Bean;

/**
 * 用于任务搜索
 */
public class TaskData extends SearchData {
    public int importance_id;
    public String category;

    @Override
    public int getType() {
        return 1;
    }
}
