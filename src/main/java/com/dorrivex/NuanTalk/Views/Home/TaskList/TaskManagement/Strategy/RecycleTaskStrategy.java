/*
 * Runs the recycle-bin mode of the task list. Unlike the delete mode, it fetches its own list from
 * the server and always shows a fixed recycle-bin title. Tapping rows marks them in a selecting
 * adapter. Confirm sends the selected task ids in one recycle request with no confirmation dialog,
 * and on success the rows are removed from this adapter. Back returns the activity to the default
 * strategy.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy;

import android.view.View;
import android.widget.AdapterView;

import com.dorrivex.NuanTalk.Adapter.TaskManagementAdapter;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：回收站
 */
public class RecycleTaskStrategy extends TaskManagementStrategy implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TaskManagementAdapter adapter;

    private String title;

    public RecycleTaskStrategy(TaskManagementActivity activity) {
        super(activity);
        // Passed true, like the delete mode, so rows can be marked for the recycle action.
        adapter = new TaskManagementAdapter(activity, true);
        title = activity.getString(R.string.recycle_bin);
    }

    @Override
    protected int getTaskMenuLayoutResId() {
        return R.layout.view_task_recycle_layout;
    }

    @Override
    public void initContentView(View layout) {
        layout.findViewById(R.id.mRecycleBackLayout).setOnClickListener(this);
        layout.findViewById(R.id.mUnselectLayout).setOnClickListener(this);
        layout.findViewById(R.id.mConfirmLayout).setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // The list comes from a separate recycle-bin endpoint, not from the default strategy's
        // adapter.
        activity.showLoadingDialog();
        HttpHelper.getRecycleTaskList(new ArrayCallBack<TaskBean>() {
            @Override
            public void onFailure(String message) {
                activity.hideLoadingDialog();
                ToastHelper.showShort(message);
            }

            @Override
            public void onSuccess(ArrayList<TaskBean> result) {
                activity.hideLoadingDialog();
                // The fetched list goes to the activity, which decides which adapter to fill.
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
        switch (v.getId()) {
            case R.id.mUnselectLayout:
                // Only the adapter is cleared here; the title is fixed, so nothing else needs
                // refreshing.
                getAdapter().clearSelected();
                break;
            case R.id.mConfirmLayout:
                checkDeleteTask();
                break;
            case R.id.mRecycleBackLayout:
                activity.backDefaultStrategy();
                break;
        }
    }

    private void checkDeleteTask() {
        List<TaskBean> selectedTask = getAdapter().getSelectedTask();
        // An empty selection shows a notice and sends no request.
        if (selectedTask.isEmpty()) {
            showUnSelectDialog();
        } else {
            // Unlike the delete mode, the request goes out right away with no confirmation dialog.
            deleteTask(selectedTask);
        }
    }

    private void showUnSelectDialog() {
        String message = activity.getString(R.string.dialog_selected_empty);
        PromptDialogFragment.showConfirm(activity.getSupportFragmentManager(), message, null);
    }

    private void deleteTask(final List<TaskBean> selectedTask) {
        activity.showLoadingDialog();
        // Selected ids are joined with commas by the base class, for example tasks 3 and 9 give
        // "3,9".
        String taskIds = getTaskIds(selectedTask);
        HttpHelper.recycleTask(taskIds, new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                activity.hideLoadingDialog();
                // Rows leave the list only after a successful response; on failure they stay,
                // still selected.
                getAdapter().deleteData(selectedTask);
            }

            @Override
            public void onFailure(String message) {
                activity.hideLoadingDialog();
                ToastHelper.showShort(message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getAdapter().setSelectedForPosition(position);
        // The title is constant, so this call sets the same text again after every tap.
        activity.setTitleContent(getTitle());
    }

}
