/*
 * Runs the delete mode of the task list: the user picks tasks, confirms in a dialog, and the
 * chosen task ids go to the server in a single delete request. It shows no separate list of its
 * own; refresh copies in the list the default strategy's adapter already holds, so that list must
 * be loaded first. The title shows how many tasks are selected and is rebuilt after every
 * selection change. Back returns the activity to the default strategy.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy;

import android.view.View;
import android.widget.AdapterView;

import com.dorrivex.NuanTalk.Adapter.TaskManagementAdapter;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.List;

/**
 * 说明:删除任务
 */
public class DeleteTaskStrategy extends TaskManagementStrategy implements AdapterView.OnItemClickListener, View.OnClickListener {
    private TaskManagementAdapter adapter;

    public DeleteTaskStrategy(TaskManagementActivity activity) {
        super(activity);
        // Passed true, which puts this adapter in the mode where rows can be selected.
        adapter = new TaskManagementAdapter(activity, true);
    }

    @Override
    protected int getTaskMenuLayoutResId() {
        return R.layout.view_task_delete_layout;
    }

    @Override
    public void initContentView(View layout) {
        layout.findViewById(R.id.mBackLayout).setOnClickListener(this);
        layout.findViewById(R.id.mUnselectLayout).setOnClickListener(this);
        layout.findViewById(R.id.mConfirmLayout).setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // Takes the default strategy's current data without a network call, so deletions start
        // from what the user last saw.
        List<TaskBean> data = activity.getDefaultTaskStrategy().getAdapter().getData();
        getAdapter().setData(data);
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
        // The count is formatted into the title string; for example three selected rows fill the
        // placeholder with 3.
        int count = getAdapter().getSelectedCount();
        return activity.getString(R.string.delete_task_title, count);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getAdapter().setSelectedForPosition(position);
        // The title is reset right after each tap so the selected count stays current.
        activity.setTitleContent(getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBackLayout:
                activity.backDefaultStrategy();
                break;
            case R.id.mUnselectLayout:
                // Clearing the selection also refreshes the title, which then shows a count of 0.
                getAdapter().clearSelected();
                activity.setTitleContent(getTitle());
                break;
            case R.id.mConfirmLayout:
                checkDeleteTask();
                break;
        }
    }

    //选中后删除任务
    private void checkDeleteTask() {
        final List<TaskBean> selectedTask = getAdapter().getSelectedTask();
        // With nothing selected, only a notice appears and no request is sent.
        if (selectedTask.isEmpty()) {
            showUnSelectDialog();
        } else {
            showDeleteDialog(selectedTask);
        }
    }

    private void showUnSelectDialog() {
        String message = activity.getString(R.string.dialog_selected_empty);
        // A null listener is passed, so this notice triggers no further action.
        PromptDialogFragment.showConfirm(activity.getSupportFragmentManager(), message, null);
    }

    private void showDeleteDialog(final List<TaskBean> selectedTask) {
        String message = activity.getString(R.string.dialog_delete);
        PromptDialogFragment.show(activity.getSupportFragmentManager(), message, new OnPromptDialogListener() {
            @Override
            public boolean onDialogClick(boolean confirm) {
                if (confirm) {
                    deleteTask(selectedTask);
                }
                return true;
            }
        });
    }

    private void deleteTask(final List<TaskBean> selectedTask) {
        activity.showLoadingDialog();
        // The ids go out as one comma-joined string, for example tasks 7 and 12 become "7,12".
        HttpHelper.deleteTask(getTaskIds(selectedTask), new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                activity.hideLoadingDialog();
                // Rows are removed only after the server reports success, using the same list that
                // was sent; on failure the list and selection stay as they were.
                getAdapter().deleteData(selectedTask);
            }

            @Override
            public void onFailure(String message) {
                activity.hideLoadingDialog();
                ToastHelper.showShort(message);
            }
        });
    }

}
