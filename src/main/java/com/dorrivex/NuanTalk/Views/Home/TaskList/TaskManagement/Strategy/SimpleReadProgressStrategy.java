/*
 * Fills in the read-progress panel of a task screen from one task. The panel is inflated from a
 * view stub, its views are looked up, and then the read and feedback percentages and a grid of
 * task users are shown. Only tasks of category 4 show the feedback figure and put the grid adapter
 * into request mode. Tapping the panel's show-more area opens a full progress screen for the same
 * task.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Adapter.TaskReadProgressAdapter;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.BaseTaskActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskReadProgressActivity;

public class SimpleReadProgressStrategy implements BaseTaskActivity.ReadProgressStrategy, View.OnClickListener {
    private TaskBean taskBean;
    private TextView mFeedbackCountTextView;
    private TextView mReadCountTextView;
    private View mFeedbackLayout;
    private View mReadLayout;
    private GridView mGroupView;
    private TaskReadProgressAdapter adapter;

    public SimpleReadProgressStrategy(TaskBean taskBean) {
        this.taskBean = taskBean;
        adapter = new TaskReadProgressAdapter(ContextHelper.getContext(), taskBean.taskUserList);
        // The grid is capped at four users; the full list is reached through the show-more button.
        adapter.setMaxShowCount(4);
    }

    @Override
    public void initReadViewSub(ViewStub readViewSub) {
        // A view stub can be inflated only once, so this method is meant to run once per stub.
        readViewSub.setLayoutResource(R.layout.view_read_progress);
        View readProgressLayout = readViewSub.inflate();
        readProgressLayout.findViewById(R.id.mShowMoreLayout).setOnClickListener(this);
        mReadLayout = readProgressLayout.findViewById(R.id.mReadLayout);
        mFeedbackLayout = readProgressLayout.findViewById(R.id.mFeedbackLayout);
        mReadCountTextView = (TextView) readProgressLayout.findViewById(R.id.mReadCountTextView);
        mFeedbackCountTextView = (TextView) readProgressLayout.findViewById(R.id.mFeedbackCountTextView);
        mGroupView = (GridView) readProgressLayout.findViewById(R.id.mGroupView);
        // Runs only after every view field above is assigned, since it writes to all of them.
        refreshView();
    }

    private void refreshView() {
        mReadLayout.setVisibility(View.VISIBLE);

        // Category 3 hides the feedback block but keeps its space in the layout; other categories
        // besides 4 leave it as inflated.
        if (taskBean.category == 3) {
            mFeedbackLayout.setVisibility(View.INVISIBLE);
        } else if (taskBean.category == 4/*请求反馈*/) {
            mFeedbackLayout.setVisibility(View.VISIBLE);
            // The percentage is shown as given with a percent sign added, for example 80 becomes
            // "80%".
            mFeedbackCountTextView.setText(taskBean.confirm_per + "%");
        }

        mReadCountTextView.setText(taskBean.read_per + "%");
        // Request mode is on only for category 4, the same case that shows the feedback figure.
        adapter.setRequest(taskBean.category == 4);
        mGroupView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, TaskReadProgressActivity.class);
        // The whole task object is put into the intent, so the progress screen gets the same data
        // this panel shows.
        intent.putExtra("taskBean", taskBean);
        context.startActivity(intent);
    }
}
