/*
 * Result of creating a group: its own id and its hx_group_id.
 */
package com.example.warmcommunication.model;

public class GroupFoundModel extends BaseBean {

    public String id;
    public String hx_group_id;
}
