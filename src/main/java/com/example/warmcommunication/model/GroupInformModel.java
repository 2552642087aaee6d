/*
 * A group notice reduced to its id and title.
 */
package com.example.warmcommunication.model;

public class GroupInformModel extends BaseBean {
    public String id;
    public String title;
}
