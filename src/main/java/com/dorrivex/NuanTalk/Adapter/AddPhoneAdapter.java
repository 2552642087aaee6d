/*
 * Shows phone contacts as rows with name, number and a check box, and keeps the selection on each
 * PhoneBean rather than in the view. A tap on a row flips that bean's isSelected flag and redraws
 * the list. onBindViewHolder then reads the flag back into the check box. getSelectedPhone
 * collects the flagged beans in list order. Each holder keeps the bean it last bound, so a click
 * acts on the row's current item.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * Numbers of a phone list. Tapping a row selects or unselects its number.
 */
public class AddPhoneAdapter extends BaseListAdapter<PhoneBean, AddPhoneAdapter.ViewHolder> {

    public AddPhoneAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ViewHolder(getContext(), R.layout.view_add_phone_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PhoneBean phoneBean = getItem(position);
        String name = phoneBean.getName();
        holder.mNameTextView.setText(name);
        holder.mPhoneTextView.setText(phoneBean.phone_number);
        // A number without a name shows once.
        holder.mPhoneTextView.setVisibility(TextUtils.equals(name, phoneBean.phone_number) ? View.GONE : View.VISIBLE);
        holder.mCheckBox.setChecked(phoneBean.isSelected);
        // The click handler flips this bean, so it must be set on every bind; otherwise a reused
        // holder would toggle the item it showed before.
        holder.phoneBean = phoneBean;
    }

    public ArrayList<PhoneBean> getSelectedPhone() {
        ArrayList<PhoneBean> selected = new ArrayList<>();
        for (PhoneBean phoneBean : getData()) {
            if (phoneBean.isSelected) selected.add(phoneBean);
        }
        return selected;
    }

    /**
     * Whether the list holds the number already.
     */
    public boolean contains(PhoneBean phoneBean) {
        // This relies on PhoneBean's equals, so whether two beans with the same number count as
        // one is decided by that class.
        return getData().contains(phoneBean);
    }

    public class ViewHolder extends BaseViewHolder implements View.OnClickListener {

        private CheckBox mCheckBox = $(R.id.mCheckBox);
        private TextView mNameTextView = $(R.id.mNameTextView);
        private TextView mPhoneTextView = $(R.id.mPhoneTextView);
        private PhoneBean phoneBean;

        public ViewHolder(Context context, int layoutResId) {
            super(context, layoutResId);
            getConvertView().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            phoneBean.isSelected = !phoneBean.isSelected;
            // Redraws the whole list rather than one row, so onBindViewHolder sets the check box
            // from the new flag.
            notifyDataSetChanged();
        }
    }
}
