/*
 * One group from a search result; member counts, the validation flag and the joined flag are all
 * kept as strings.
 */
package com.example.warmcommunication.model;

public class GroupData extends BaseBean {

    public String id;
    public String sn;
    public String name;
    public String exist_num;
    public String max_num;
    public String head_portrait;
    public String hx_group_id;
    public String is_validate;
    public String is_join_group;
}
