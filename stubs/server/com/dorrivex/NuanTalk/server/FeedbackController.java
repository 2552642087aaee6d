/*
 * Part of the stand-in for the app's backend (see StubServer): /app/feedback/* — the users'
 * feedback on the app.
 */
package com.dorrivex.NuanTalk.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class FeedbackController {

    static Object handle(String action, Call call) {
        if (!action.equals("sendfeed")) {
            return null;
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("user_id", call.user().id);
        entry.put("content", call.need("content", "请输入反馈内容"));
        entry.put("create_time", Store.time(System.currentTimeMillis()));
        Store.feedback.add(entry);
        return call.done("反馈成功");
    }
}
