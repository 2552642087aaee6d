/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers
 * the app's calls from state it keeps in memory (Store). This file is the frame: it starts the
 * server, routes /app/<controller>/<action> to the controller classes beside it, wraps every answer
 * in the envelope {"status":1|0,"errorMsg":"…","data":…}, and serves stored files under /uploads/.
 */
package com.dorrivex.NuanTalk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A controller answers one action of its own with the data of the reply. */
    interface Controller {
        Object handle(String action, Call call);
    }

    private static final Map<String, Controller> CONTROLLERS = new HashMap<>();

    static {
        CONTROLLERS.put("user", UserController::handle);
        CONTROLLERS.put("validate", ValidateController::handle);
        CONTROLLERS.put("search", SearchController::handle);
        CONTROLLERS.put("home", HomeController::handle);
        CONTROLLERS.put("group", GroupController::handle);
        CONTROLLERS.put("systemnotice", SystemNoticeController::handle);
        CONTROLLERS.put("task", TaskController::handle);
        CONTROLLERS.put("phonelist", PhoneListController::handle);
        CONTROLLERS.put("multisms", MultiSmsController::handle);
        CONTROLLERS.put("report", ReportController::handle);
        CONTROLLERS.put("feedback", FeedbackController::handle);
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static String address;

    /**
     * Starts the server once, on a free port of 127.0.0.1, and points the app at it through the
     * system property nuantalk.server. Returns the address, e.g. http://127.0.0.1:40123.
     */
    public static synchronized String start() {
        if (address == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", StubServer::exchange);
                server.start();
                address = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("the stand-in server did not start", e);
            }
            System.setProperty("nuantalk.server", address);
        }
        return address;
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        // The request line as sent: a leading "//" would otherwise be read as an authority.
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        if (path.startsWith("/uploads/")) {
            byte[] file;
            synchronized (Store.class) {
                file = Store.uploads.get(path);
            }
            String type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            send(exchange, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
            return;
        }
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[1].equals("app")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0);
        reply.put("errorMsg", "");
        reply.put("data", "");
        try {
            Call call = new Call(parameters(exchange));
            synchronized (Store.class) {
                Controller controller = CONTROLLERS.get(parts[2].toLowerCase());
                Object data = controller == null ? null : controller.handle(parts[3].toLowerCase(), call);
                if (data == null) {
                    throw new Call.Fail("接口不存在：" + parts[2] + "/" + parts[3]);
                }
                reply.put("status", 1);
                reply.put("errorMsg", call.message);
                reply.put("data", data);
            }
        } catch (Call.Fail fail) {
            reply.put("errorMsg", fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("errorMsg", "请求参数错误");
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of the query string and of a url-encoded or multipart body. */
    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), params);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The text fields of a multipart body; the app sends no file parts. */
    private static void decodeMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String key = name.group(1);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
