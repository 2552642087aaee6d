/*
 * Part of the stand-in for the app's backend (see StubServer): /app/report/* — the reasons a user
 * or a group can be reported for, and the reports made.
 */
package com.dorrivex.NuanTalk.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReportController {

    /** The server's report reasons; a reason's id is its place here, from 1. */
    private static final String[] REASONS = {"色情低俗", "广告骚扰", "诈骗", "其他"};

    static Object handle(String action, Call call) {
        switch (action) {
            case "lists":
                List<Object> reasons = new ArrayList<>();
                for (int i = 0; i < REASONS.length; i++) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("id", String.valueOf(i + 1));
                    map.put("title", REASONS[i]);
                    reasons.add(map);
                }
                return reasons;
            case "reportother":
                return report(call);
            default:
                return null;
        }
    }

    /** A report of a group (group_id) or of a user (user_id) by from_id. */
    private static Object report(Call call) {
        String reason = call.need("report_id", "请选择举报原因");
        if (!reason.matches("[1-9]\\d*") || Integer.parseInt(reason) > REASONS.length) {
            throw new Call.Fail("举报原因不存在");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("report_id", reason);
        entry.put("from_id", Store.user(call.get("from_id")).id);
        if (call.has("group_id")) {
            entry.put("group_id", Store.group(call.get("group_id")).id);
        } else {
            entry.put("user_id", Store.user(call.get("user_id")).id);
        }
        entry.put("create_time", Store.time(System.currentTimeMillis()));
        Store.reports.add(entry);
        return call.done("举报成功");
    }
}
