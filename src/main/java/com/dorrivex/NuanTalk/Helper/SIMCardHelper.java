package com.dorrivex.NuanTalk.Helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Finds the carrier of the SIM card, for asking it about the phone bill.
 */
public class SIMCardHelper {

    private final TelephonyManager telephonyManager;

    public SIMCardHelper(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The bill service of the SIM's carrier, or null with no ready SIM or an unknown carrier.
     * The carrier is read from the operator code (MCC+MNC) of the SIM.
     */
    public TelephoneBill getTelephoneBill() {
        if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return null;
        }
        String operator = telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(operator)) return null;
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return new TelephoneBill("10086");// 中国移动
            case "46001":
            case "46006":
            case "46009":
                return new TelephoneBill("10010");// 中国联通
            case "46003":
            case "46005":
            case "46011":
                return new TelephoneBill("10000");// 中国电信
            default:
                return null;
        }
    }

    public static class TelephoneBill {

        private final String phone;

        TelephoneBill(String phone) {
            this.phone = phone;
        }

        /**
         * The carrier's service number.
         */
        public String getPhone() {
            return phone;
        }

        /**
         * Opens the dialer on the service number.
         */
        public Intent getTelephoneBill() {
            return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        }
    }
}
