/*
 * Part of the chat SDK stand-in (see EMChatManager.java): the chat service's file store. A sent
 * image is stored here, in memory, and served back over HTTP on 127.0.0.1 under its remote URL,
 * so receivers and the task screens load it the way they load any remote image.
 */
package com.easemob.chat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class ChatFiles {

    private static final Map<String, byte[]> files = new HashMap<>();
    private static ServerSocket server;

    /**
     * Stores the file and returns its remote URL.
     */
    static synchronized String put(String localPath) throws IOException {
        byte[] data = Files.readAllBytes(new File(localPath).toPath());
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(ChatFiles::serve, "chat-files");
            thread.setDaemon(true);
            thread.start();
        }
        String name = EMChatManager.newId() + ".jpg";
        files.put(name, data);
        return "http://127.0.0.1:" + server.getLocalPort() + "/chatfiles/" + name;
    }

    private static synchronized byte[] get(String name) {
        return files.get(name);
    }

    private static void serve() {
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String path = in.readLine().split(" ")[1];
                // the request's headers are read to the blank line before the answer
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) ;
                byte[] data = get(path.substring(path.lastIndexOf('/') + 1));
                OutputStream out = socket.getOutputStream();
                out.write(((data == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK")
                        + "\r\nContent-Length: " + (data == null ? 0 : data.length) + "\r\n\r\n").getBytes());
                if (data != null) out.write(data);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
