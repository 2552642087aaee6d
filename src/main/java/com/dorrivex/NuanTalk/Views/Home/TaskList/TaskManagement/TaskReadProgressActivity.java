/*
 * Shows, in a grid, the users of a task passed in the launching intent under the key taskBean.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement;

import android.widget.GridView;

import com.dorrivex.NuanTalk.Adapter.TaskReadProgressAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.R;

/**
 * 任务完成情况
 *
 */

public class TaskReadProgressActivity extends BaseActivity {

    private GridView mGroupView;

    @Override
    public int getContentView() {
        return R.layout.activity_task_read_progress;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        mGroupView = $(R.id.mGroupView);

        // The intent must carry this extra; without it taskBean is null and reading its user list
        // throws.
        TaskBean taskBean = (TaskBean) getIntent().getSerializableExtra("taskBean");

        TaskReadProgressAdapter adapter = new TaskReadProgressAdapter(this, taskBean.taskUserList);
        // Category 4 calls setRequest(true) on the adapter; every other category passes false.
        adapter.setRequest(taskBean.category == 4);
        mGroupView.setAdapter(adapter);
    }

}
