/*
 * Lists contacts for picking, in an expandable list grouped by each contact's getKey(). Groups
 * appear in sorted key order and each group is forced open. addData merges each batch into the
 * map, skipping contacts already in their group, then rebuilds and sorts the keys. Selection lives
 * in each PhoneBean's isSelected flag: the row's selected state shows it and getSelectedItems
 * collects it. clearData empties the map and keys without notifying the list.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SelectContactsAdapter extends BaseExpandableListAdapter {

    /**
     * Group key to the contacts that share it, in insertion order.
     */
    private HashMap<String, ArrayList<PhoneBean>> data;
    /**
     * Sorted key array whose index is the group position; getKeys returns this same array.
     */
    private String[] keys;

    @Override
    public int getGroupCount() {
        // keys is null before the first addData and after clearData, so the list shows no groups
        // then.
        return keys == null ? 0 : keys.length;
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
    public PhoneBean getChild(int groupPosition, int childPosition) {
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
        if (convertView == null) {
            viewHolder = new GroupViewHolder(ContextHelper.getContext(), R.layout.view_select_contacts_group);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        String group = getGroup(groupPosition);
        viewHolder.bindData(group);
        // Expands the group from inside getGroupView, so every group stays open and one the user
        // collapses reopens on the next draw.
        if (!isExpanded) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return viewHolder.getConvertView();
    }

    public String[] getKeys() {
        // Returns the internal array itself, so changing its entries changes the group order the
        // adapter uses.
        return keys;
    }

    public class GroupViewHolder extends BaseViewHolder {

        private TextView mTextView = (TextView) $(R.id.mTextView);

        public GroupViewHolder(Context context, int layout) {
            super(context, layout);
        }

        public void bindData(String key) {
            this.mTextView.setText(key);
        }

    }

    public ArrayList<PhoneBean> getSelectedItems() {
        ArrayList<PhoneBean> selectedItems = new ArrayList<>();
        // Nothing is listed yet, or a refresh has just cleared the list.
        if (keys == null) return selectedItems;
        // Walks groups in sorted key order and contacts in insertion order, so the result matches
        // the order on screen.
        for (String key : keys) {
            ArrayList<PhoneBean> phoneBeans = data.get(key);
            for (PhoneBean phoneBean : phoneBeans) {
                if (phoneBean.isSelected) {
                    selectedItems.add(phoneBean);
                }
            }
        }
        return selectedItems;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
            parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder(ContextHelper.getContext(), R.layout.view_select_contacts_child);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        PhoneBean phoneBean = getChild(groupPosition, childPosition);
        viewHolder.bindData(phoneBean);
        return viewHolder.getConvertView();
    }

    public class ChildViewHolder extends BaseViewHolder {

        private View mLayout = $(R.id.mLayout);
        private NetworkImageView mAvatarImageView = (NetworkImageView) $(R.id.mAvatarImageView);
        private TextView mNameTextView = (TextView) $(R.id.mNameTextView);

        public ChildViewHolder(Context context, int layout) {
            super(context, layout);
            // Volley shows this image until the avatar URL loads, or instead of it when there is
            // none.
            mAvatarImageView.setDefaultImageResId(R.mipmap.msm_touxiang_cion);
        }

        public void bindData(PhoneBean phoneBean) {
            mAvatarImageView.setImageUrl(phoneBean.getAvatarUrl(), ImageLoaderHelper.getInstance());
            mNameTextView.setText(phoneBean.getName());
            // The row's selected state mirrors isSelected, so a changed flag shows only after the
            // row is bound again.
            mLayout.setSelected(phoneBean.isSelected);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void clearData() {
        // Does not notify the list; the old rows stay on screen until the next notify.
        if (keys != null) {
            keys = null;
        }
        if (data != null) {
            data.clear();
        }
    }

    public void addData(ArrayList<PhoneBean> result) {
        if (data == null) {
            // The map is created even when result is null.
            data = new HashMap<>();
        }
        // A null result only ensures the map exists and does not redraw.
        if (result != null) {
            for (PhoneBean phoneBean : result) {
                // Contacts that share a key go into one group; for example, two contacts with key
                // "A" form a single group "A".
                String key = phoneBean.getKey();
                ArrayList<PhoneBean> phoneBeans = data.get(key);
                if (phoneBeans == null) {
                    phoneBeans = new ArrayList<>();
                }
                // 不重复添加
                if (!phoneBeans.contains(phoneBean)) {
                    phoneBeans.add(phoneBean);
                }
                data.put(key, phoneBeans);
            }
            // String order sorts, for example, {"B","A","#"} into "#", "A", "B", because '#' comes
            // before the letters.
            keys = data.keySet().toArray(new String[0]);
            Arrays.sort(keys);
            notifyDataSetChanged();
        }
    }
}
