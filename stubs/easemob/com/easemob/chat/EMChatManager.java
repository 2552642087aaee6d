/*
 * Stand-in for the chat SDK (com.easemob.*), whose service can't be had here: EMChatManager is its
 * entry point. It works in this process: one store holds every account's conversations and
 * messages (and, in EMGroupManager, every group). The client, getInstance(), logs in by account
 * name (no password) and is the one logged-in client of the process. sendMessage stores the message
 * in the sender's conversation and delivers a copy to the peer's conversation, or to every other
 * member's for a group; the receiving side hears EventNewMessage (EventNewCMDMessage for a command,
 * which is never stored) and the sender's side EventDeliveryAck, then EventReadAck once the
 * receiver acks it with ackMessageRead. Events are heard on the main thread, and only by the client
 * whose logged-in account they are for.
 *
 * Acting as another account (the backend stand-in, tests): forAccount("bob") gives a manager that
 * sends and acks as "bob" without logging in, e.g.
 * EMChatManager.forAccount("bob").sendMessage(EMMessage.createTxtSendMessage("hi", "alice"))
 * reaches "alice"'s conversation, and if "alice" is logged in here her listeners hear it live.
 * A second login of the account already logged in, getInstance().login("alice"), stands for a login
 * elsewhere: the earlier session's connection listeners hear onDisconnected(-1014).
 * Account names are kept in lower case.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final int USER_LOGIN_ANOTHER_DEVICE = -1014;

    private static final EMChatManager client = new EMChatManager(null);
    /**
     * Every account's conversations, by account name, then by peer account or group id.
     */
    private static final Map<String, Hashtable<String, EMConversation>> store = new HashMap<>();
    private static long lastId = System.currentTimeMillis();

    /**
     * The account this manager acts as; for the client the one logged in, null when none is.
     */
    String account;
    private final EMChatOptions chatOptions = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    private final List<EMEventListener> eventListeners = new ArrayList<>();

    private EMChatManager(String account) {
        this.account = account;
    }

    public static EMChatManager getInstance() {
        return client;
    }

    public static EMChatManager forAccount(String account) {
        return new EMChatManager(account.toLowerCase());
    }

    static synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public void login(String account) {
        account = account.toLowerCase();
        if (account.equals(this.account)) {
            final List<EMConnectionListener> earlier = new ArrayList<>(connectionListeners);
            connectionListeners.clear();
            post(() -> {
                for (EMConnectionListener listener : earlier) {
                    listener.onDisconnected(USER_LOGIN_ANOTHER_DEVICE);
                }
            });
        }
        this.account = account;
    }

    public void logout() {
        account = null;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener) {
        if (!eventListeners.contains(listener)) eventListeners.add(listener);
    }

    /**
     * Creates the conversation if there is none yet.
     */
    public EMConversation getConversation(String id) {
        return conversation(account, id);
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        synchronized (store) {
            return conversations(account);
        }
    }

    public void sendMessage(final EMMessage message) throws EaseMobException {
        final String from = account;
        final boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        if (!group && message.getTo() != null) message.setReceipt(message.getTo().toLowerCase());
        final String to = message.getTo();
        List<String> members = group ? EMGroupManager.getInstance().members(to) : new ArrayList<String>();
        if (from == null || to == null || members == null) {
            message.status = EMMessage.Status.FAIL;
            throw new EaseMobException(from == null ? "not logged in" : "no receiver " + to);
        }
        final List<String> receivers = members;
        if (group) receivers.remove(from);
        else receivers.add(to);

        message.stamp(newId(), from);
        if (message.getBody() instanceof ImageMessageBody) {
            ImageMessageBody image = (ImageMessageBody) message.getBody();
            try {
                image.remoteUrl = ChatFiles.put(image.getLocalUrl());
            } catch (IOException e) {
                message.status = EMMessage.Status.FAIL;
                throw new EaseMobException("upload failed: " + e);
            }
        }
        message.status = EMMessage.Status.SUCCESS;
        final boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) conversation(from, to).getAllMessages().add(message);

        post(() -> {
            for (String receiver : receivers) {
                EMMessage copy = message.received();
                if (!cmd) {
                    EMConversation conversation = conversation(receiver, group ? to : from);
                    conversation.getAllMessages().add(copy);
                    conversation.unreadCount++;
                }
                notify(receiver, cmd ? EMNotifierEvent.Event.EventNewCMDMessage
                        : EMNotifierEvent.Event.EventNewMessage, copy);
            }
            if (!cmd) {
                message.setDelivered(true);
                notify(from, EMNotifierEvent.Event.EventDeliveryAck, message);
            }
        });
    }

    /**
     * Marks the received message read and acks it to its sender, whose own message turns read.
     */
    public void ackMessageRead(final String from, String msgId) throws EaseMobException {
        if (account == null) throw new EaseMobException("not logged in");
        EMMessage received = find(account, msgId, EMMessage.Direct.RECEIVE);
        if (received != null && received.isUnread()) {
            received.setUnread(false);
            boolean group = received.getChatType() == EMMessage.ChatType.GroupChat;
            EMConversation conversation = conversation(account, group ? received.getTo() : received.getFrom());
            if (conversation.unreadCount > 0) conversation.unreadCount--;
        }
        final EMMessage sent = find(from.toLowerCase(), msgId, EMMessage.Direct.SEND);
        if (sent != null) {
            post(() -> {
                sent.setUnread(false);
                notify(sent.getFrom(), EMNotifierEvent.Event.EventReadAck, sent);
            });
        }
    }

    private static Hashtable<String, EMConversation> conversations(String account) {
        Hashtable<String, EMConversation> conversations = store.get(account);
        if (conversations == null) store.put(account, conversations = new Hashtable<>());
        return conversations;
    }

    private static EMConversation conversation(String account, String id) {
        synchronized (store) {
            Hashtable<String, EMConversation> conversations = conversations(account);
            EMConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new EMConversation(EMGroupManager.getInstance().isGroup(id));
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    private static EMMessage find(String account, String msgId, EMMessage.Direct direct) {
        synchronized (store) {
            for (EMConversation conversation : conversations(account).values()) {
                for (EMMessage message : conversation.getAllMessages()) {
                    if (message.direct == direct && msgId.equals(message.getMsgId())) return message;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread: the client's listeners hear the event if it is for their account.
     */
    private static void notify(String account, EMNotifierEvent.Event event, EMMessage message) {
        if (!account.equals(client.account)) return;
        for (EMEventListener listener : new ArrayList<>(client.eventListeners)) {
            listener.onEvent(new EMNotifierEvent(event, message));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
