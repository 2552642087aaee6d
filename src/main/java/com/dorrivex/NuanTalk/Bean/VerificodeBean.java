/*
 * Holds a phone number and the verification code sent for it.
 */
package com.dorrivex.NuanTalk.Bean;

public class VerificodeBean {
    public String phone_number;
    public String validate_code;

}
