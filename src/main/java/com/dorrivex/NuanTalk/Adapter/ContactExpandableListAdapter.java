package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.Listener.OnAdapterClickListener;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Friends and phone contacts in one list, in sections by getGroupKey (the index letter) with the
 * keys sorted, so a key's index in getKeys is its group position.
 */
public class ContactExpandableListAdapter extends SectionListAdapter<FriendBean> {

    private final ArrayList<FriendBean> contacts = new ArrayList<>();

    private OnAdapterClickListener<FriendBean> accountListener;
    private OnAdapterClickListener<FriendBean> phoneListener;

    public void setAccountListener(OnAdapterClickListener<FriendBean> accountListener) {
        this.accountListener = accountListener;
    }

    public void setPhoneListener(OnAdapterClickListener<FriendBean> phoneListener) {
        this.phoneListener = phoneListener;
    }

    /**
     * The section a contact is listed under.
     */
    protected String getGroupKey(FriendBean friendBean) {
        return friendBean.getKey();
    }

    /**
     * Adds the contacts not listed yet. A friend and a phone contact with the same number are one
     * entry: the one with a chat account is kept. A null list changes nothing.
     */
    public void addData(List<? extends FriendBean> list) {
        if (list == null) return;
        for (FriendBean friendBean : list) {
            int index = contacts.indexOf(friendBean);
            if (index < 0) {
                contacts.add(friendBean);
            } else if (TextUtils.isEmpty(contacts.get(index).hx_account) && !TextUtils.isEmpty(friendBean.hx_account)) {
                contacts.set(index, friendBean);
            }
        }
        HashMap<String, List<FriendBean>> data = new HashMap<>();
        for (FriendBean friendBean : contacts) {
            String key = getGroupKey(friendBean);
            List<FriendBean> section = data.get(key);
            if (section == null) {
                section = new ArrayList<>();
                data.put(key, section);
            }
            section.add(friendBean);
        }
        titles.clear();
        titles.addAll(data.keySet());
        Collections.sort(titles);
        sections.clear();
        for (String key : titles) {
            sections.add(data.get(key));
        }
        notifyDataSetChanged();
    }

    /**
     * No redraw happens here; the list updates on the next addData or notifyDataSetChanged.
     */
    public void clearData() {
        contacts.clear();
        titles.clear();
        sections.clear();
    }

    /**
     * The section titles, in group order.
     */
    public String[] getKeys() {
        return titles.toArray(new String[0]);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder = convertView == null
                ? new ChildViewHolder(ContextHelper.getContext(), R.layout.view_contact_child)
                : (ChildViewHolder) convertView.getTag();
        viewHolder.bindData(getChild(groupPosition, childPosition));
        return viewHolder.getConvertView();
    }

    public class ChildViewHolder extends BaseViewHolder {

        private NetworkImageView mAvatarImageView = $(R.id.mAvatarImageView);
        private TextView mNameTextView = $(R.id.mNameTextView);
        private TextView mPhoneTextView = $(R.id.mPhoneTextView);

        public ChildViewHolder(Context context, int layout) {
            super(context, layout);
            mAvatarImageView.setDefaultImageResId(R.mipmap.msm_touxiang_cion);
        }

        public void bindData(FriendBean friendBean) {
            mAvatarImageView.setImageUrl(friendBean.getAvatarImageUrl(), ImageLoaderHelper.getInstance());
            mAvatarImageView.setTag(friendBean);
            mAvatarImageView.setOnClickListener(accountListener);
            mNameTextView.setText(friendBean.getName());
            // The call button shows only for a number its owner lets others see.
            boolean showPhone = phoneListener != null && friendBean.isShowPhone()
                    && !TextUtils.isEmpty(friendBean.phone_number);
            mPhoneTextView.setVisibility(showPhone ? View.VISIBLE : View.GONE);
            mPhoneTextView.setTag(friendBean);
            mPhoneTextView.setOnClickListener(phoneListener);
        }
    }
}
