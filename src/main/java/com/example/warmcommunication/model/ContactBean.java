/*
 * A contact from the phone's address book, built empty and then filled with a display name and
 * number through the two setters.
 */
package com.example.warmcommunication.model;

import com.dorrivex.NuanTalk.Bean.PhoneBean;

/**
 * 手机通讯录中的联系人
 */
public class ContactBean extends PhoneBean {

    public ContactBean() {
        super(null);
    }

    public void setPhoneNum(String phoneNum) {
        phone_number = phoneNum;
    }

    public void setDisplayName(String displayName) {
        name = displayName;
    }
}
