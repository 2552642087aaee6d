/*
 * Personal profile data shown and edited in the user centre: number, nickname, avatar path, sex,
 * phone, email and address.
 */
package com.example.warmcommunication.model;

public class PersonDataBeans extends BaseBean{


    /**
     * sn : 10550
     * head_portrait : /uploads/ic_launcher.png
     * sex : 0
     * address : ceshi
     */

    public String sn;
    public String nick_name;
    public String head_portrait;
    public String sex;
    public String phone_number;
    public String email;
    public String address;


}
