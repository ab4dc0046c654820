/*
 * Stand-in for the app's servers: the shared routes of the backend stand-in (paid props and their
 * orders, the credit a share brings, the fuzzy and the specific search). Not the real server: the
 * data lives in memory. (The upload tokens and the upload itself are in UserRoutes.)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Props: three prop groups (1 a recommended shop slot, 2 a pinned trend, 3 a pinned offer), each
 * with one prop and its prices. Ordering a price makes an unpaid order; a price with money in it
 * is paid through Alipay (pay method 0), which the stand-in never confirms, a price of credits
 * only (pay method 1) is paid from the buyer's credits ("邮币": the coins {@link UserRoutes} keeps,
 * plus what was granted and minus what was spent here). A paid order makes the buyer hold the
 * prop for the price's days and takes one from the group's stock; cancelling an unpaid order drops
 * it.
 * <p>
 * A share brings {@link #SHARE_SCORE} points of credit (the account's credit) for the first share
 * of a content type a day, nothing for the next ones.
 * <p>
 * Search looks through what the stand-in stores: the accounts (40), the stocks of the market data
 * (1), and, through the list routes the other areas serve in this process, trends (99, and those
 * tagging spot goods 100 or custody 70 topics), topics (90), groups (30), notices (2), articles
 * (4) and encyclopedia entries (140); an item matches when one of its names or texts contains the
 * keyword, case ignored. Tests reach the data with {@link #of}.
 */
public class SharedRoutes {
    /** Points a day's first share of a content type brings. */
    static final int SHARE_SCORE = 2;
    /** Items a section of the fuzzy search shows at most. */
    static final int FUZZY_SIZE = 3;
    static final int PAGE_SIZE = 20;
    /** The highest category number the list routes of articles and encyclopedia are asked for. */
    static final int MAX_TYPE = 30;
    /** The search types and the list of ZxSearchResultWithOrder each one fills. */
    private static final Object[][] KINDS = {
            {40, "users"}, {1, "stocks"}, {90, "topics"}, {99, "feeds"}, {100, "goods"}, {70, "trusts"},
            {30, "groups"}, {2, "notices"}, {4, "blogs"}, {140, "baikes"}};
    /** The search types and the fields of their items (at any depth) a keyword is looked for in. */
    private static final Object[][] TEXT_FIELDS = {
            {40, "userName"}, {1, "stockName", "stockCode"}, {90, "topicContent", "topicDesc"},
            {99, "feedcontent"}, {100, "feedcontent"}, {70, "feedcontent"}, {30, "groupname", "introduce"},
            {2, "noticeTitle", "noticeContent"}, {4, "blogTitle"}, {140, "gdName", "gdAliases"}};

    private static final Map<Backend, SharedRoutes> INSTANCES = new WeakHashMap<Backend, SharedRoutes>();

    /** The shared data of a running stand-in. */
    public static SharedRoutes of(Backend backend) {
        synchronized (INSTANCES) {
            return INSTANCES.get(backend);
        }
    }

    /** One price of a prop. */
    private static class Price {
        long priceId;
        String name;
        int days;
        int credit;
        /** null: credits only */
        Double money;
        int originalCredit;
        Double originalMoney;
    }

    /** A prop group with its one prop. */
    private static class Group {
        long groupId;
        String name;
        String desc;
        String holdingTips;
        String propName;
        String propFunction;
        /** the type of object its prop is used on (150 a shop, 99 a trend, 151 an offer) */
        int targetType;
        int stock;
        final List<Price> prices = new ArrayList<Price>();
    }

    /** A props order. */
    public static class Order {
        public String code;
        public long userId;
        public long groupId;
        public long priceId;
        public int targetType;
        public String targetId;
        /** 1 credits, 0 Alipay */
        public int payMethod;
        public int credit;
        public Double money;
        /** "unpaid", "paid", "cancelled" */
        public String state = "unpaid";
    }

    /** A prop a user holds for an object until a time. */
    public static class Holding {
        public long userId;
        public long groupId;
        public int targetType;
        public String targetId;
        public long from;
        public long until;
    }

    private final Backend backend;
    private final Store store;
    private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<Holding> holdings = new ArrayList<Holding>();
    /** user id -> credits granted (positive) or spent (negative) here */
    private final Map<Long, Integer> creditChanges = new LinkedHashMap<Long, Integer>();
    /** "userId:type:day" of the shares that brought points */
    private final Set<String> sharesScored = new LinkedHashSet<String>();
    /** user id (0: a guest) and content type of every share reported, oldest first */
    private final List<long[]> shares = new ArrayList<long[]>();

    SharedRoutes(Backend backend) {
        this.backend = backend;
        this.store = backend.store();
        synchronized (INSTANCES) {
            INSTANCES.put(backend, this);
        }
        addGroup(1, "推荐位", "店铺展示在推荐列表中", "您的店铺正在推荐中", "推荐", "在推荐列表中展示您的店铺", 150, 10,
                new Object[][]{{"1天", 1, 30, null}, {"7天", 7, 150, 10.0}});
        addGroup(2, "置顶卡", "让您的动态置顶显示", "您的动态正在置顶中", "置顶", "动态在列表顶部显示", 99, 20,
                new Object[][]{{"1天", 1, 50, null}, {"3天", 3, 100, 5.0}});
        addGroup(3, "挂牌置顶", "让您的挂牌置顶显示", "您的挂牌正在置顶中", "置顶", "挂牌在列表顶部显示", 151, 20,
                new Object[][]{{"1天", 1, 40, null}, {"3天", 3, 90, 5.0}});

        // ----- props

        // TypeIDRequest: idText = prop group id; PropsGroupBo as the caller sees it
        backend.json(Backend.FRONTEND + "props_group/pull_by_id", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.account();
                synchronized (SharedRoutes.this) {
                    return groupJson(existingGroup(call.number("idText", -1)), me);
                }
            }
        });

        // TypeIDRequest: type = the type of object the props are for (0: all groups)
        backend.json(Backend.FRONTEND + "props_group/pull", new Route() {
            @Override
            public Object answer(Call call) {
                Store.Account me = call.account();
                long type = call.number("type", 0);
                synchronized (SharedRoutes.this) {
                    List<JsonObject> items = new ArrayList<JsonObject>();
                    for (Group group : groups.values()) {
                        if (type <= 0 || group.targetType == type) {
                            items.add(groupJson(group, me));
                        }
                    }
                    return items;
                }
            }
        });

        // PutPropOrderRequst: idText = price id, targetObjType, targetObjId; PropsOrder
        backend.json(Backend.FRONTEND + "props/orders/put", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                long priceId = call.number("idText", -1);
                int targetType = call.integer("targetObjType", 0);
                String targetId = call.text("targetObjId");
                if (targetType <= 0 || targetId == null || call.number("targetObjId", 0) <= 0) {
                    throw new Refusal(Refusal.FAILED, "道具的使用对象不存在");
                }
                synchronized (SharedRoutes.this) {
                    Group group = null;
                    Price price = null;
                    for (Group candidate : groups.values()) {
                        for (Price p : candidate.prices) {
                            if (p.priceId == priceId) {
                                group = candidate;
                                price = p;
                            }
                        }
                    }
                    if (price == null) {
                        throw new Refusal(Refusal.GONE, "该价格不存在");
                    }
                    if (group.stock <= 0) {
                        throw new Refusal(Refusal.FAILED, "该道具已售完");
                    }
                    if (holding(me.userId, group.groupId) != null) {
                        throw new Refusal(Refusal.FAILED, "您已持有该道具");
                    }
                    Order order = new Order();
                    order.code = "P" + store.nextId();
                    order.userId = me.userId;
                    order.groupId = group.groupId;
                    order.priceId = price.priceId;
                    order.targetType = targetType;
                    order.targetId = targetId;
                    order.credit = price.credit;
                    order.money = price.money;
                    order.payMethod = price.money == null || price.money <= 0 ? 1 : 0;
                    orders.put(order.code, order);
                    JsonObject json = new JsonObject();
                    json.addProperty("propsOrderCode", order.code);
                    json.addProperty("payMethod", order.payMethod);
                    json.addProperty("payCredit", order.credit);
                    if (order.money != null) {
                        json.addProperty("payMoney", order.money);
                    }
                    return json;
                }
            }
        });

        // IDRequest: idText = order code; pays an unpaid credits order from the buyer's credits
        backend.json(Backend.FRONTEND + "props/orders/pay/by_credit", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (SharedRoutes.this) {
                    Order order = ownOrder(me, call.text("idText"));
                    if (!"unpaid".equals(order.state)) {
                        throw new Refusal(Refusal.FAILED, "订单已处理");
                    }
                    if (order.payMethod != 1) {
                        throw new Refusal(Refusal.FAILED, "该订单需另付现金");
                    }
                    if (credits(me.userId) < order.credit) {
                        throw new Refusal(Refusal.FAILED, "邮币不足");
                    }
                    Group group = groups.get(order.groupId);
                    if (group.stock <= 0) {
                        throw new Refusal(Refusal.FAILED, "该道具已售完");
                    }
                    change(me.userId, -order.credit);
                    order.state = "paid";
                    group.stock--;
                    Holding holding = new Holding();
                    holding.userId = me.userId;
                    holding.groupId = order.groupId;
                    holding.targetType = order.targetType;
                    holding.targetId = order.targetId;
                    holding.from = System.currentTimeMillis();
                    holding.until = holding.from + price(order.priceId).days * 24L * 3600 * 1000;
                    holdings.add(holding);
                    return null;
                }
            }
        });

        // IDRequest: idText = order code; drops an unpaid order
        backend.json(Backend.FRONTEND + "props/orders/cancel", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                synchronized (SharedRoutes.this) {
                    Order order = ownOrder(me, call.text("idText"));
                    if (!"unpaid".equals(order.state)) {
                        throw new Refusal(Refusal.FAILED, "订单已处理");
                    }
                    order.state = "cancelled";
                    return null;
                }
            }
        });

        // ----- share

        // TypeIDRequest: type = the shared content type; the points it brought
        backend.json(Backend.FRONTEND + "credit/share", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.account();
                int type = call.integer("type", -1);
                synchronized (SharedRoutes.this) {
                    shares.add(new long[]{me == null ? 0 : me.userId, type});
                    if (me == null) {
                        throw new Refusal(Refusal.FAILED, "请先登录");
                    }
                    String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                    if (!sharesScored.add(me.userId + ":" + type + ":" + day)) {
                        return 0;
                    }
                }
                synchronized (store) {
                    me.credit += SHARE_SCORE;
                }
                return SHARE_SCORE;
            }
        });

        // ----- search

        // SearchRequest: searchKey; ZxSearchResultWithOrder with up to FUZZY_SIZE items of each
        // kind that has matches, the kind with most matches first (order 1, 2, ...)
        backend.json(Backend.FRONTEND + "search/fuzzy", new Route() {
            @Override
            public Object answer(Call call) {
                String key = call.text("searchKey");
                JsonObject result = new JsonObject();
                if (key == null || key.trim().length() == 0) {
                    return result;
                }
                final Map<String, List<JsonObject>> found = new LinkedHashMap<String, List<JsonObject>>();
                final Map<String, Integer> types = new LinkedHashMap<String, Integer>();
                for (Object[] kind : KINDS) {
                    List<JsonObject> items = search(call, (Integer) kind[0], key.trim());
                    if (!items.isEmpty()) {
                        found.put((String) kind[1], items);
                        types.put((String) kind[1], (Integer) kind[0]);
                    }
                }
                List<String> names = new ArrayList<String>(found.keySet());
                Collections.sort(names, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return found.get(b).size() - found.get(a).size();
                    }
                });
                for (int i = 0; i < names.size(); i++) {
                    List<JsonObject> items = found.get(names.get(i));
                    result.add(names.get(i), section(types.get(names.get(i)), i + 1,
                            items.subList(0, Math.min(FUZZY_SIZE, items.size()))));
                }
                return result;
            }
        });

        // SearchRequest: type = the kind, searchKey, page; ZxSearchResultWithOrder with that
        // kind's page, and the paging fields of the reply
        backend.raw(Backend.FRONTEND + "search/specific", new Backend.RawRoute() {
            @Override
            public Backend.Reply answer(String path, Map<String, String> headers, byte[] body) throws IOException {
                String contentType = null;
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if ("content-type".equalsIgnoreCase(header.getKey())) {
                        contentType = header.getValue();
                    }
                }
                Call call = Codec.readCall(SharedRoutes.this.backend, path, null, contentType, body);
                return specific(call);
            }
        });
    }

    // ----- what the stand-in holds (for tests and the start command)

    /** The credits the user can spend on props. */
    public synchronized int credits(long userId) {
        Integer changed = creditChanges.get(userId);
        return backend.users().coins(userId) + (changed == null ? 0 : changed);
    }

    /** Gives the user credits to spend on props. */
    public synchronized void grantCredits(long userId, int credits) {
        change(userId, credits);
    }

    /** The props orders, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** The props the user holds now. */
    public synchronized List<Holding> holdings(long userId) {
        List<Holding> found = new ArrayList<Holding>();
        long now = System.currentTimeMillis();
        for (Holding holding : holdings) {
            if (holding.userId == userId && holding.until > now) {
                found.add(holding);
            }
        }
        return found;
    }

    /** The shares reported so far: {user id (0: a guest), content type}, oldest first. */
    public synchronized List<long[]> shares() {
        return new ArrayList<long[]>(shares);
    }

    // ----- props

    private void addGroup(long groupId, String name, String desc, String holdingTips, String propName,
                          String propFunction, int targetType, int stock, Object[][] prices) {
        Group group = new Group();
        group.groupId = groupId;
        group.name = name;
        group.desc = desc;
        group.holdingTips = holdingTips;
        group.propName = propName;
        group.propFunction = propFunction;
        group.targetType = targetType;
        group.stock = stock;
        for (Object[] row : prices) {
            Price price = new Price();
            price.priceId = store.nextId();
            price.name = (String) row[0];
            price.days = (Integer) row[1];
            price.credit = (Integer) row[2];
            price.money = (Double) row[3];
            price.originalCredit = price.credit;
            price.originalMoney = price.money;
            group.prices.add(price);
        }
        groups.put(groupId, group);
    }

    private Group existingGroup(long groupId) throws Refusal {
        Group group = groups.get(groupId);
        if (group == null) {
            throw new Refusal(Refusal.GONE, "该道具不存在");
        }
        return group;
    }

    private Price price(long priceId) {
        for (Group group : groups.values()) {
            for (Price price : group.prices) {
                if (price.priceId == priceId) {
                    return price;
                }
            }
        }
        return null;
    }

    private Order ownOrder(Store.Account me, String code) throws Refusal {
        Order order = code == null ? null : orders.get(code);
        if (order == null || order.userId != me.userId) {
            throw new Refusal(Refusal.GONE, "订单不存在");
        }
        return order;
    }

    private Holding holding(long userId, long groupId) {
        for (Holding holding : holdings(userId)) {
            if (holding.groupId == groupId) {
                return holding;
            }
        }
        return null;
    }

    private void change(long userId, int credits) {
        Integer changed = creditChanges.get(userId);
        creditChanges.put(userId, (changed == null ? 0 : changed) + credits);
    }

    /** PropsGroupBo of the group as the viewer (null: a guest) sees it. */
    private JsonObject groupJson(Group group, Store.Account viewer) {
        JsonArray prices = new JsonArray();
        int lowest = Integer.MAX_VALUE;
        for (Price price : group.prices) {
            JsonObject json = new JsonObject();
            json.addProperty("propPriceId", price.priceId);
            json.addProperty("priceName", price.name);
            json.addProperty("propPriceCredit", price.credit);
            json.addProperty("originalPriceCredit", price.originalCredit);
            if (price.money != null) {
                json.addProperty("propPriceMoney", price.money);
                json.addProperty("originalPriceMoney", price.originalMoney);
            }
            prices.add(json);
            lowest = Math.min(lowest, price.credit);
        }
        JsonObject prop = new JsonObject();
        prop.addProperty("propsName", group.propName);
        prop.addProperty("propsFunction", group.propFunction);
        prop.addProperty("available", group.stock > 0);
        prop.add("propPrices", prices);
        JsonArray props = new JsonArray();
        props.add(prop);

        JsonObject propsGroup = new JsonObject();
        propsGroup.addProperty("propsGroupId", group.groupId);
        propsGroup.addProperty("propsGroupName", group.name);
        propsGroup.addProperty("propsDesc", group.desc);
        propsGroup.addProperty("holdingTips", group.holdingTips);
        propsGroup.add("props", props);

        Holding holding = viewer == null ? null : holding(viewer.userId, group.groupId);
        JsonObject bo = new JsonObject();
        bo.add("propsGroup", propsGroup);
        bo.addProperty("priceTag", lowest + "邮币起");
        bo.addProperty("totalQuantity", group.stock);
        bo.addProperty("buyable", group.stock > 0);
        bo.addProperty("buyableAfterStr", group.stock > 0 ? "" : "已售完，请稍后再来");
        bo.addProperty("holdingThis", holding != null);
        if (holding != null) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
            bo.addProperty("validTimeRange", format.format(new Date(holding.from)) + " 至 "
                    + format.format(new Date(holding.until)));
        }
        return bo;
    }

    // ----- search

    private Backend.Reply specific(Call call) {
        JsonObject reply = new JsonObject();
        String key = call.text("searchKey");
        int type = call.integer("type", 0);
        String name = null;
        for (Object[] kind : KINDS) {
            if ((Integer) kind[0] == type) {
                name = (String) kind[1];
            }
        }
        if (name == null || key == null || key.trim().length() == 0) {
            reply.addProperty("code", Refusal.FAILED);
            reply.addProperty("msg", name == null ? "不支持的搜索类型" : "请输入搜索内容");
        } else {
            List<JsonObject> items = search(call, type, key.trim());
            Codec.Page page = new Codec.Page(items, call.integer("page", 0), PAGE_SIZE);
            JsonObject result = new JsonObject();
            List<JsonObject> pageItems = new ArrayList<JsonObject>();
            for (Object item : page.items) {
                pageItems.add((JsonObject) item);
            }
            result.add(name, section(type, 1, pageItems));
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", result);
            reply.addProperty("ended", page.ended);
            reply.addProperty("startPos", page.startPos);
            reply.addProperty("totalCount", page.totalCount);
        }
        reply.addProperty("sign", store.newSign());
        return new Backend.Reply(200, "application/json; charset=UTF-8",
                Codec.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** ObjWithOrder: the items, their object type and the section's rank. */
    private static JsonObject section(int objType, int order, List<JsonObject> items) {
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            data.add(item);
        }
        JsonObject section = new JsonObject();
        section.add("data", data);
        section.addProperty("objType", objType);
        section.addProperty("order", order);
        return section;
    }

    /** The stored items of the kind that match the keyword. */
    private List<JsonObject> search(Call call, int type, String key) {
        List<JsonObject> candidates = new ArrayList<JsonObject>();
        switch (type) {
            case 40:
                for (Store.Account account : store.accounts()) {
                    candidates.add(backend.users().bizUser(call.account(), account));
                }
                break;
            case 1:
                for (JsonObject stock : store.market.stocks()) {
                    candidates.add(backend.markets().marketPriceDT(stock));
                }
                break;
            case 99:
                candidates.addAll(listOf(call, "feed/pull", new JsonObject()));
                break;
            case 100:
            case 70:
                JsonObject byType = new JsonObject();
                byType.addProperty("type", type);
                candidates.addAll(listOf(call, "feed/pull/topic_type", byType));
                break;
            case 90:
                candidates.addAll(listOf(call, "topic/pull", new JsonObject()));
                break;
            case 30:
                candidates.addAll(listOf(call, "group/pull", new JsonObject()));
                break;
            case 2:
                candidates.addAll(listOf(call, "notice/pull", new JsonObject()));
                break;
            case 4:
                candidates.addAll(listOfTypes(call, "blog/pull", "blogId"));
                break;
            case 140:
                candidates.addAll(listOfTypes(call, "baike/pull", "gdId"));
                break;
            default:
                break;
        }
        Set<String> fields = new LinkedHashSet<String>();
        for (Object[] row : TEXT_FIELDS) {
            if ((Integer) row[0] == type) {
                for (int i = 1; i < row.length; i++) {
                    fields.add((String) row[i]);
                }
            }
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject candidate : candidates) {
            if (matches(candidate, fields, key.toLowerCase(Locale.ROOT))) {
                found.add(candidate);
            }
        }
        return found;
    }

    /**
     * Every item of a list route another area serves in this process (all its pages), asked as
     * the caller (the same token); none when no area serves the path or it refuses.
     */
    private List<JsonObject> listOf(Call caller, String path, JsonObject fields) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        Route route = backend.route(Backend.FRONTEND + path);
        if (route == null) {
            return items;
        }
        for (int page = 0; page < 100; page++) {
            JsonObject request = fields.deepCopy();
            if (caller.has("token")) {
                request.addProperty("token", caller.text("token"));
            }
            request.addProperty("page", page);
            Object answer;
            try {
                answer = route.answer(new Call(backend, Backend.FRONTEND + path, request));
            } catch (Refusal refusal) {
                break;
            }
            List<?> list;
            boolean ended = true;
            if (answer instanceof Codec.Page) {
                list = ((Codec.Page) answer).items;
                ended = ((Codec.Page) answer).ended;
            } else if (answer instanceof List) {
                list = (List<?>) answer;
            } else {
                break;
            }
            for (Object item : list) {
                JsonElement json = Codec.toJson(item);
                if (json.isJsonObject()) {
                    items.add(json.getAsJsonObject());
                }
            }
            if (ended || list.isEmpty()) {
                break;
            }
        }
        return items;
    }

    /**
     * The items of a list route asked for each category ("type" 0 to {@link #MAX_TYPE}), each item
     * once (by its id field).
     */
    private List<JsonObject> listOfTypes(Call caller, String path, String idField) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        Set<String> seen = new LinkedHashSet<String>();
        for (int type = 0; type <= MAX_TYPE; type++) {
            JsonObject fields = new JsonObject();
            fields.addProperty("type", type);
            for (JsonObject item : listOf(caller, path, fields)) {
                if (!item.has(idField) || seen.add(item.get(idField).getAsString())) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** Whether one of the fields, at any depth of the item, contains the (lower-case) keyword. */
    private static boolean matches(JsonElement element, Set<String> fields, String key) {
        if (element == null || !element.isJsonObject()) {
            return false;
        }
        for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonObject()) {
                if (matches(value, fields, key)) {
                    return true;
                }
            } else if (value.isJsonPrimitive() && fields.contains(field.getKey())
                    && value.getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }
}
