/*
 * Stand-in for the app's servers: the group routes of the backend stand-in (create, edit, the hot
 * group list, my groups, a creator's groups, group detail, members and the member search, join,
 * quit, dismiss, remove a member, the fans one may invite and the invitations). Not the real
 * server: the data lives in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.rong.imlib.RongIMClient;

/**
 * A group (the app's Usergroup) has a name (1 to 10 characters), an introduction, a picture, its
 * creator and its members, the creator first, then in the order they joined, up to
 * {@link #MAX_MEMBERS}. Anyone logged in may join or quit (the creator dismisses instead); the
 * creator edits it, removes members and invites his fans, who become members at once (the app has
 * no screen to accept an invitation); each invitation is kept. A dismissed group is gone: its
 * detail answers code 20.
 * <p>
 * The hot list puts the groups with the most members first, the newer first among equals. Chat
 * tokens are not handed out here: the app reads its chat token from the User it logs in with
 * ("rongtoken"). Each change of the members is told to the chat stand-in
 * ({@link RongIMClient#setGroupMembers}), as the app's server tells the chat service, so a group
 * message reaches every member. Tests reach the data with {@link #of}.
 */
public class GroupRoutes {
    private static final int PAGE_SIZE = 20;
    /** Members a group may have, its creator included. */
    static final int MAX_MEMBERS = 100;
    /** Longest group name, in characters. */
    private static final int MAX_NAME = 10;

    private static final Map<Backend, GroupRoutes> INSTANCES = new WeakHashMap<Backend, GroupRoutes>();

    /** The group data of a running stand-in. */
    public static GroupRoutes of(Backend backend) {
        synchronized (INSTANCES) {
            return INSTANCES.get(backend);
        }
    }

    /** One group. */
    public static class Group {
        public final long groupId;
        public final long creatorId;
        public String name;
        public String intro;
        public String portrait;
        public final long createdAt = System.currentTimeMillis();
        /** user id -> Groupuser record (its own id and the time of joining), creator first */
        final Map<Long, long[]> members = new LinkedHashMap<Long, long[]>();

        Group(long groupId, long creatorId) {
            this.groupId = groupId;
            this.creatorId = creatorId;
        }
    }

    /** One invitation: the group, the invited user, who invited and when. */
    public static class Invitation {
        public final long groupId;
        public final long userId;
        public final long inviterId;
        public final long time = System.currentTimeMillis();

        Invitation(long groupId, long userId, long inviterId) {
            this.groupId = groupId;
            this.userId = userId;
            this.inviterId = inviterId;
        }
    }

    private final Backend backend;
    private final Store store;
    /** group id -> group, oldest first; dismissed groups are removed */
    private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    private final List<Invitation> invitations = new ArrayList<Invitation>();

    GroupRoutes(Backend backend) {
        this.backend = backend;
        this.store = backend.store();
        synchronized (INSTANCES) {
            INSTANCES.put(backend, this);
        }

        // CreateGroupRequest: groupName, groupDesc, avatarUrl, inviteFans; answers the Usergroup
        backend.json(Backend.FRONTEND + "group/create", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                String name = name(call.text("groupName"));
                Group group;
                synchronized (GroupRoutes.this) {
                    group = new Group(store.nextId(), me.userId);
                    group.name = name;
                    group.intro = call.text("groupDesc");
                    group.portrait = call.text("avatarUrl");
                    addMember(group, me.userId);
                    groups.put(group.groupId, group);
                }
                if (call.flag("inviteFans")) {
                    invite(group, me, backend.users().fanIds(me.userId));
                }
                return usergroup(group, me);
            }
        });

        // UpdateGroupRequest: groupId, usergroup {groupname, introduce, portraituri}; the creator only
        backend.json(Backend.FRONTEND + "group/update", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("groupId", -1));
                creatorOnly(group, me);
                JsonObject changes = call.object("usergroup");
                String name = name(changes == null ? null : text(changes, "groupname"));
                synchronized (GroupRoutes.this) {
                    group.name = name;
                    group.intro = text(changes, "introduce");
                    group.portrait = text(changes, "portraituri");
                }
                return usergroup(group, me);
            }
        });

        // IDPagingRequest: idText = a search key (none: all), page; BizUserGroups, hot ones first
        backend.json(Backend.FRONTEND + "group/pull", new Route() {
            @Override
            public Object answer(Call call) {
                String key = call.text("idText");
                List<Group> found = new ArrayList<Group>();
                for (Group group : groups()) {
                    if (key == null || key.trim().length() == 0 || group.name.contains(key.trim())) {
                        found.add(group);
                    }
                }
                Collections.sort(found, new Comparator<Group>() {
                    @Override
                    public int compare(Group a, Group b) {
                        int bySize = size(b) - size(a);
                        return bySize != 0 ? bySize : Long.compare(b.groupId, a.groupId);
                    }
                });
                return page(call, bizGroups(found, call.account()));
            }
        });

        // IDPagingRequest: idText = the creator's user id; his BizUserGroups, newest first
        backend.json(Backend.FRONTEND + "group/pull/by_creator", new Route() {
            @Override
            public Object answer(Call call) {
                long creatorId = call.number("idText", -1);
                List<Group> found = new ArrayList<Group>();
                for (Group group : groups()) {
                    if (group.creatorId == creatorId) {
                        found.add(0, group);
                    }
                }
                return bizGroups(found, call.account());
            }
        });

        // TypePagingRequest: type 0 = the groups I created, 1 = the groups I joined; page; Usergroups
        backend.json(Backend.FRONTEND + "group/mine", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                boolean created = call.integer("type", 0) == 0;
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (Group group : groups()) {
                    boolean mine = group.creatorId == me.userId;
                    if (created ? mine : !mine && isMember(group, me.userId)) {
                        found.add(0, usergroup(group, me));
                    }
                }
                return page(call, found);
            }
        });

        // IDRequest: idText = group id; the BizUserGroup as the caller sees it
        backend.json(Backend.FRONTEND + "group/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Group group = group(call.number("idText", -1));
                return bizGroup(group, call.account());
            }
        });

        // IDPagingRequest: idText = group id, page; Groupusers, the creator first
        backend.json(Backend.FRONTEND + "group/member/pull", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Group group = group(call.number("idText", -1));
                return page(call, members(group, call.account(), null));
            }
        });

        // SearchRequest: idText = group id, searchKey, page; the members whose name has the key
        backend.json(Backend.FRONTEND + "group/member/search", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Group group = group(call.number("idText", -1));
                String key = call.required("searchKey", "请输入昵称");
                return page(call, members(group, call.account(), key));
            }
        });

        // IDRequest: idText = group id
        backend.json(Backend.FRONTEND + "group/join", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("idText", -1));
                synchronized (GroupRoutes.this) {
                    if (isMember(group, me.userId)) {
                        throw new Refusal(Refusal.FAILED, "你已在圈子中");
                    }
                    if (size(group) >= MAX_MEMBERS) {
                        throw new Refusal(Refusal.FAILED, "圈子人数已满");
                    }
                    addMember(group, me.userId);
                }
                return null;
            }
        });

        // IDRequest: idText = group id; the creator dismisses instead
        backend.json(Backend.FRONTEND + "group/quit", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("idText", -1));
                synchronized (GroupRoutes.this) {
                    if (group.creatorId == me.userId) {
                        throw new Refusal(Refusal.FAILED, "圈主不能退出圈子");
                    }
                    if (group.members.remove(me.userId) == null) {
                        throw new Refusal(Refusal.FAILED, "你不在圈子中");
                    }
                    tellChat(group);
                }
                return null;
            }
        });

        // IDRequest: idText = group id; the creator only
        backend.json(Backend.FRONTEND + "group/dismiss", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("idText", -1));
                creatorOnly(group, me);
                synchronized (GroupRoutes.this) {
                    groups.remove(group.groupId);
                    RongIMClient.setGroupMembers(String.valueOf(group.groupId), new ArrayList<String>());
                }
                return null;
            }
        });

        // MemberRequest: groupId, idText = the member to remove; the creator only
        backend.json(Backend.FRONTEND + "group/member/remove", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("groupId", -1));
                creatorOnly(group, me);
                long memberId = call.number("idText", -1);
                synchronized (GroupRoutes.this) {
                    if (memberId == me.userId) {
                        throw new Refusal(Refusal.FAILED, "不能踢出自己");
                    }
                    if (group.members.remove(memberId) == null) {
                        throw new Refusal(Refusal.FAILED, "该用户不在圈子中");
                    }
                    tellChat(group);
                }
                return null;
            }
        });

        // SearchRequest: idText = group id, searchKey (none: all), page; my fans not in the group
        backend.json(Backend.FRONTEND + "group/member/pull/to_invite", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("idText", -1));
                creatorOnly(group, me);
                String key = call.text("searchKey");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (Long fanId : backend.users().fanIds(me.userId)) {
                    Store.Account fan = store.account(fanId);
                    if (fan != null && !isMember(group, fanId)
                            && (key == null || (fan.userName != null && fan.userName.contains(key)))) {
                        found.add(user(me, fan));
                    }
                }
                return page(call, found);
            }
        });

        // UpdateGroupRequest: groupId, members = the users to invite; the creator only
        backend.json(Backend.FRONTEND + "group/member/invite", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("groupId", -1));
                List<Long> ids = new ArrayList<Long>();
                for (JsonElement id : call.array("members")) {
                    ids.add(id.getAsLong());
                }
                if (ids.isEmpty()) {
                    throw new Refusal(Refusal.FAILED, "请选择要邀请的用户");
                }
                invite(group, me, ids);
                return null;
            }
        });

        // IDRequest: idText = group id; invites all my fans not in the group; the creator only
        backend.json(Backend.FRONTEND + "group/member/invite_fans", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Group group = group(call.number("idText", -1));
                invite(group, me, backend.users().fanIds(me.userId));
                return null;
            }
        });
    }

    // ----- what tests read

    /** The group, or null when there is none (or it was dismissed). */
    public synchronized Group find(long groupId) {
        return groups.get(groupId);
    }

    /** The groups there are, oldest first. */
    public synchronized List<Group> all() {
        return new ArrayList<Group>(groups.values());
    }

    /** The members' user ids, the creator first. */
    public synchronized List<Long> memberIds(long groupId) {
        Group group = groups.get(groupId);
        return group == null ? new ArrayList<Long>() : new ArrayList<Long>(group.members.keySet());
    }

    public synchronized List<Invitation> invitations() {
        return new ArrayList<Invitation>(invitations);
    }

    // ----- helpers

    private synchronized List<Group> groups() {
        return new ArrayList<Group>(groups.values());
    }

    private synchronized Group group(long groupId) throws Refusal {
        Group group = groups.get(groupId);
        if (group == null) {
            throw new Refusal(Refusal.GONE, "圈子不存在或已解散");
        }
        return group;
    }

    private static void creatorOnly(Group group, Store.Account me) throws Refusal {
        if (group.creatorId != me.userId) {
            throw new Refusal(Refusal.FAILED, "只有圈主可以这样做");
        }
    }

    private static String name(String name) throws Refusal {
        if (name == null || name.trim().length() == 0) {
            throw new Refusal(Refusal.FAILED, "请输入圈子名称");
        }
        if (name.trim().length() > MAX_NAME) {
            throw new Refusal(Refusal.FAILED, "圈子名称必须1~10个字");
        }
        return name.trim();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private synchronized boolean isMember(Group group, long userId) {
        return group.members.containsKey(userId);
    }

    private synchronized int size(Group group) {
        return group.members.size();
    }

    private synchronized void addMember(Group group, long userId) {
        group.members.put(userId, new long[]{store.nextId(), System.currentTimeMillis()});
        tellChat(group);
    }

    /** Tells the chat service the group's members, as the app's server does after each change. */
    private synchronized void tellChat(Group group) {
        List<String> ids = new ArrayList<String>();
        for (Long id : group.members.keySet()) {
            ids.add(String.valueOf(id));
        }
        RongIMClient.setGroupMembers(String.valueOf(group.groupId), ids);
    }

    /** Invites the users (the creator only): each not yet a member joins while there is room. */
    private void invite(Group group, Store.Account me, List<Long> userIds) throws Refusal {
        creatorOnly(group, me);
        synchronized (this) {
            for (Long userId : userIds) {
                if (store.account(userId) == null || isMember(group, userId)) {
                    continue;
                }
                if (size(group) >= MAX_MEMBERS) {
                    throw new Refusal(Refusal.FAILED, "圈子人数已满");
                }
                invitations.add(new Invitation(group.groupId, userId, me.userId));
                addMember(group, userId);
            }
        }
    }

    /** The Groupusers of the group, the creator first; only those whose name has the key, if one is given. */
    private synchronized List<JsonObject> members(Group group, Store.Account viewer, String key) {
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (Map.Entry<Long, long[]> entry : group.members.entrySet()) {
            Store.Account account = store.account(entry.getKey());
            if (account != null && (key == null || (account.userName != null && account.userName.contains(key)))) {
                JsonObject member = new JsonObject();
                member.addProperty("groupUserId", entry.getValue()[0]);
                member.addProperty("guser", account.userId);
                member.addProperty("userGroup", group.groupId);
                member.addProperty("reqStatus", "1");
                member.addProperty("createTime", entry.getValue()[1]);
                member.add("user", user(viewer, account));
                members.add(member);
            }
        }
        return members;
    }

    private JsonObject user(Store.Account viewer, Store.Account account) {
        return backend.users().bizUser(viewer, account).getAsJsonObject("user");
    }

    /** The Usergroup: its fields, the member count and the creator. */
    private JsonObject usergroup(Group group, Store.Account viewer) {
        JsonObject usergroup = new JsonObject();
        synchronized (this) {
            usergroup.addProperty("usergroupid", group.groupId);
            usergroup.addProperty("groupname", group.name);
            usergroup.addProperty("introduce", group.intro);
            usergroup.addProperty("portraituri", group.portrait);
            usergroup.addProperty("number", group.members.size());
            usergroup.addProperty("maxnumber", MAX_MEMBERS);
            usergroup.addProperty("creatorid", group.creatorId);
        }
        Store.Account creator = store.account(group.creatorId);
        if (creator != null) {
            usergroup.add("creator", user(viewer, creator));
        }
        return usergroup;
    }

    /** The BizUserGroup: the Usergroup and whether the viewer is a member. */
    private JsonObject bizGroup(Group group, Store.Account viewer) {
        JsonObject bizGroup = new JsonObject();
        bizGroup.add("userGroup", usergroup(group, viewer));
        bizGroup.addProperty("inGroup", viewer != null && isMember(group, viewer.userId));
        return bizGroup;
    }

    private JsonArray bizGroups(List<Group> found, Store.Account viewer) {
        JsonArray list = new JsonArray();
        for (Group group : found) {
            list.add(bizGroup(group, viewer));
        }
        return list;
    }

    private static Codec.Page page(Call call, List<?> items) {
        return new Codec.Page(items, call.integer("page", 0), PAGE_SIZE);
    }

    private static Codec.Page page(Call call, JsonArray items) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement item : items) {
            list.add(item);
        }
        return page(call, list);
    }
}
