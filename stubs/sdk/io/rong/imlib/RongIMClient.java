// Stand-in for the RongCloud IM SDK's client (io.rong.imlib, not on Maven Central): a small chat
// service kept in this process's memory. Connecting with a token makes its user the current user;
// the user id is the token's text up to the first ':' (the whole token without one). Private and
// group messages go to the other users' conversations here (a group reaches every member the app's
// server named through setGroupMembers), unread until read; users who are not connected get them
// when they connect. Pins, do-not-disturb, the blacklist and quiet hours are kept per user.
// Connect's answer (status, callback, delivered messages, count changes) comes on the main thread
// after a short delay, as a network answer does; other callbacks run on the calling thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Imitates the chat client with a single in-process store of users, keyed by user id and shared by
 * every user the app connects as, so it is all lost when the process ends, whereas the real SDK
 * works through RongCloud's service. The calls that read or change a user's data act for the
 * current user; with none connected they fail with IPC_DISCONNECT or give null, false, zero or an
 * empty list.
 */
public class RongIMClient {

    /**
     * Only three codes exist here, so valueOf turns any other number, such as an error code the
     * real SDK defines, into UNKNOWN.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        IPC_DISCONNECT(-2, "not connected"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public static ErrorCode valueOf(int code) {
            for (ErrorCode errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return UNKNOWN;
        }
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);

        public void onCallback(T t) {
            onSuccess(t);
        }

        public void onFail(ErrorCode errorCode) {
            onError(errorCode);
        }

        public void onFail(int errorCode) {
            onFail(ErrorCode.valueOf(errorCode));
        }
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class GetNotificationQuietHoursCallback {
        /** startTime "HH:MM:SS", spanMinutes 0 when there are no quiet hours. */
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of this delivery follow. */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    /** Told after the current user's conversations or the names shown for them changed. */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /** What one user holds. */
    private static class UserData {
        final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
        final Set<String> pinned = new HashSet<String>();
        final Map<String, Conversation.ConversationNotificationStatus> notificationStatus =
                new HashMap<String, Conversation.ConversationNotificationStatus>();
        final Set<String> blacklist = new HashSet<String>();
        final List<Message> undelivered = new ArrayList<Message>();
        String quietStart = "";
        int quietSpanMinutes;
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, UserData> USERS = new HashMap<String, UserData>();
    /** group id -> its members' user ids, as the app's server last told them */
    private static final Map<String, Set<String>> GROUP_MEMBERS = new HashMap<String, Set<String>>();
    private static final List<OnDataChangedListener> DATA_LISTENERS = new ArrayList<OnDataChangedListener>();
    private static String currentUserId;
    private static ConnectionStatusListener.ConnectionStatus connectionStatus =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private static OnReceivePushMessageListener receivePushMessageListener;
    private static int nextMessageId = 1;
    /** How long a connect takes to answer, as a round trip to the service does. */
    private static final long ANSWER_DELAY_MS = 100;
    /** Counts the disconnects: a connect's answer that comes after one is dropped. */
    private static int disconnects;

    protected RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * The token's user is the current user from now on; the answer comes later on the main thread,
     * unless the connection was dropped or handed to another user first.
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final String userId;
        final int disconnectsBefore;
        synchronized (RongIMClient.class) {
            disconnectsBefore = disconnects;
            if (TextUtils.isEmpty(token)) {
                userId = null;
            } else {
                // The real service issues its own tokens and checks them itself; here any
                // non-empty token is accepted and names its user, so "alice:x1" connects as alice.
                int colon = token.indexOf(':');
                userId = colon >= 0 ? token.substring(0, colon) : token;
                currentUserId = userId;
            }
        }
        answerLater(new Runnable() {
            @Override
            public void run() {
                List<Message> delivered;
                synchronized (RongIMClient.class) {
                    if (disconnects != disconnectsBefore || (userId != null && !userId.equals(currentUserId))) {
                        return;
                    }
                    delivered = new ArrayList<Message>();
                    if (userId != null) {
                        delivered.addAll(user(userId).undelivered);
                        user(userId).undelivered.clear();
                    }
                }
                if (userId == null) {
                    setConnectionStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                setConnectionStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onCallback(userId);
                }
                OnReceiveMessageListener listener = receiveMessageListener;
                if (listener != null) {
                    for (int i = 0; i < delivered.size(); i++) {
                        listener.onReceived(delivered.get(i), delivered.size() - 1 - i);
                    }
                }
                // after what the app posted on hearing of the connection
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataChanged();
                    }
                });
            }
        });
        return INSTANCE;
    }

    private static void answerLater(final Runnable answer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ANSWER_DELAY_MS);
                } catch (InterruptedException e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }, "chat-connect");
        thread.setDaemon(true);
        thread.start();
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** Kept only: there is no push service to deliver chat pushes here. */
    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    public static synchronized void addOnDataChangedListener(OnDataChangedListener listener) {
        if (!DATA_LISTENERS.contains(listener)) {
            DATA_LISTENERS.add(listener);
        }
    }

    public static synchronized void removeOnDataChangedListener(OnDataChangedListener listener) {
        DATA_LISTENERS.remove(listener);
    }

    /**
     * The chat service's side of the app's server: who is in the group now (none once it is
     * dismissed). Group messages reach these users.
     */
    public static synchronized void setGroupMembers(String groupId, List<String> userIds) {
        GROUP_MEMBERS.put(groupId, new HashSet<String>(userIds));
    }

    /**
     * Drops the connection; the user's data stays for the next connect, so the listeners are told
     * of no change.
     */
    public void disconnect() {
        synchronized (RongIMClient.class) {
            currentUserId = null;
            disconnects++;
        }
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Adds the message to the current user's conversation and hands it to the other side: the
     * other user of a private conversation unless they blacklisted the sender, or every other
     * member of the group. Returns the sender's copy, or null when not connected.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message sent;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            String sender = currentUserId;
            UserData senderData = user(sender);
            sent = new Message(nextMessageId++, type, targetId, sender, Message.MessageDirection.SEND, now, content);
            conversation(senderData, type, targetId, true).getMessages().add(sent);
            if (type == Conversation.ConversationType.PRIVATE) {
                UserData receiver = user(targetId);
                if (!targetId.equals(sender) && !receiver.blacklist.contains(sender)) {
                    deliver(receiver, new Message(nextMessageId++, type, sender, sender,
                            Message.MessageDirection.RECEIVE, now, content));
                }
            } else {
                Set<String> members = GROUP_MEMBERS.get(targetId);
                for (String member : members == null ? new HashSet<String>() : members) {
                    if (!member.equals(sender)) {
                        deliver(user(member), new Message(nextMessageId++, type, targetId, sender,
                                Message.MessageDirection.RECEIVE, now, content));
                    }
                }
            }
        }
        notifyDataChanged();
        return sent;
    }

    /** The current user's conversations, pinned ones first, then newest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                return new ArrayList<Conversation>();
            }
            list = new ArrayList<Conversation>(user(currentUserId).conversations.values());
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return a.getSentTime() < b.getSentTime() ? 1 : (a.getSentTime() > b.getSentTime() ? -1 : 0);
            }
        });
        return list;
    }

    /** The current user's messages in a conversation, oldest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                return new ArrayList<Message>();
            }
            Conversation conversation = conversation(user(currentUserId), type, targetId, false);
            return conversation == null ? new ArrayList<Message>() : new ArrayList<Message>(conversation.getMessages());
        }
    }

    /** Unread messages of the current user in conversations of the given types. */
    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                return 0;
            }
            for (Conversation conversation : user(currentUserId).conversations.values()) {
                for (Conversation.ConversationType type : types) {
                    if (conversation.getConversationType() == type) {
                        count += conversation.getUnreadMessageCount();
                    }
                }
            }
        }
        return count;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean changed = false;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                return false;
            }
            Conversation conversation = conversation(user(currentUserId), type, targetId, false);
            if (conversation != null && conversation.getUnreadMessageCount() > 0) {
                conversation.setUnreadMessageCount(0);
                changed = true;
            }
        }
        if (changed) {
            notifyDataChanged();
        }
        return true;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            Conversation conversation = conversation(user(currentUserId), type, targetId, false);
            if (conversation != null) {
                conversation.getMessages().clear();
                conversation.setUnreadMessageCount(0);
            }
        }
        notifyDataChanged();
        succeed(callback, Boolean.TRUE);
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                return false;
            }
            user(currentUserId).conversations.remove(key(type, targetId));
        }
        notifyDataChanged();
        return true;
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (removeConversation(type, targetId)) {
            succeed(callback, Boolean.TRUE);
        } else {
            fail(callback);
        }
    }

    /** The pin holds for the conversation whenever it exists. */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            UserData data = user(currentUserId);
            String key = key(type, targetId);
            if (isTop) {
                data.pinned.add(key);
            } else {
                data.pinned.remove(key);
            }
            Conversation conversation = data.conversations.get(key);
            if (conversation != null) {
                conversation.setTop(isTop);
            }
        }
        notifyDataChanged();
        succeed(callback, Boolean.TRUE);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            status = user(currentUserId).notificationStatus.get(key(type, targetId));
        }
        succeed(callback, status != null ? status : Conversation.ConversationNotificationStatus.NOTIFY);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            user(currentUserId).notificationStatus.put(key(type, targetId), status);
        }
        succeed(callback, status);
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        boolean listed;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            listed = user(currentUserId).blacklist.contains(userId);
        }
        succeed(callback, listed ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST);
    }

    /** A blacklisted user's private messages no longer reach the current user. */
    public void addToBlacklist(String userId, OperationCallback callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            user(currentUserId).blacklist.add(userId);
        }
        succeed(callback);
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            user(currentUserId).blacklist.remove(userId);
        }
        succeed(callback);
    }

    /**
     * The start and span are only stored: nothing here reads them or the do-not-disturb status
     * when delivering, so no notification is held back, unlike the real service, which silences
     * notifications in that window.
     */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                fail(callback);
                return;
            }
            UserData data = user(currentUserId);
            data.quietStart = startTime;
            data.quietSpanMinutes = spanMinutes;
        }
        succeed(callback);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        setNotificationQuietHours("", 0, callback);
    }

    public void getNotificationQuietHours(GetNotificationQuietHoursCallback callback) {
        String start;
        int span;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                if (callback != null) {
                    callback.onError(ErrorCode.IPC_DISCONNECT);
                }
                return;
            }
            UserData data = user(currentUserId);
            start = data.quietStart;
            span = data.quietSpanMinutes;
        }
        if (callback != null) {
            callback.onSuccess(start, span);
        }
    }

    private static UserData user(String userId) {
        UserData data = USERS.get(userId);
        if (data == null) {
            data = new UserData();
            USERS.put(userId, data);
        }
        return data;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private static Conversation conversation(UserData data, Conversation.ConversationType type, String targetId,
                                             boolean create) {
        String key = key(type, targetId);
        Conversation conversation = data.conversations.get(key);
        if (conversation == null && create) {
            conversation = new Conversation(type, targetId);
            conversation.setTop(data.pinned.contains(key));
            data.conversations.put(key, conversation);
        }
        return conversation;
    }

    /** Called with the lock held: the message lands unread in the receiver's conversation. */
    private static void deliver(UserData receiver, Message message) {
        Conversation conversation = conversation(receiver, message.getConversationType(), message.getTargetId(), true);
        conversation.getMessages().add(message);
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        receiver.undelivered.add(message);
    }

    private static void setConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatus != status) {
            connectionStatus = status;
            ConnectionStatusListener listener = connectionStatusListener;
            if (listener != null) {
                listener.onChanged(status);
            }
        }
    }

    /** Tells the listeners that something the chat screens show has changed. */
    public static void notifyDataChanged() {
        List<OnDataChangedListener> listeners;
        synchronized (RongIMClient.class) {
            listeners = new ArrayList<OnDataChangedListener>(DATA_LISTENERS);
        }
        for (OnDataChangedListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    private static <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) {
            callback.onCallback(result);
        }
    }

    private static void fail(ResultCallback<?> callback) {
        if (callback != null) {
            callback.onFail(ErrorCode.IPC_DISCONNECT);
        }
    }

    private static void succeed(OperationCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void fail(OperationCallback callback) {
        if (callback != null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
        }
    }
}
