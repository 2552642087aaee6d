/*
 * Registration response holding the phone number and its validation code.
 */
package com.example.warmcommunication.model;

public class RegisterModel extends BaseBean{

    /**
     * validate_code : aacc
     */

    public String phone_number;
    public String validate_code;
}
