/*
 * Lists tasks with their title, content, time, importance icon and read and feedback figures. The
 * shown list can be narrowed to all, personal, group or overdue tasks. setData keeps a copy of the
 * full list in allTask, and filter builds a subset from it and passes that to the base adapter, so
 * filtering never drops tasks. The filtered lists hold the same TaskBean objects, so a selection
 * flag set while filtered stays set in the full list. In selectable mode a row's selected state
 * shows the task's isSelected flag; otherwise it marks overdue tasks.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class TaskManagementAdapter extends BaseListAdapter<TaskBean, TaskManagementAdapter.ViewHolder> {

    /**
     * Set once in the constructor; it decides whether the row highlight means "selected" or
     * "overdue".
     */
    private boolean selectable;

    public TaskManagementAdapter(Context context,boolean selectable) {
        super(context);
        this.selectable = selectable;
        // Starts empty, so filter called before any setData shows an empty list.
        allTask = new ArrayList<>();
    }

    @Override
    public void setData(List<TaskBean> data) {
        // Each list loaded becomes the full set; filter shows parts of it through super.setData.
        allTask = new ArrayList<>(data);
        super.setData(data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ViewHolder(getContext(), R.layout.view_task_management);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskBean taskBean = getItem(position);
        holder.mTitleTextView.setText(taskBean.title);
        holder.mContentTextView.setText(taskBean.content);
        holder.mTimeTextView.setText(taskBean.time);
        holder.mTaskImageView.setImageLevel(taskBean.importance_id);

        boolean isSelected;
        if (selectable) {
            isSelected = taskBean.isSelected;
        } else{
            isSelected = taskBean.isTimeOut();
        }
        holder.mLayout.setSelected(isSelected);

        // Categories 0 and 1 use the single-task layout and 2 to 4 use the group layout; any other
        // category changes none of the read or feedback views.
        switch (taskBean.category) {
            case 0:
            case 1:
                refreshDefaultTask(holder, taskBean);
                break;
            case 2:
            case 3:
            case 4:
                refreshGroupTask(holder, taskBean);
                break;
        }
    }

    private void refreshGroupTask(ViewHolder holder, TaskBean taskBean) {
        holder.mReadLayout.setVisibility(View.VISIBLE);
        holder.mFeedbackImageView.setVisibility(View.INVISIBLE);
        // For example, read_per 40 and confirm_per 75 show as "40%" and "75%"; category 3 hides
        // the feedback figure and keeps only the read figure.
        if (taskBean.category == 3) {
            holder.mFeedbackLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.mFeedbackLayout.setVisibility(View.VISIBLE);
            holder.mFeedbackCountTextView.setText(taskBean.confirm_per + "%");
        }
        holder.mReadCountTextView.setText(taskBean.read_per + "%");
    }

    private void refreshDefaultTask(ViewHolder holder, TaskBean taskBean) {
        holder.mReadLayout.setVisibility(View.INVISIBLE);
        holder.mFeedbackLayout.setVisibility(View.INVISIBLE);
        if (taskBean.category == 0) {
            holder.mFeedbackImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.mFeedbackImageView.setVisibility(View.VISIBLE);
            // Only category 1 reaches this line, so the level is 0 for type 1 and otherwise the
            // type itself; for example, type 2 gives level 2.
            int level = taskBean.category == 1 && taskBean.type == 1 ?
                    0 : taskBean.type;
            holder.mFeedbackImageView.setImageLevel(level);
        }
    }

    public class ViewHolder extends BaseViewHolder {
        public View mLayout = $(R.id.mLayout);
        public TextView mTitleTextView = (TextView) $(R.id.mTitleTextView);
        public TextView mContentTextView = (TextView) $(R.id.mContentTextView);
        public TextView mReadCountTextView = (TextView) $(R.id.mReadCountTextView);
        public TextView mFeedbackCountTextView = (TextView) $(R.id.mFeedbackCountTextView);
        public TextView mTimeTextView = (TextView) $(R.id.mTimeTextView);
        public ImageView mFeedbackImageView = (ImageView) $(R.id.mFeedbackImageView);
        public ImageView mTaskImageView = (ImageView) $(R.id.mTaskImageView);
        public View mReadLayout = $(R.id.mReadLayout);
        public View mFeedbackLayout = $(R.id.mFeedbackLayout);

        public ViewHolder(Context context, int layout) {
            super(context, layout);
        }
    }

    /**
     * 清除选中状态
     */
    public void clearSelected() {
        // Clears the flag on every item returned by getData() and then redraws.
        for (TaskBean datum : getData()) {
            datum.isSelected = false;
        }
        notifyDataSetChanged();
    }
    /**
     * 返回所有选中项
     */
    public List<TaskBean> getSelectedTask() {
        List<TaskBean> taskBeen = new ArrayList<>();
        for (TaskBean datum : getData()) {
            if (datum.isSelected) {
                taskBeen.add(datum);
            }
        }
        return taskBeen;
    }

    /**
     * 获取选中的个数
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        for (TaskBean datum : getData()) {
            if (datum.isSelected) {
                selectedCount ++;
            }
        }
        return selectedCount;
    }

    public void setSelectedForPosition(int position) {
        TaskBean taskBean = getItem(position);
        // Flips the flag, so tapping the same row twice restores it.
        taskBean.isSelected = !taskBean.isSelected;
        notifyDataSetChanged();
    }

    private ArrayList<TaskBean> allTask;

    public static final int ALL_TASK = 0;// 全部任务
    public static final int ASTRID_TASK = 1;// 个人任务
    public static final int GROUP_TASKS = 2;// 群组任务
    public static final int OVERDUE_TASKS = 3;// 过期任务

    public void filter(int position) {
        // Takes one of the four constants below; any other value leaves the shown list unchanged.
        switch (position) {
            case ALL_TASK:
                super.setData(allTask);
                break;
            case ASTRID_TASK:
                super.setData(getAstridTask());
                break;
            case GROUP_TASKS:
                super.setData(getGroupTasks());
                break;
            case OVERDUE_TASKS:
                super.setData(getOverdueTasks());
                break;
        }
    }

    private ArrayList<TaskBean> getAstridTask() {
        ArrayList<TaskBean> list = new ArrayList<>();
        for (TaskBean taskBean : allTask) {
            // A task that is not a group task counts as personal.
            if (!taskBean.isGroup()) {
                list.add(taskBean);
            }
        }
        return list;
    }

    private ArrayList<TaskBean> getGroupTasks() {
        ArrayList<TaskBean> list = new ArrayList<>();
        for (TaskBean taskBean : allTask) {
            if (taskBean.isGroup()) {
                list.add(taskBean);
            }
        }
        return list;
    }

    private ArrayList<TaskBean> getOverdueTasks() {
        ArrayList<TaskBean> list = new ArrayList<>();
        for (TaskBean taskBean : allTask) {
            // Overdue is judged by isTimeOut alone, whatever the task's kind, so an overdue task
            // also appears in the personal or group list.
            if (taskBean.isTimeOut()) {
                list.add(taskBean);
            }
        }
        return list;
    }
}
