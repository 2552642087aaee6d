/*
 * Part of the stand-in for the app's backend (see StubServer): /app/Multisms/* — the log of mass
 * SMS, which the phone itself sends.
 */
package com.dorrivex.NuanTalk.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class MultiSmsController {

    static Object handle(String action, Call call) {
        if (!action.equals("sendmsg")) {
            return null;
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("user_id", Store.user(call.get("global_user_id")).id);
        entry.put("sender_phone", call.get("sender_phone"));
        entry.put("create_time", Store.time(System.currentTimeMillis()));
        Store.smsLog.add(entry);
        return call.done("发送成功");
    }
}
