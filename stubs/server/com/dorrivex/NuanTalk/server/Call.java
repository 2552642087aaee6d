/*
 * Part of the stand-in for the app's backend (see StubServer): the fields of one request, read as
 * leniently as the app's callers send them, and the failure a controller answers with.
 */
package com.dorrivex.NuanTalk.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Call {

    /** Ends a call with status 0 and this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final int PAGE_SIZE = 10;

    private final Map<String, String> params;
    /** errorMsg of a successful reply; the app shows it after some writes. */
    String message = "请求成功";

    Call(Map<String, String> params) {
        this.params = params;
    }

    /** The text field, trimmed; null when absent or empty. */
    String get(String name) {
        String value = params.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The first of these fields that is present. */
    String get(String... names) {
        for (String name : names) {
            if (get(name) != null) {
                return get(name);
            }
        }
        return null;
    }

    String need(String name, String missing) {
        String value = get(name);
        if (value == null) {
            throw new Fail(missing);
        }
        return value;
    }

    boolean has(String name) {
        return get(name) != null;
    }

    /** A comma list of ids: trimmed, empties dropped, each once. */
    List<String> ids(String name) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        String value = get(name);
        if (value != null) {
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /** The page asked for (1-based, PAGE_SIZE long) of a list. */
    List<Object> page(List<Object> list) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(get("page")));
        } catch (NumberFormatException e) {
            // the first page
        }
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    /** The acting user, sent as user_id. */
    Store.User user() {
        return Store.user(get("user_id"));
    }

    /** Answers a write with data "" and this message. */
    Object done(String message) {
        this.message = message;
        return "";
    }
}
