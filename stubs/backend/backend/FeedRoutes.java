/*
 * Stand-in for the app's servers: the community routes of the backend stand-in (trends and their
 * feeds, comments, likes, topics and the hot topic list, the administrator's content removal).
 * Not the real server: the data lives in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Trends (the app's Feed, object type 99) are posted by logged-in users with text, pictures (the
 * comma-joined URLs the upload gave) and the tags of the text (FeedResource: objType 40 a user,
 * 70/100/110/120 a topic of that type, 1 a stock; objId its id; content the tag as written, e.g.
 * "#name#"). A comment belongs to an object (objType, objId); a comment on a trend counts towards
 * the trend's comment number, and a comment on another object with feedNeeded also becomes a feed
 * about that object. Likes are kept per trend and per comment.
 * <p>
 * The lists are computed from what is stored: the all feed (newest first, or the most liked and
 * commented within the last 1/7/30 days), a user's trends, the trends of a topic or of a topic
 * type, the trends of the users one follows (the follows {@link UserRoutes} keeps) and the forum
 * (discussion type 1) and complaint (2) lists. The hot topics are the topics of type 120, the
 * most discussed first. A trend whose author holds a pin prop for it ({@link SharedRoutes}) is
 * sticky and comes first in the lists. Tests reach the data with {@link #of}.
 */
public class FeedRoutes {
    private static final int PAGE_SIZE = 20;
    private static final long DAY = 24L * 3600 * 1000;
    /** Object types: a trend, a comment (as the content removal names it), a user. */
    static final int TREND = 99;
    static final int COMMENT = 991;
    static final int USER = 40;
    /** The topic types: 70 custody exchanges, 100 spot goods, 110 questions, 120 topics. */
    private static final int[] TOPIC_TYPES = {70, 100, 110, 120};
    /** The topics the stand-in starts with: type, name, description. */
    private static final String[][] SEED_TOPICS = {
            {"120", "邮票行情", "聊聊邮票的涨跌"},
            {"120", "钱币收藏", "纸币、硬币、纪念币"},
            {"120", "电话卡", "磁卡与IC卡的收藏交流"},
            {"120", "新手入门", "刚入门的藏友在这里提问"},
            {"120", "文交所动态", "各家文交所的消息"},
            {"100", "现货交流", "现货买卖与行情"},
            {"110", "藏品问答", "有问题就问"},
            {"70", "包托管交流", "包托管的流程与经验"}};

    private static final Map<Backend, FeedRoutes> INSTANCES = new WeakHashMap<Backend, FeedRoutes>();

    /** The community data of a running stand-in. */
    public static FeedRoutes of(Backend backend) {
        synchronized (INSTANCES) {
            return INSTANCES.get(backend);
        }
    }

    /** One trend, or the feed a comment with feedNeeded makes. */
    private static class Feed {
        long feedId;
        long userId;
        int objType = TREND;
        String objId;
        String content;
        String images;
        JsonArray resources = new JsonArray();
        int discussionType;
        long dateline;
        final Set<Long> likers = new LinkedHashSet<Long>();
    }

    private static class Comment {
        long commentId;
        long userId;
        int objType;
        String objId;
        String content;
        String images;
        JsonArray resources = new JsonArray();
        long dateline;
        final Set<Long> likers = new LinkedHashSet<Long>();
    }

    private static class Topic {
        long topicId;
        int topicType;
        String content;
        String desc;
        String avatar;
        String authorName;
        long userId;
    }

    private final Store store;
    private final Backend backend;
    /** oldest first */
    private final List<Feed> feeds = new ArrayList<Feed>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Topic> topics = new ArrayList<Topic>();
    /** The route the content removal hands other types on to (another area's), or null. */
    private final Route otherRemoval;

    FeedRoutes(Backend backend) {
        this.backend = backend;
        this.store = backend.store();
        synchronized (INSTANCES) {
            INSTANCES.put(backend, this);
        }
        for (String[] seed : SEED_TOPICS) {
            addTopic(Integer.parseInt(seed[0]), seed[1], seed[2]);
        }

        // ----- trends

        // PostRequest: content, images, relatedResource, discussionType
        backend.json(Backend.FRONTEND + "feed/post", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = speaker(call);
                String content = call.text("content");
                String images = call.text("images");
                if (blank(content) && blank(images)) {
                    throw new Refusal(Refusal.FAILED, "请输入内容");
                }
                synchronized (FeedRoutes.this) {
                    Feed feed = new Feed();
                    feed.feedId = store.nextId();
                    feed.userId = me.userId;
                    feed.content = content;
                    feed.images = blank(images) ? null : images;
                    feed.resources = call.array("relatedResource");
                    feed.discussionType = call.integer("discussionType", 0);
                    feed.dateline = System.currentTimeMillis();
                    feeds.add(feed);
                    return null;
                }
            }
        });

        // IDRequest: idText = feed id; BizFeed as the caller sees it, 20 when it is gone
        backend.json(Backend.FRONTEND + "feed/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (FeedRoutes.this) {
                    return bizFeed(existingFeed(call.number("idText", -1)), call.account());
                }
            }
        });

        // IDRequest: idText = feed id
        backend.json(Backend.FRONTEND + "feed/like", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (FeedRoutes.this) {
                    existingFeed(call.number("idText", -1)).likers.add(me.userId);
                    return null;
                }
            }
        });

        backend.json(Backend.FRONTEND + "feed/deLike", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (FeedRoutes.this) {
                    existingFeed(call.number("idText", -1)).likers.remove(me.userId);
                    return null;
                }
            }
        });

        // IDRequest: idText = feed id; only its author deletes it this way
        backend.json(Backend.FRONTEND + "feed/delete", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (FeedRoutes.this) {
                    Feed feed = existingFeed(call.number("idText", -1));
                    if (feed.userId != me.userId) {
                        throw new Refusal(Refusal.FAILED, "只能删除自己的动态");
                    }
                    removeFeed(feed);
                    return null;
                }
            }
        });

        // ----- feed lists

        // TypeIDPagingRequest: idText = a user's id (0 or absent: everyone's), type = the period
        // in days (with orderBy 2: the hottest of that period), orderBy = 1 newest first
        backend.json(Backend.FRONTEND + "feed/pull", new Route() {
            @Override
            public Object answer(Call call) {
                final long userId = call.number("idText", 0);
                synchronized (FeedRoutes.this) {
                    List<Feed> found = new ArrayList<Feed>();
                    for (Feed feed : feeds) {
                        if (userId <= 0 || feed.userId == userId) {
                            found.add(feed);
                        }
                    }
                    return page(call, ordered(call, found));
                }
            }
        });

        // TypeIDPagingRequest: type = discussion type (1 forum, 2 complaints), as feed/pull
        backend.json(Backend.FRONTEND + "feed/pull/discussion_type", new Route() {
            @Override
            public Object answer(Call call) {
                int discussionType = call.integer("type", 0);
                long userId = call.number("idText", 0);
                synchronized (FeedRoutes.this) {
                    List<Feed> found = new ArrayList<Feed>();
                    for (Feed feed : feeds) {
                        if (feed.discussionType == discussionType && (userId <= 0 || feed.userId == userId)) {
                            found.add(feed);
                        }
                    }
                    return page(call, ordered(call, found));
                }
            }
        });

        // IDPagingRequest: idText = topic id; the trends that tag the topic, newest first
        backend.json(Backend.FRONTEND + "feed/pull/topic_id", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (FeedRoutes.this) {
                    Topic topic = existingTopic(call.number("idText", -1));
                    return page(call, newestFirst(feedsOf(topic)));
                }
            }
        });

        // TypePagingRequest: type = topic type; the trends that tag a topic of that type
        backend.json(Backend.FRONTEND + "feed/pull/topic_type", new Route() {
            @Override
            public Object answer(Call call) {
                int type = call.integer("type", 0);
                synchronized (FeedRoutes.this) {
                    List<Feed> found = new ArrayList<Feed>();
                    for (Feed feed : feeds) {
                        if (tagsTopicType(feed, type)) {
                            found.add(feed);
                        }
                    }
                    return page(call, newestFirst(found));
                }
            }
        });

        // PagingRequest; the trends of the users the caller follows, newest first
        backend.json(Backend.FRONTEND + "feed/followed", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                List<Long> following = backend.users().followingIds(me.userId);
                synchronized (FeedRoutes.this) {
                    List<Feed> found = new ArrayList<Feed>();
                    for (Feed feed : feeds) {
                        if (following.contains(feed.userId)) {
                            found.add(feed);
                        }
                    }
                    return page(call, newestFirst(found));
                }
            }
        });

        // ----- comments

        // PostRequest: objType, objId, content, images, relatedResource, feedNeeded
        backend.json(Backend.FRONTEND + "comment/post", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = speaker(call);
                int objType = call.integer("objType", 0);
                String objId = call.text("objId");
                if (objType <= 0 || blank(objId)) {
                    throw new Refusal(Refusal.FAILED, "评论的对象不存在");
                }
                String content = call.text("content");
                String images = call.text("images");
                if (blank(content) && blank(images)) {
                    throw new Refusal(Refusal.FAILED, "请输入内容");
                }
                synchronized (FeedRoutes.this) {
                    if (objType == TREND) {
                        existingFeed(number(objId));
                    }
                    Comment comment = new Comment();
                    comment.commentId = store.nextId();
                    comment.userId = me.userId;
                    comment.objType = objType;
                    comment.objId = objId.trim();
                    comment.content = content;
                    comment.images = blank(images) ? null : images;
                    comment.resources = call.array("relatedResource");
                    comment.dateline = System.currentTimeMillis();
                    comments.add(comment);
                    if (call.flag("feedNeeded") && objType != TREND) {
                        Feed feed = new Feed();
                        feed.feedId = store.nextId();
                        feed.userId = me.userId;
                        feed.objType = objType;
                        feed.objId = comment.objId;
                        feed.content = content;
                        feed.images = comment.images;
                        feed.resources = comment.resources;
                        feed.dateline = comment.dateline;
                        feeds.add(feed);
                    }
                    return null;
                }
            }
        });

        // TypeIDPagingRequest: type = object type, idText = object id; newest first
        backend.json(Backend.FRONTEND + "comment/pull", new Route() {
            @Override
            public Object answer(Call call) {
                Store.Account viewer = call.account();
                synchronized (FeedRoutes.this) {
                    List<Comment> found = commentsOf(call.integer("type", 0), call.text("idText"));
                    Collections.reverse(found);
                    List<JsonObject> items = new ArrayList<JsonObject>();
                    for (Comment comment : found) {
                        items.add(bizComment(comment, viewer));
                    }
                    return new Codec.Page(items, call.integer("page", 0), PAGE_SIZE);
                }
            }
        });

        backend.json(Backend.FRONTEND + "comment/like", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (FeedRoutes.this) {
                    existingComment(call.number("idText", -1)).likers.add(me.userId);
                    return null;
                }
            }
        });

        backend.json(Backend.FRONTEND + "comment/deLike", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (FeedRoutes.this) {
                    existingComment(call.number("idText", -1)).likers.remove(me.userId);
                    return null;
                }
            }
        });

        // IDRequest: idText = comment id; only its author deletes it this way
        backend.json(Backend.FRONTEND + "comment/delete", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (FeedRoutes.this) {
                    Comment comment = existingComment(call.number("idText", -1));
                    if (comment.userId != me.userId) {
                        throw new Refusal(Refusal.FAILED, "只能删除自己的评论");
                    }
                    comments.remove(comment);
                    return null;
                }
            }
        });

        // TypeIDRequest: type = 99 a trend, 991 a comment; idText = its id; administrators only.
        // Other types are handed on to the area that registered the path before.
        otherRemoval = backend.route(Backend.FRONTEND + "admin/content/remove");
        backend.json(Backend.FRONTEND + "admin/content/remove", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                int type = call.integer("type", 0);
                if (type != TREND && type != COMMENT) {
                    if (otherRemoval == null) {
                        throw new Refusal(Refusal.FAILED, "不支持删除该内容");
                    }
                    return otherRemoval.answer(call);
                }
                Store.Account me = call.login();
                if (!isAdmin(me)) {
                    throw new Refusal(Refusal.FAILED, "没有权限");
                }
                synchronized (FeedRoutes.this) {
                    if (type == TREND) {
                        removeFeed(existingFeed(call.number("idText", -1)));
                    } else {
                        comments.remove(existingComment(call.number("idText", -1)));
                    }
                    return null;
                }
            }
        });

        // ----- topics

        // no body; the topics of type 120, the most discussed first
        backend.json(Backend.FRONTEND + "topic/pull/hot", new Route() {
            @Override
            public Object answer(Call call) {
                synchronized (FeedRoutes.this) {
                    List<Topic> hot = new ArrayList<Topic>();
                    for (Topic topic : topics) {
                        if (topic.topicType == 120) {
                            hot.add(topic);
                        }
                    }
                    Collections.sort(hot, new Comparator<Topic>() {
                        @Override
                        public int compare(Topic a, Topic b) {
                            int byFeeds = feedsOf(b).size() - feedsOf(a).size();
                            return byFeeds != 0 ? byFeeds : Long.compare(b.topicId, a.topicId);
                        }
                    });
                    List<JsonObject> items = new ArrayList<JsonObject>();
                    for (Topic topic : hot) {
                        items.add(topicJson(topic));
                    }
                    return items;
                }
            }
        });

        // TypeIDPagingRequest: type = topic type (0: all), idText = the keyword the topic search
        // typed (optional): the topics whose name contains it
        backend.json(Backend.FRONTEND + "topic/pull", new Route() {
            @Override
            public Object answer(Call call) {
                int type = call.integer("type", 0);
                String keyword = blank(call.text("idText")) ? null : call.text("idText").trim();
                synchronized (FeedRoutes.this) {
                    List<JsonObject> found = new ArrayList<JsonObject>();
                    boolean match = false;
                    for (Topic topic : topics) {
                        if ((type <= 0 || topic.topicType == type) && (keyword == null || topic.content.contains(keyword))) {
                            found.add(topicJson(topic));
                            match |= topic.content.equals(keyword);
                        }
                    }
                    Codec.Page page = new Codec.Page(found, call.integer("page", 0), PAGE_SIZE);
                    page.matchSearching = match;
                    return page;
                }
            }
        });

        // TypeIDRequest: idText = topic id, or (no id) type = topic type; BizTopic with the
        // number of trends on it (for a type without id: the trends on topics of the type)
        backend.json(Backend.FRONTEND + "topic/pull/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                long topicId = call.number("idText", 0);
                synchronized (FeedRoutes.this) {
                    JsonObject bizTopic = new JsonObject();
                    if (topicId > 0) {
                        Topic topic = existingTopic(topicId);
                        bizTopic.add("topic", topicJson(topic));
                        bizTopic.addProperty("feedsNum", feedsOf(topic).size());
                    } else {
                        int type = call.integer("type", 0);
                        int count = 0;
                        for (Feed feed : feeds) {
                            if (tagsTopicType(feed, type)) {
                                count++;
                            }
                        }
                        bizTopic.addProperty("feedsNum", count);
                    }
                    return bizTopic;
                }
            }
        });

        // CreateTopicRequest: topic {topicType, topicContent}; a name is used once per type
        backend.json(Backend.FRONTEND + "topic/create", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = speaker(call);
                JsonObject wanted = call.object("topic");
                String name = wanted == null || !wanted.has("topicContent") || wanted.get("topicContent").isJsonNull()
                        ? null : wanted.get("topicContent").getAsString().trim();
                int type = wanted == null || !wanted.has("topicType") || wanted.get("topicType").isJsonNull()
                        ? 0 : wanted.get("topicType").getAsInt();
                if (blank(name)) {
                    throw new Refusal(Refusal.FAILED, "话题不能为空");
                }
                if (!isTopicType(type)) {
                    throw new Refusal(Refusal.FAILED, "话题类型不正确");
                }
                synchronized (FeedRoutes.this) {
                    for (Topic topic : topics) {
                        if (topic.topicType == type && topic.content.equals(name)) {
                            throw new Refusal(Refusal.TAKEN, "该话题已存在");
                        }
                    }
                    Topic topic = addTopic(type, name, null);
                    topic.authorName = me.userName;
                    topic.userId = me.userId;
                    return topicJson(topic);
                }
            }
        });
    }

    // ----- what the stand-in holds (for tests and the start command)

    /** All trends and feeds as the app's Feed entity (as a guest sees them), newest first. */
    public synchronized List<JsonObject> feeds() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Feed feed : newestFirst(feeds)) {
            all.add(bizFeed(feed, null).getAsJsonObject("feed"));
        }
        return all;
    }

    /** The ids of the users who like the trend (empty when it is gone). */
    public synchronized List<Long> likers(long feedId) {
        Feed feed = feed(feedId);
        return feed == null ? new ArrayList<Long>() : new ArrayList<Long>(feed.likers);
    }

    /** The comments on the object as the app's Comment entity, newest first. */
    public synchronized List<JsonObject> comments(int objType, String objId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        List<Comment> list = commentsOf(objType, objId);
        Collections.reverse(list);
        for (Comment comment : list) {
            found.add(bizComment(comment, null).getAsJsonObject("comment"));
        }
        return found;
    }

    /** All topics as the app's Topic entity, oldest first. */
    public synchronized List<JsonObject> topics() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Topic topic : topics) {
            all.add(topicJson(topic));
        }
        return all;
    }

    /** Adds a topic (the stand-in's operator); returns it as the app's Topic entity. */
    public synchronized JsonObject createTopic(int type, String name, String desc) {
        return topicJson(addTopic(type, name, desc));
    }

    /**
     * A trend the user posted earlier (as feed/post stores it, minutes ago), for the lists a test
     * reads; returns its id. tags: FeedResource objects (objType, objId, content).
     */
    public synchronized long postAs(long userId, String content, String images, JsonArray tags,
                                    int discussionType, int minutesAgo) {
        Feed feed = new Feed();
        feed.feedId = store.nextId();
        feed.userId = userId;
        feed.content = content;
        feed.images = images;
        feed.resources = tags == null ? new JsonArray() : tags.deepCopy();
        feed.discussionType = discussionType;
        feed.dateline = System.currentTimeMillis() - minutesAgo * 60L * 1000;
        feeds.add(feed);
        Collections.sort(feeds, new Comparator<Feed>() {
            @Override
            public int compare(Feed a, Feed b) {
                return Long.compare(a.dateline, b.dateline);
            }
        });
        return feed.feedId;
    }

    /** A comment the user wrote on the object (as comment/post stores it); returns its id. */
    public synchronized long commentAs(long userId, int objType, String objId, String content) {
        Comment comment = new Comment();
        comment.commentId = store.nextId();
        comment.userId = userId;
        comment.objType = objType;
        comment.objId = objId;
        comment.content = content;
        comment.dateline = System.currentTimeMillis();
        comments.add(comment);
        return comment.commentId;
    }

    /** A FeedResource naming a topic, as the app's editor writes it ("#name#"). */
    public static JsonObject topicTag(JsonObject topic) {
        JsonObject tag = new JsonObject();
        tag.addProperty("objType", topic.get("topicType").getAsInt());
        tag.addProperty("objId", topic.get("topicId").getAsString());
        tag.addProperty("content", "#" + topic.get("topicContent").getAsString() + "#");
        return tag;
    }

    // ----- helpers

    private synchronized Topic addTopic(int type, String name, String desc) {
        Topic topic = new Topic();
        topic.topicId = store.nextId();
        topic.topicType = type;
        topic.content = name;
        topic.desc = desc;
        topic.authorName = "管理员";
        topics.add(topic);
        return topic;
    }

    /** The logged-in caller, refused when an administrator has muted it. */
    private Store.Account speaker(Call call) throws Refusal {
        Store.Account me = call.login();
        if (backend.users().isMuted(me.userId)) {
            throw new Refusal(Refusal.FAILED, "您已被禁言");
        }
        return me;
    }

    private static boolean isAdmin(Store.Account account) {
        if (account.userFunction != null) {
            for (String code : account.userFunction.split(",")) {
                if (UserRoutes.ADMIN.equals(code.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isTopicType(int type) {
        for (int topicType : TOPIC_TYPES) {
            if (topicType == type) {
                return true;
            }
        }
        return false;
    }

    private Feed feed(long feedId) {
        for (Feed feed : feeds) {
            if (feed.feedId == feedId) {
                return feed;
            }
        }
        return null;
    }

    private Feed existingFeed(long feedId) throws Refusal {
        Feed feed = feed(feedId);
        if (feed == null) {
            throw new Refusal(Refusal.GONE, "该动态已删除");
        }
        return feed;
    }

    private Comment existingComment(long commentId) throws Refusal {
        for (Comment comment : comments) {
            if (comment.commentId == commentId) {
                return comment;
            }
        }
        throw new Refusal(Refusal.GONE, "该评论已删除");
    }

    private Topic existingTopic(long topicId) throws Refusal {
        for (Topic topic : topics) {
            if (topic.topicId == topicId) {
                return topic;
            }
        }
        throw new Refusal(Refusal.GONE, "话题不存在或者已被删除");
    }

    /** A removed trend takes its comments with it. */
    private void removeFeed(Feed feed) {
        feeds.remove(feed);
        comments.removeAll(commentsOf(TREND, String.valueOf(feed.feedId)));
    }

    private List<Comment> commentsOf(int objType, String objId) {
        List<Comment> found = new ArrayList<Comment>();
        for (Comment comment : comments) {
            if (comment.objType == objType && objId != null && comment.objId.equals(objId.trim())) {
                found.add(comment);
            }
        }
        return found;
    }

    /** The trends whose tags name the topic. */
    private List<Feed> feedsOf(Topic topic) {
        List<Feed> found = new ArrayList<Feed>();
        for (Feed feed : feeds) {
            for (JsonElement element : feed.resources) {
                JsonObject tag = element.getAsJsonObject();
                if (intOf(tag, "objType") == topic.topicType && String.valueOf(topic.topicId).equals(textOf(tag, "objId"))) {
                    found.add(feed);
                    break;
                }
            }
        }
        return found;
    }

    private static boolean tagsTopicType(Feed feed, int type) {
        for (JsonElement element : feed.resources) {
            if (intOf(element.getAsJsonObject(), "objType") == type && isTopicType(type)) {
                return true;
            }
        }
        return false;
    }

    private static List<Feed> newestFirst(List<Feed> list) {
        List<Feed> copy = new ArrayList<Feed>(list);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * orderBy 2 with a period of n days: the trends of the last n days, the most liked and
     * commented first; otherwise all of them, newest first.
     */
    private List<Feed> ordered(Call call, List<Feed> found) {
        List<Feed> list = newestFirst(found);
        int days = call.integer("type", 0);
        if (call.integer("orderBy", 0) == 2 && days > 0) {
            long since = System.currentTimeMillis() - days * DAY;
            List<Feed> recent = new ArrayList<Feed>();
            for (Feed feed : list) {
                if (feed.dateline >= since) {
                    recent.add(feed);
                }
            }
            Collections.sort(recent, new Comparator<Feed>() {
                @Override
                public int compare(Feed a, Feed b) {
                    return heat(b) - heat(a);
                }
            });
            list = recent;
        }
        return list;
    }

    private int heat(Feed feed) {
        return feed.likers.size() + commentsOf(TREND, String.valueOf(feed.feedId)).size();
    }

    /** One page of BizFeeds as the caller sees them, the pinned ones first. */
    private Codec.Page page(Call call, List<Feed> list) {
        Store.Account viewer = call.account();
        List<JsonObject> items = new ArrayList<JsonObject>();
        int pinned = 0;
        for (Feed feed : list) {
            JsonObject item = bizFeed(feed, viewer);
            items.add(item.get("sticky").getAsBoolean() ? pinned++ : items.size(), item);
        }
        return new Codec.Page(items, call.integer("page", 0), PAGE_SIZE);
    }

    /** BizFeed: the Feed, whether the viewer likes it, whether its author holds a pin prop for it. */
    private JsonObject bizFeed(Feed feed, Store.Account viewer) {
        JsonObject entity = new JsonObject();
        entity.addProperty("feedId", feed.feedId);
        entity.addProperty("objType", feed.objType);
        entity.addProperty("objId", feed.objType == TREND ? String.valueOf(feed.feedId) : feed.objId);
        entity.addProperty("feedcontent", feed.content);
        entity.addProperty("dateline", feed.dateline);
        entity.addProperty("datelineStr", dateText(feed.dateline));
        entity.addProperty("commentNum", commentsOf(TREND, String.valueOf(feed.feedId)).size());
        entity.addProperty("praiseNum", feed.likers.size());
        entity.addProperty("repostNum", 0);
        entity.addProperty("userId", feed.userId);
        entity.add("user", userJson(feed.userId, viewer));
        entity.addProperty("images", feed.images);
        if (feed.images != null) {
            JsonArray imagesList = new JsonArray();
            for (String image : feed.images.split(",")) {
                imagesList.add(image);
            }
            entity.add("imagesList", imagesList);
        }
        entity.add("resourceList", feed.resources.deepCopy());
        JsonObject bizFeed = new JsonObject();
        bizFeed.add("feed", entity);
        bizFeed.addProperty("liked", viewer != null && feed.likers.contains(viewer.userId));
        boolean sticky = false;
        for (SharedRoutes.Holding holding : SharedRoutes.of(backend).holdings(feed.userId)) {
            sticky |= holding.targetType == TREND && holding.targetId.equals(String.valueOf(feed.feedId));
        }
        bizFeed.addProperty("sticky", sticky);
        return bizFeed;
    }

    /** BizComment: the Comment and whether the viewer likes it. */
    private JsonObject bizComment(Comment comment, Store.Account viewer) {
        JsonObject entity = new JsonObject();
        entity.addProperty("commentId", comment.commentId);
        entity.add("user", userJson(comment.userId, viewer));
        entity.addProperty("postContent", comment.content);
        entity.addProperty("postDateStr", dateText(comment.dateline));
        entity.addProperty("images", comment.images);
        entity.add("resourceList", comment.resources.deepCopy());
        entity.addProperty("praiseNum", comment.likers.size());
        JsonObject bizComment = new JsonObject();
        bizComment.add("comment", entity);
        bizComment.addProperty("liked", viewer != null && comment.likers.contains(viewer.userId));
        return bizComment;
    }

    private JsonObject userJson(long userId, Store.Account viewer) {
        Store.Account account = store.account(userId);
        if (account == null) {
            JsonObject gone = new JsonObject();
            gone.addProperty("userId", userId);
            gone.addProperty("userName", "已注销");
            gone.addProperty("hsMct", false);
            return gone;
        }
        return backend.users().bizUser(viewer, account).getAsJsonObject("user");
    }

    private JsonObject topicJson(Topic topic) {
        JsonObject entity = new JsonObject();
        entity.addProperty("topicId", topic.topicId);
        entity.addProperty("topicType", topic.topicType);
        entity.addProperty("topicContent", topic.content);
        entity.addProperty("topicDesc", topic.desc);
        entity.addProperty("topicAvatar", topic.avatar);
        entity.addProperty("authorName", topic.authorName);
        return entity;
    }

    private static String dateText(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    private static boolean blank(String text) {
        return text == null || text.trim().length() == 0;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int intOf(JsonObject object, String name) {
        try {
            return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String textOf(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }
}
