/*
 * Runs the task list's normal mode: it loads the user's tasks from the server, shows them through
 * its own adapter and opens a task's detail screen when a row is tapped. Its menu bar has three
 * buttons: add opens the create-task screen, while recycle and delete hand the host activity a
 * different strategy object. Those two strategies are created on first use and kept in fields, so
 * returning to them later reuses the same adapter and menu view.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrivex.NuanTalk.Adapter.TaskManagementAdapter;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.CreateTaskActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskDetailActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;

import java.util.ArrayList;

public class DefaultTaskStrategy extends TaskManagementStrategy implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String title;
    /**
     * Built with false as its second argument, while the delete and recycle strategies pass true
     * and use the adapter's selection calls.
     */
    private TaskManagementAdapter adapter;

    /**
     * Created lazily by the getter below and then reused, so its adapter and inflated menu survive
     * switching modes.
     */
    private TaskManagementStrategy recycleStrategy;
    private TaskManagementStrategy deleteStrategy;

    public DefaultTaskStrategy(TaskManagementActivity activity) {
        super(activity);
        title = activity.getString(R.string.task_list);
        adapter = new TaskManagementAdapter(activity, false);
    }

    @Override
    public int getTaskMenuLayoutResId() {
        return R.layout.view_task_default_layout;
    }

    public TaskManagementStrategy getRecycleStrategy() {
        // Created on the first tap of the recycle button and reused on every later tap.
        if (recycleStrategy == null) {
            recycleStrategy = new RecycleTaskStrategy(activity);
        }
        return recycleStrategy;
    }

    public TaskManagementStrategy getDeleteStrategy() {
        if (deleteStrategy == null) {
            deleteStrategy = new DeleteTaskStrategy(activity);
        }
        return deleteStrategy;
    }

    @Override
    public void initContentView(View layout) {
        layout.findViewById(R.id.mRecycleLayout).setOnClickListener(this);
        layout.findViewById(R.id.mDeleteLayout).setOnClickListener(this);
        layout.findViewById(R.id.mAddLayout).setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // The loading dialog is hidden on both the failure and the success path, so a request that
        // returns either way never leaves it showing.
        activity.showLoadingDialog();
        HttpHelper.getTaskList(new ArrayCallBack<TaskBean>() {
            @Override
            public void onFailure(String message) {
                activity.hideLoadingDialog();
                ToastHelper.showShort(message);
            }

            @Override
            public void onSuccess(ArrayList<TaskBean> result) {
                activity.hideLoadingDialog();
                // The activity receives the fetched list and decides which adapter to fill.
                activity.refreshData(result);
            }
        });
    }

    @Override
    public TaskManagementAdapter getAdapter() {
        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void onClick(View v) {
        // Recycle and delete swap the activity into another mode; ids that do not match a button
        // are ignored.
        switch (v.getId()) {
            case R.id.mRecycleLayout:
                activity.setTaskManagementStrategy(getRecycleStrategy());
                break;
            case R.id.mDeleteLayout:
                activity.setTaskManagementStrategy(getDeleteStrategy());
                break;
            case R.id.mAddLayout:
                gotoAddTaskActivity();
                break;
            default:
                break;
        }
    }

    private void gotoAddTaskActivity() {
        //创建任务
        Intent intent = new Intent(activity, CreateTaskActivity.class);
        // Started for a result with the activity's shared request code, so the activity can react
        // when the create screen closes.
        activity.startActivityForResult(intent, TaskManagementActivity.REQUEST_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //任务列表中的可跳转任务详情
        TaskBean taskBean = adapter.getItem(position);
        // Positions the adapter cannot resolve return null here, and the tap is then ignored.
        if (taskBean == null) return;
        Intent intent = new Intent(activity, TaskDetailActivity.class);
        intent.putExtra("taskId", taskBean.id);
        // The category is sent as text, so the detail screen must read it as a string, not an int.
        intent.putExtra("category", String.valueOf(taskBean.category));
        activity.startActivityForResult(intent, TaskManagementActivity.REQUEST_CODE);
    }

}
