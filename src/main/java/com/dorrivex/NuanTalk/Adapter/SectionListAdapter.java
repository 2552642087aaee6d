/*
 * Backs an ExpandableListView with two parallel lists: group position i is titles[i] with the
 * items of sections[i]. Subclasses fill both lists in step and supply getChildView. This class
 * draws the title rows, and it expands any group whose header is drawn collapsed, so sections show
 * open.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Items in titled sections that are always expanded. Subclasses fill titles and sections, one
 * list per title, and draw the items.
 */
public abstract class SectionListAdapter<T> extends BaseExpandableListAdapter {

    protected final ArrayList<String> titles = new ArrayList<>();
    /**
     * Must stay the same length as titles, because the counts and lookups here index both by group
     * position.
     */
    protected final ArrayList<List<T>> sections = new ArrayList<>();

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getChild, this has no bounds check: a position past the last section throws.
        return sections.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    /**
     * Null when there is no item at that place.
     */
    @Override
    public T getChild(int groupPosition, int childPosition) {
        // Only the upper bound is checked; a negative position still throws.
        if (groupPosition >= sections.size()) return null;
        List<T> section = sections.get(groupPosition);
        return childPosition < section.size() ? section.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they shift when sections are added or replaced, which is why
        // hasStableIds is false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = convertView == null
                ? new GroupViewHolder(ContextHelper.getContext(), R.layout.view_select_contacts_group)
                : (GroupViewHolder) convertView.getTag();
        viewHolder.mTextView.setText(getGroup(groupPosition));
        // Expanding while drawing keeps every group open. parent must be an ExpandableListView, or
        // the cast fails.
        if (!isExpanded) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return viewHolder.getConvertView();
    }

    public class GroupViewHolder extends BaseViewHolder {

        private TextView mTextView = $(R.id.mTextView);

        public GroupViewHolder(Context context, int layout) {
            super(context, layout);
        }
    }
}
