/*
 * Holds the validation code returned while changing the phone number.
 */
package com.example.warmcommunication.model;

public class ChangePhoneNumberBean extends BaseBean {

    /**
     * validate_code : 81db
     */

    public String validate_code;

}
