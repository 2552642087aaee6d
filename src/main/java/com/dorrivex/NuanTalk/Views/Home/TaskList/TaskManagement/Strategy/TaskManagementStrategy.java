/*
 * Defines what every task-list mode must provide so the management activity can swap modes: a menu
 * layout, an adapter, a row-tap listener, a title and a refresh action. Each strategy inflates its
 * menu once and wires its buttons through initContentView. It also provides a shared filter-menu
 * listener and a helper that joins the selected task ids into one request string.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.AdapterView;

import com.dorrivex.NuanTalk.Adapter.TaskManagementAdapter;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;
import com.dorrivex.NuanTalk.Widget.FilterMenuPopupWindow;

import java.util.List;

public abstract class TaskManagementStrategy {
    public TaskManagementActivity activity;
    public View mTaskMenuLayout;

    public TaskManagementStrategy(TaskManagementActivity activity) {
        this.activity = activity;
    }

    public View getTaskMenuLayout() {
        // The menu is inflated on first request and cached, so initContentView runs once per
        // strategy instance.
        if (mTaskMenuLayout == null) {
            mTaskMenuLayout = View.inflate(activity, getTaskMenuLayoutResId(), null);
            initContentView(mTaskMenuLayout);
        }
        return mTaskMenuLayout;
    }

    @LayoutRes
    protected abstract int getTaskMenuLayoutResId();

    public abstract void initContentView(View layout);

    public View.OnClickListener getMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every menu tap; the chosen position is passed to
                // whichever adapter the current strategy returns.
                FilterMenuPopupWindow window = new FilterMenuPopupWindow(v.getContext(), new FilterMenuPopupWindow.OnFilterListener() {
                    @Override
                    public void onFilter(int position) {
                        getAdapter().filter(position);
                    }
                });
                window.showAsDropDown(v);
            }
        };
    }

    public abstract TaskManagementAdapter getAdapter();

    public abstract AdapterView.OnItemClickListener getOnItemClickListener();

    public String getTaskIds(List<TaskBean> selectedTask) {
        // Null or empty input gives an empty string.
        if (selectedTask == null || selectedTask.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (TaskBean taskBean : selectedTask) {
            builder.append(",").append(taskBean.id);
        }
        // Each id is prefixed with a comma and the first comma is cut off, for example ids 7, 12,
        // 30 build ",7,12,30" and return "7,12,30".
        return builder.substring(1);
    }

    public abstract CharSequence getTitle();

    public abstract void refresh();

}
