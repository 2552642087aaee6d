/*
 * Hosts a switchable task list. A strategy object supplies the menu bar, list adapter, title, menu
 * and item click handlers, and the refresh action; this activity swaps strategies in and routes
 * events to the current one. It starts on a lazily created default strategy and can switch back to
 * it. Pull-to-refresh and successful results from launched screens both call the current
 * strategy's refresh, and loaded data comes back through refreshData into that strategy's adapter.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrivex.NuanTalk.Adapter.TaskManagementAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy.DefaultTaskStrategy;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy.TaskManagementStrategy;

import java.util.ArrayList;

/**
 * 任务管理
 *
 */

public class TaskManagementActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE = 1024;

    private LinearLayout mTaskMenuLayout;
    private TextView mTitleTextView;
    private PullToRefreshListView mListView;

    /**
     * Created once on first request and then reused, so returning to the default keeps the same
     * instance; taskStrategy holds whichever strategy is active.
     */
    private TaskManagementStrategy defaultStrategy;
    private TaskManagementStrategy taskStrategy;

    @Override
    public int getContentView() {
        return R.layout.activity_task_management;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        mTaskMenuLayout = $(R.id.mTaskMenuLayout);
        mTitleTextView = $(R.id.mTitleTextView);

        initListView();

        backDefaultStrategy();
    }

    private void initListView() {
        mListView = $(R.id.mListView);
        mListView.setOnRefreshListener(this);
        // Only a pull down from the top triggers a refresh; there is no pull-up loading.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    public void setTaskManagementStrategy(TaskManagementStrategy strategy) {

        // Assigned first because refresh and the helpers below all read taskStrategy. The menu
        // container is emptied before adding, so only the new strategy's menu shows.
        taskStrategy = strategy;

        taskStrategy.refresh();

        refreshTaskMenuLayout();

        refreshListView();
        refreshTitle();
    }

    private void refreshTitle() {
        setTitleContent(taskStrategy.getTitle());
    }

    private void refreshListView() {
        mListView.setAdapter(taskStrategy.getAdapter());
        mListView.setOnItemClickListener(this);
    }

    public void refreshTaskMenuLayout() {
        mTaskMenuLayout.removeAllViews();
        mTaskMenuLayout.addView(taskStrategy.getTaskMenuLayout());
    }

    public TaskManagementStrategy getDefaultTaskStrategy() {

        if (defaultStrategy == null)
            defaultStrategy = new DefaultTaskStrategy(this);
        return defaultStrategy;
    }

    public void backDefaultStrategy() {
        setTaskManagementStrategy(getDefaultTaskStrategy());
    }

    /**
     * Sets an adapter directly without changing the strategy, so refreshData still feeds the
     * strategy's own adapter.
     */
    public void setAdapter(BaseListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setTitleContent(CharSequence content) {
        mTitleTextView.setText(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes on any OK result regardless of request code, so changes made in child screens
        // show on return.
        if (resultCode == RESULT_OK && taskStrategy != null) {
            taskStrategy.refresh();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (taskStrategy != null) {
            taskStrategy.refresh();
        }
    }

    public void onMenuClick(View view) {
        if (taskStrategy != null) {
            View.OnClickListener clickListener = taskStrategy.getMenuClickListener();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    public void refreshData(ArrayList<TaskBean> result) {

        // Stops the pull-to-refresh indicator even when no strategy or adapter is present. The
        // strategy's adapter must be a TaskManagementAdapter, or the cast throws.
        mListView.onRefreshComplete();

        if (taskStrategy != null) {
            TaskManagementAdapter adapter = (TaskManagementAdapter) taskStrategy.getAdapter();
            if (adapter != null)
                adapter.setData(result);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 将 HeaderViewListAdapter 转型
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) parent.getAdapter();
        int headerSize = headerAdapter.getHeadersCount();
        position -= headerSize;// 需要去掉头部的个数

        if (position >= 0 && taskStrategy != null) {
            AdapterView.OnItemClickListener itemClickListener = taskStrategy.getOnItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        }
    }
}
