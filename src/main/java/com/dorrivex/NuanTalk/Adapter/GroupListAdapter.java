/*
 * Holds groups in titled sections, built on SectionListAdapter's parallel titles and sections
 * lists. addData either appends a new title with its list or swaps the list under an existing
 * title. Both lists therefore stay the same length, so one group position indexes both. Each child
 * row shows a group's avatar and name.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.GroupBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups in titled sections, in the order the sections were added.
 */
public class GroupListAdapter extends SectionListAdapter<GroupBean> {

    /**
     * Adds a section, or replaces the groups of the section with that title. A null list gives an
     * empty section.
     */
    public void addData(String title, List<GroupBean> groups) {
        // Replacing null keeps getChildrenCount and getChild from failing on this section.
        if (groups == null) groups = new ArrayList<>();
        // Titles match by equals, so adding "A" twice replaces the first list and keeps its
        // position.
        int index = titles.indexOf(title);
        if (index < 0) {
            titles.add(title);
            sections.add(groups);
        } else {
            // The given list object itself is stored, so later changes to it show after the next
            // redraw.
            sections.set(index, groups);
        }
        notifyDataSetChanged();
    }

    /**
     * No redraw happens here; callers notify after refilling.
     */
    public void clearData() {
        titles.clear();
        sections.clear();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new holder inflates the row layout; a recycled row's holder is read back from its tag.
        ChildViewHolder viewHolder = convertView == null
                ? new ChildViewHolder(ContextHelper.getContext(), R.layout.view_select_contacts_child)
                : (ChildViewHolder) convertView.getTag();
        GroupBean group = getChild(groupPosition, childPosition);
        viewHolder.mAvatarImageView.setImageUrl(group.getAvatarImageUrl(), ImageLoaderHelper.getInstance());
        viewHolder.mNameTextView.setText(group.name);
        return viewHolder.getConvertView();
    }

    public class ChildViewHolder extends BaseViewHolder {

        private NetworkImageView mAvatarImageView = $(R.id.mAvatarImageView);
        private TextView mNameTextView = $(R.id.mNameTextView);

        public ChildViewHolder(Context context, int layout) {
            super(context, layout);
            mAvatarImageView.setDefaultImageResId(R.mipmap.msm_touxiang_cion);
        }
    }
}
