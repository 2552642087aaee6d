/*
 * Shows search results in an expandable list, grouped by kind. Each result's getType() value
 * indexes one of three heading strings, the result is appended under that heading, and the
 * headings present become the groups. Group order follows the HashMap's key order, not the order
 * of KEYS. Every group view forces its group open, so the children always show. Child rows show an
 * importance icon for kind 1 and a network avatar for the other kinds.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.NoticeData;
import com.dorrivex.NuanTalk.Bean.SearchData;
import com.dorrivex.NuanTalk.Bean.TaskData;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Indexed by SearchData.getType(), so types run 0 to 2; for example, a type 1 result is filed
     * under "个人任务".
     */
    private static final String[] KEYS = {"群通知", "个人任务", "聊天消息"};
    /**
     * Heading to results in arrival order; null until the first non-empty addData.
     */
    private HashMap<String, ArrayList<SearchData>> data;
    /**
     * Snapshot of the map's keys, rebuilt on each addData; a heading's index here is its group
     * position.
     */
    private String[] keys;

    @Override
    public int getGroupCount() {
        // Counts the map's entries, so after clear the count is 0 even though keys is null.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String group = getGroup(groupPosition);
        return data.get(group).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return keys[groupPosition];
    }

    @Override
    public SearchData getChild(int groupPosition, int childPosition) {
        String group = getGroup(groupPosition);
        return data.get(group).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // A fresh holder inflates the layout; a recycled view is given back as its holder, taken
        // from the view's tag.
        if (convertView == null) {
            viewHolder = new GroupViewHolder(ContextHelper.getContext(), R.layout.layout_search_group);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        String group = getGroup(groupPosition);
        viewHolder.mTextView.setText(group);
        // Expanding from inside getGroupView keeps every group open; a group the user collapses
        // opens again on the next draw.
        if (!isExpanded) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return viewHolder.getConvertView();
    }

    public class GroupViewHolder extends BaseViewHolder {

        public TextView mTextView = (TextView) $(R.id.mTextView);

        public GroupViewHolder(Context context, int layout) {
            super(context, layout);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
            parent) {
        SearchData child = getChild(groupPosition, childPosition);
        System.out.println("getChildView.child = " + child);
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder(ContextHelper.getContext(), R.layout.layout_search_child);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        viewHolder.mTitleTextView.setText(child.title);
        viewHolder.mContentTextView.setText(child.content);
        viewHolder.mTimeTextView.setText(child.time);
        // The group's kind comes from its first result. Kind 1 rows are cast to TaskData and show
        // importance as an image level. Rows of other kinds are cast to NoticeData and show an
        // avatar loaded from its URL.
        if (getGroupType(groupPosition) == 1) {
            TaskData taskData = (TaskData) child;
            viewHolder.mAvatarImageView.setVisibility(View.GONE);
            viewHolder.mTaskImageView.setVisibility(View.VISIBLE);
            viewHolder.mTaskImageView.setImageLevel(taskData.importance_id);
        } else {
            NoticeData noticeData = (NoticeData) child;
            String imageUrl = noticeData.getImageUrl();
            System.out.println("SearchExpandableAdapter ==> imageUrl = " + imageUrl);
            viewHolder.mAvatarImageView.setVisibility(View.VISIBLE);
            viewHolder.mTaskImageView.setVisibility(View.GONE);
            viewHolder.mAvatarImageView.setImageUrl(imageUrl, ImageLoaderHelper.getInstance());
        }

        return viewHolder.getConvertView();
    }

    public class ChildViewHolder extends BaseViewHolder {
        private NetworkImageView mAvatarImageView = (NetworkImageView) $(R.id.mAvatarImageView);
        private ImageView mTaskImageView = (ImageView) $(R.id.mTaskImageView);
        private TextView mTitleTextView = (TextView) $(R.id.mTitleTextView);
        private TextView mContentTextView = (TextView) $(R.id.mContentTextView);
        private TextView mTimeTextView = (TextView) $(R.id.mTimeTextView);

        public ChildViewHolder(Context context, int layout) {
            super(context, layout);
        }
    }

    @Override
    public int getGroupTypeCount() {
        // One group type for each KEYS entry, so three.
        return KEYS.length;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Gives 0 when there is no data. Otherwise it gives the type of the group's first result;
        // all results in a group share that type, because addData groups them by type.
        return data == null || data.isEmpty() ? 0 : data.get(keys[groupPosition]).get(0).getType();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void addData(List<? extends SearchData> data) {
        // Null or empty input changes nothing and does not redraw.
        if (data == null || data.isEmpty()) return;
        if (this.data == null) {
            this.data = new HashMap<String, ArrayList<SearchData>>();
        }
        ArrayList<SearchData> searchDatas;
        for (SearchData searchData : data) {
            String key = KEYS[searchData.getType()];
            searchDatas = this.data.get(key);
            if (searchDatas == null) {
                searchDatas = new ArrayList<SearchData>();
                this.data.put(key, searchDatas);
            }
            searchDatas.add(searchData);
        }
        // Rebuilt after every batch so that newly seen headings become groups.
        this.keys = this.data.keySet().toArray(new String[0]);
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the map but keeps the map object for later addData calls; when data was never
        // created nothing happens.
        if (data != null) {
            data.clear();
            keys = null;
            notifyDataSetChanged();
        }
    }
}
