/*
 * An entry in the number book with id, name and number; the number goes through the PhoneBean
 * constructor and the other two are assigned after it.
 */
package com.example.warmcommunication.model;

import com.dorrivex.NuanTalk.Bean.PhoneBean;

/**
 * 号码本中的一个号码；isSelect 为列表中的勾选状态
 */
public class EditListCompileModel extends PhoneBean {

    public boolean isSelect;

    public EditListCompileModel(String id, String name, String phone_number) {
        super(phone_number);
        this.id = id;
        this.name = name;
    }
}
