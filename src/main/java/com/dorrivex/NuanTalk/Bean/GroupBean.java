/*
 * Describes a chat group whose equality and hash come from the raw hx_group_id string.
 */
package com.dorrivex.NuanTalk.Bean;

import android.text.TextUtils;

/**
 * 群组
 */
public class GroupBean extends AccountBean {

    public String group_id;
    public String hx_group_id;


    /**
     * Lower-cased copy for lookups; equals and hashCode use the raw value instead.
     */
    public String getHXGroupId() {
        return TextUtils.isEmpty(hx_group_id) ? null : hx_group_id.toLowerCase();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupBean groupBean = (GroupBean) o;

        // The comparison is case-sensitive, and hx_group_id must be set before it is used.
        return hx_group_id.equals(groupBean.hx_group_id);

    }

    @Override
    public int hashCode() {
        return hx_group_id.hashCode();
    }
}
