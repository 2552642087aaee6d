/*
 * The user's privacy and notification settings, each flag held as a string.
 */
package com.example.warmcommunication.model;

public class PrivacyModel extends BaseBean {

    public String add_validate;
    public String search_for_phone;
    public String search_for_id;
    public String is_voice;
    public String is_shake;
    public String is_blacklist;
    public String is_show_oauth;
}
