/*
 * One contact row for the contact selection screen; the field names follow the server's JSON keys
 * shown in the sample, and every value, including sex and is_show_oauth, is kept as text.
 */
package com.example.warmcommunication.model;

import java.io.Serializable;

public class EditContactsSelectBean extends BaseBean implements Serializable {


    /**
     * id : 40
     * sn : 40036
     * name :
     * hx_account : 40036
     * head_portrait : /uploads/images/2015/12/07/11b934c5dbff0615.jpg
     * sex : 0
     * is_show_oauth : 1
     */

    public String id;
    public String sn;
    public String name;
    public String hx_account;
    public String head_portrait;
    public String nick_name;
    public String phone_number;
    public String sex;
    public String is_show_oauth;


}
