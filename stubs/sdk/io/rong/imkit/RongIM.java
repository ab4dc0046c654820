// Stand-in for the RongCloud IM kit's entry point RongIM (io.rong.imkit, not on Maven Central):
// starts the in-memory chat service of RongIMClient, opens conversations through rong:// links
// (rong://<package>/conversation/<type>?targetId=..&title=..), keeps the user and group info the
// app provides, the listeners the kit's screens call, and reports unread counts.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Call init before anything else, since getInstance is null until then; init also registers the
 * single instance with RongIMClient, so every data change there runs onDataChanged. User and group
 * info comes from the instance's caches first, then from the static providers. A shared requested
 * set, keyed "u/" or "g/" plus the id, stops a provider from being asked again for an id it has
 * not yet answered, until a refresh call clears that key. Titles passed to startConversation are
 * kept per type and id as a fallback for getConversationTitle. Unread listeners are stored per
 * type list, keyed by its Arrays.toString form, and on each data change each one is told the new
 * count only when it differs from the count it was last given.
 */
public class RongIM implements RongIMClient.OnDataChangedListener {

    public interface UserInfoProvider {
        /** The user's info, or null when it is not at hand (then refreshUserInfoCache later). */
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        /** true: handled; false: the list opens the conversation. */
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /** The unread count of the listened-to conversation types, whenever it changes. */
        void onMessageIncreased(int count);
    }

    private static class UnreadRegistration {
        final OnReceiveUnreadCountChangedListener listener;
        final Conversation.ConversationType[] types;
        int lastCount = -1;

        UnreadRegistration(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType[] types) {
            this.listener = listener;
            this.types = types;
        }
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheGroupInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> EXTEND_PROVIDERS =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

    private final RongIMClientWrapper client = new RongIMClientWrapper();
    private final Map<String, UserInfo> userCache = new HashMap<String, UserInfo>();
    private final Map<String, Group> groupCache = new HashMap<String, Group>();
    private final Set<String> requested = new HashSet<String>();
    private final Map<String, String> titles = new HashMap<String, String>();
    private final Map<String, UnreadRegistration> unreadRegistrations = new LinkedHashMap<String, UnreadRegistration>();

    private RongIM() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            RongContext.init(context);
            instance = new RongIM();
            RongIMClient.addOnDataChangedListener(instance);
        }
    }

    /** null before init. */
    public static RongIM getInstance() {
        return instance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public RongIMClientWrapper getRongIMClient() {
        return client;
    }

    public void disconnect() {
        client.disconnect();
    }

    /**
     * Disconnects, and the screens show none of the user's conversations any more; with no push
     * service there is nothing more to stop.
     */
    public void logout() {
        client.disconnect();
        RongIMClient.notifyDataChanged();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        RongIMClient.setOnReceivePushMessageListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** The buttons under the chat input for conversations of this type. */
    public static synchronized void resetInputExtensionProvider(Conversation.ConversationType type,
                                                                InputProvider.ExtendProvider[] providers) {
        EXTEND_PROVIDERS.put(type, providers);
    }

    public static synchronized InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = EXTEND_PROVIDERS.get(type);
        return providers != null ? providers : new InputProvider.ExtendProvider[0];
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (this) {
            userCache.put(userInfo.getUserId(), userInfo);
            requested.remove("u/" + userInfo.getUserId());
        }
        RongIMClient.notifyDataChanged();
    }

    public void refreshGroupInfoCache(Group group) {
        synchronized (this) {
            groupCache.put(group.getId(), group);
            requested.remove("g/" + group.getId());
        }
        RongIMClient.notifyDataChanged();
    }

    /**
     * The cached info, else what the provider answers (asked once until the info is refreshed);
     * null when neither knows it yet.
     */
    public UserInfo getUserInfo(String userId) {
        synchronized (this) {
            UserInfo cached = userCache.get(userId);
            if (cached != null || userInfoProvider == null || !requested.add("u/" + userId)) {
                return cached;
            }
        }
        UserInfo info = userInfoProvider.getUserInfo(userId);
        if (info != null) {
            synchronized (this) {
                requested.remove("u/" + userId);
                if (cacheUserInfo) {
                    userCache.put(userId, info);
                }
            }
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        synchronized (this) {
            Group cached = groupCache.get(groupId);
            if (cached != null || groupInfoProvider == null || !requested.add("g/" + groupId)) {
                return cached;
            }
        }
        Group group = groupInfoProvider.getGroupInfo(groupId);
        if (group != null) {
            synchronized (this) {
                requested.remove("g/" + groupId);
                if (cacheGroupInfo) {
                    groupCache.put(groupId, group);
                }
            }
        }
        return group;
    }

    /** The user's or group's name, else the title the chat was opened with, else the id. */
    public String getConversationTitle(Conversation.ConversationType type, String targetId) {
        String name = null;
        if (type == Conversation.ConversationType.GROUP) {
            Group group = getGroupInfo(targetId);
            name = group != null ? group.getName() : null;
        } else {
            UserInfo user = getUserInfo(targetId);
            name = user != null ? user.getName() : null;
        }
        if (name == null) {
            synchronized (this) {
                name = titles.get(type.name() + "/" + targetId);
            }
        }
        return name != null ? name : targetId;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    /** Opens the app's screen for rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (title != null) {
            synchronized (this) {
                titles.put(type.name() + "/" + targetId, title);
            }
        }
        Uri.Builder uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reports the unread count of these types to this listener now, and whenever it changes. A
     * later call for the same types replaces the listener.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        UnreadRegistration registration = new UnreadRegistration(listener, types);
        registration.lastCount = client.getUnreadCount(types);
        synchronized (this) {
            unreadRegistrations.put(Arrays.toString(types), registration);
        }
        listener.onMessageIncreased(registration.lastCount);
    }

    @Override
    public void onDataChanged() {
        UnreadRegistration[] registrations;
        synchronized (this) {
            registrations = unreadRegistrations.values().toArray(new UnreadRegistration[0]);
        }
        for (UnreadRegistration registration : registrations) {
            int count = client.getUnreadCount(registration.types);
            if (count != registration.lastCount) {
                registration.lastCount = count;
                registration.listener.onMessageIncreased(count);
            }
        }
    }
}
