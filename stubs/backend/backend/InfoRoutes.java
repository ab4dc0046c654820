/*
 * Stand-in for the app's servers: the information routes of the backend stand-in (exchange
 * notices, news, the stamp and coin encyclopedia, funds and fund appointments, the subscription
 * calendar with its alerts and calculator, and the administrator's removal of notices and news).
 * Not the real server: the reference data comes from info-data.json beside this class, everything
 * made by requests (appointments, alerts) is kept in memory. Comments on these objects are the
 * generic comments of FeedRoutes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Notices (notice/pull by exchange and type: 0 all, 1 other, 2 subscription, 3 custody; exchange 0
 * is every exchange; exchange/follow keeps the exchanges the user's notices show on the account),
 * news by category (blog/pull, the category's top item blog/pull/top; category 0 is the
 * recommended articles; the categories are the "blogType" dictionary of dict/query), the
 * encyclopedia (baike/pull/categories, baike/pull/recommend, baike/pull filtered by top category,
 * sub-category and region), funds (funds, funds/top, funds/detail with whether the user booked it,
 * funds/apply checked against the SMS code the stand-in issued), the subscription calendar
 * (subscription/pull for a day, subscription/pull/open_dates for a range, subscription/pull/detail
 * and subscription/pull/cal for the calculator, subscription/alert/open and close per user) and
 * the administrator's admin/content/remove of notices (2) and news (4); that path is shared, other
 * types go to the route registered for it before this one.
 */
public class InfoRoutes {
    private static final String FILE = "info-data.json";
    private static final int PAGE_SIZE = 20;
    private static final long DAY = 24L * 3600 * 1000;

    static final int NOTICE = 2;
    static final int NEWS = 4;

    private static final Map<Backend, InfoRoutes> INSTANCES = new WeakHashMap<Backend, InfoRoutes>();

    /** A fund appointment as sent. */
    public static class Appointment {
        public long fundId;
        public String phone;
        public String userName;
        public long userId;
        public long time;
    }

    /** The subscription window of a subscription notice and its stocks. */
    static class Subscription {
        long noticeId;
        int exchangeId;
        long start;
        long end;
        double mvRatio;
        double moneyRatio;
        final List<JsonObject> stocks = new ArrayList<JsonObject>();
    }

    private final Store store;
    private final long startedAt = System.currentTimeMillis();
    private JsonObject platform;
    private final List<JsonObject> notices = new ArrayList<JsonObject>();
    private final List<JsonObject> news = new ArrayList<JsonObject>();
    private final List<String[]> newsCategories = new ArrayList<String[]>();
    private JsonArray goodsCategories = new JsonArray();
    private final List<JsonObject> goods = new ArrayList<JsonObject>();
    private final List<JsonObject> recommended = new ArrayList<JsonObject>();
    private final List<JsonObject> funds = new ArrayList<JsonObject>();
    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private final List<Appointment> appointments = new ArrayList<Appointment>();
    private final Set<String> alerts = new HashSet<String>();
    private final Map<Long, Integer> reads = new LinkedHashMap<Long, Integer>();

    /** The information data of a running stand-in. */
    public static InfoRoutes of(Backend backend) {
        synchronized (INSTANCES) {
            return INSTANCES.get(backend);
        }
    }

    InfoRoutes(final Backend backend) {
        this.store = backend.store();
        load();
        synchronized (INSTANCES) {
            INSTANCES.put(backend, this);
        }
        // the news categories are a dictionary the app asks dict/query for
        StoreRoutes.of(backend).dictionary("blogType", newsCategories);

        // ----- notices

        // TypeIDPagingRequest: idText = exchange (0 all), type = 0 all, 1 other, 2 subscription, 3 custody
        backend.json(Backend.FRONTEND + "notice/pull", new Route() {
            @Override
            public Object answer(Call call) {
                int exchangeId = call.integer("idText", 0);
                int type = call.integer("type", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (InfoRoutes.this) {
                    for (JsonObject notice : notices) {
                        if ((exchangeId == 0 || exchangeId == notice.get("exchangeId").getAsInt())
                                && (type == 0 || type == notice.get("noticeType").getAsInt())) {
                            list.add(noticeJson(notice));
                        }
                    }
                }
                return new Codec.Page(newestFirst(list, "createDate"), call.integer("page", 0), PAGE_SIZE);
            }
        });

        // IDRequest: idText = the exchanges the notices show, in the user's order, "1,3"
        backend.json(Backend.FRONTEND + "exchange/follow", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                String ids = call.text("idText") == null ? "" : call.text("idText").trim();
                for (String id : ids.split(",")) {
                    if (id.length() > 0 && (!id.matches("\\d+") || store.market.exchange(Integer.parseInt(id)) == null)) {
                        throw new Refusal(Refusal.FAILED, "交易所不存在");
                    }
                }
                synchronized (store) {
                    account.exchangeFollows = ids;
                }
                return null;
            }
        });

        // IDRequest: idText = notice
        backend.json(Backend.FRONTEND + "notice/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (InfoRoutes.this) {
                    JsonObject notice = find(notices, "noticeId", call.number("idText", 0));
                    if (notice == null) {
                        throw new Refusal(Refusal.GONE, "公告不存在或已删除");
                    }
                    long id = notice.get("noticeId").getAsLong();
                    reads.put(id, readCount(id) + 1);
                    return noticeJson(notice);
                }
            }
        });

        // ----- news

        // TypePagingRequest: type = category (0: the recommended articles)
        backend.json(Backend.FRONTEND + "blog/pull", new Route() {
            @Override
            public Object answer(Call call) {
                int category = call.integer("type", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (InfoRoutes.this) {
                    for (JsonObject blog : news) {
                        if (inCategory(blog, category)) {
                            list.add(blogJson(blog));
                        }
                    }
                }
                return new Codec.Page(newestFirst(list, "createDate"), call.integer("page", 0), PAGE_SIZE);
            }
        });

        // IDRequest: idText = category; the newest article marked top, or no data
        backend.json(Backend.FRONTEND + "blog/pull/top", new Route() {
            @Override
            public Object answer(Call call) {
                int category = call.integer("idText", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (InfoRoutes.this) {
                    for (JsonObject blog : news) {
                        if (inCategory(blog, category) && flag(blog, "top")) {
                            list.add(blogJson(blog));
                        }
                    }
                }
                return list.isEmpty() ? null : newestFirst(list, "createDate").get(0);
            }
        });

        // IDRequest: idText = article
        backend.json(Backend.FRONTEND + "blog/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (InfoRoutes.this) {
                    JsonObject blog = find(news, "blogId", call.number("idText", 0));
                    if (blog == null) {
                        throw new Refusal(Refusal.GONE, "资讯不存在或已删除");
                    }
                    return blogJson(blog);
                }
            }
        });

        // ----- encyclopedia

        backend.json(Backend.FRONTEND + "baike/pull/categories", new Route() {
            @Override
            public Object answer(Call call) {
                synchronized (InfoRoutes.this) {
                    return goodsCategories.deepCopy();
                }
            }
        });

        backend.json(Backend.FRONTEND + "baike/pull/recommend", new Route() {
            @Override
            public Object answer(Call call) {
                JsonArray groups = new JsonArray();
                synchronized (InfoRoutes.this) {
                    for (JsonObject group : recommended) {
                        JsonArray metas = new JsonArray();
                        for (JsonElement id : group.getAsJsonArray("gdIds")) {
                            JsonObject meta = find(goods, "gdId", id.getAsLong());
                            if (meta != null) {
                                metas.add(goodsJson(meta));
                            }
                        }
                        JsonObject json = new JsonObject();
                        json.addProperty("recommendName", group.get("recommendName").getAsString());
                        json.add("goodsMetas", metas);
                        groups.add(json);
                    }
                }
                return groups;
            }
        });

        // RegionSearchRequest: type = top category, idText = chosen category (0 none), cateLocate = region
        backend.json(Backend.FRONTEND + "baike/pull", new Route() {
            @Override
            public Object answer(Call call) {
                int top = call.integer("type", 0);
                int chosen = call.integer("idText", 0);
                String locate = call.text("cateLocate");
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (InfoRoutes.this) {
                    for (JsonObject meta : goods) {
                        int category = meta.get("gdCategory").getAsInt();
                        if (topCategory(category) != top) {
                            continue;
                        }
                        if (chosen != 0 && !isWithin(category, chosen)) {
                            continue;
                        }
                        if (locate != null && locate.length() > 0 && !locate.equals(locateOf(category))) {
                            continue;
                        }
                        list.add(goodsJson(meta));
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // ----- funds

        // PagingRequest
        backend.json(Backend.FRONTEND + "funds", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (InfoRoutes.this) {
                    for (JsonObject fund : funds) {
                        list.add(fundJson(fund));
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // the fund shown over the list, or no data
        backend.json(Backend.FRONTEND + "funds/top", new Route() {
            @Override
            public Object answer(Call call) {
                synchronized (InfoRoutes.this) {
                    for (JsonObject fund : funds) {
                        if (flag(fund, "top")) {
                            return fundJson(fund);
                        }
                    }
                }
                return null;
            }
        });

        // IDRequest: idText = fund; BizFund: the fund and whether the caller booked it
        backend.json(Backend.FRONTEND + "funds/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.account();
                synchronized (InfoRoutes.this) {
                    JsonObject fund = find(funds, "fundId", call.number("idText", 0));
                    if (fund == null) {
                        throw new Refusal(Refusal.GONE, "基金不存在");
                    }
                    JsonObject bizFund = new JsonObject();
                    bizFund.add("fund", fundJson(fund));
                    bizFund.addProperty("ordered", account != null && booked(fund.get("fundId").getAsLong(), account));
                    return bizFund;
                }
            }
        });

        // FundApplyRequest: idText = phone, vCode = the SMS code, userName = real name, fundId
        backend.json(Backend.FRONTEND + "funds/apply", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String phone = call.required("idText", "请输入手机号");
                String code = call.required("vCode", "请输入验证码");
                String name = call.required("userName", "请填写真实姓名");
                long fundId = call.number("fundId", 0);
                synchronized (InfoRoutes.this) {
                    JsonObject fund = find(funds, "fundId", fundId);
                    if (fund == null) {
                        throw new Refusal(Refusal.GONE, "基金不存在");
                    }
                    if (!"1".equals(text(fund, "mjStatus"))) {
                        throw new Refusal(Refusal.FAILED, "该基金募集已结束");
                    }
                    if (!store.checkSmsCode(phone, code)) {
                        throw new Refusal(Refusal.FAILED, "验证码错误");
                    }
                    for (Appointment appointment : appointments) {
                        if (appointment.fundId == fundId && phone.equals(appointment.phone)) {
                            throw new Refusal(Refusal.FAILED, "该手机号已预约过此基金");
                        }
                    }
                    store.useSmsCode(phone);
                    Appointment appointment = new Appointment();
                    appointment.fundId = fundId;
                    appointment.phone = phone;
                    appointment.userName = name;
                    Store.Account account = call.account();
                    appointment.userId = account == null ? 0 : account.userId;
                    appointment.time = System.currentTimeMillis();
                    appointments.add(appointment);
                }
                return null;
            }
        });

        // ----- subscription calendar

        // IDsDateRangeRequest: ids = exchanges (none: all), startTime = the day
        backend.json(Backend.FRONTEND + "subscription/pull", new Route() {
            @Override
            public Object answer(Call call) {
                Set<Integer> exchanges = exchangeIds(call);
                long day = dayStart(call.number("startTime", System.currentTimeMillis()));
                Store.Account account = call.account();
                JsonArray list = new JsonArray();
                synchronized (InfoRoutes.this) {
                    for (Subscription subscription : subscriptions) {
                        if (chosen(subscription, exchanges) && subscription.start <= day && day <= subscription.end) {
                            JsonObject biz = new JsonObject();
                            biz.addProperty("noticeId", subscription.noticeId);
                            biz.addProperty("exchangeName", exchangeName(subscription.exchangeId));
                            biz.addProperty("alertOpen", account != null && alerts.contains(account.userId + ":" + subscription.noticeId));
                            biz.add("subscriptions", stocksJson(subscription));
                            list.add(biz);
                        }
                    }
                }
                return list;
            }
        });

        // IDsDateRangeRequest: ids = exchanges (none: all), startTime and endTime = the range
        backend.json(Backend.FRONTEND + "subscription/pull/open_dates", new Route() {
            @Override
            public Object answer(Call call) {
                Set<Integer> exchanges = exchangeIds(call);
                long from = dayStart(call.number("startTime", 0));
                long to = dayStart(call.number("endTime", 0));
                List<Long> days = new ArrayList<Long>();
                synchronized (InfoRoutes.this) {
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(from);
                    while (day.getTimeInMillis() <= to) {
                        long time = day.getTimeInMillis();
                        for (Subscription subscription : subscriptions) {
                            if (chosen(subscription, exchanges) && subscription.start <= time && time <= subscription.end) {
                                days.add(time);
                                break;
                            }
                        }
                        day.add(Calendar.DATE, 1);
                    }
                }
                return days;
            }
        });

        // DateRangeRequest: idText = notice, startTime = the day chosen
        backend.json(Backend.FRONTEND + "subscription/pull/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (InfoRoutes.this) {
                    return detail(subscription(call.number("idText", 0)), -1, -1);
                }
            }
        });

        // CalculationRequest: idText = notice, holdingMarketValue, subscribeMoney
        backend.json(Backend.FRONTEND + "subscription/pull/cal", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                double holding = Double.parseDouble(value(call, "holdingMarketValue"));
                double money = Double.parseDouble(value(call, "subscribeMoney"));
                if (holding < 0 || money < 0) {
                    throw new Refusal(Refusal.FAILED, "金额不能为负数");
                }
                synchronized (InfoRoutes.this) {
                    return detail(subscription(call.number("idText", 0)), holding, money);
                }
            }
        });

        // IDIDRequest: idText = notice, otherId = the day shown
        backend.json(Backend.FRONTEND + "subscription/alert/open", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (InfoRoutes.this) {
                    Subscription subscription = subscription(call.number("idText", 0));
                    alerts.add(account.userId + ":" + subscription.noticeId);
                }
                return new Codec.Message(null, "已打开申购提醒", 0);
            }
        });

        backend.json(Backend.FRONTEND + "subscription/alert/close", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (InfoRoutes.this) {
                    Subscription subscription = subscription(call.number("idText", 0));
                    alerts.remove(account.userId + ":" + subscription.noticeId);
                }
                return null;
            }
        });

        final Route previousRemove = backend.route(Backend.FRONTEND + "admin/content/remove");
        // TypeIDRequest: type = 2 notice, 4 article; idText = the object
        backend.json(Backend.FRONTEND + "admin/content/remove", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                int type = call.integer("type", 0);
                long id = call.number("idText", 0);
                synchronized (InfoRoutes.this) {
                    boolean mine = (type == NOTICE && find(notices, "noticeId", id) != null)
                            || (type == NEWS && find(news, "blogId", id) != null);
                    if (!mine) {
                        if (previousRemove != null) {
                            return previousRemove.answer(call);
                        }
                        throw new Refusal(Refusal.GONE, "内容不存在或已删除");
                    }
                    Store.Account account = call.login();
                    if (account.userFunction == null || !Arrays.asList(account.userFunction.split(",")).contains("1001")) {
                        throw new Refusal(Refusal.FAILED, "没有权限");
                    }
                    if (type == NOTICE) {
                        notices.remove(find(notices, "noticeId", id));
                    } else {
                        news.remove(find(news, "blogId", id));
                    }
                }
                return null;
            }
        });
    }

    // ----- what tests and the operator read

    /** The fund appointments made so far. */
    public synchronized List<Appointment> appointments() {
        return new ArrayList<Appointment>(appointments);
    }

    /** Whether the user asked to be reminded of the notice's subscription. */
    public synchronized boolean alertOpen(long userId, long noticeId) {
        return alerts.contains(userId + ":" + noticeId);
    }

    /** How often the notice's detail was asked for. */
    public synchronized int readCount(long noticeId) {
        Integer count = reads.get(noticeId);
        return count == null ? 0 : count;
    }

    // ----- notices and news

    private JsonObject noticeJson(JsonObject notice) {
        long id = notice.get("noticeId").getAsLong();
        long created = startedAt + notice.get("day").getAsLong() * DAY;
        JsonObject json = new JsonObject();
        json.addProperty("noticeId", id);
        json.addProperty("market", notice.get("exchangeId").getAsInt());
        json.addProperty("noticeTitle", text(notice, "title"));
        json.addProperty("noticeContent", text(notice, "content"));
        json.addProperty("noticeFrom", text(notice, "from"));
        json.addProperty("createDate", created);
        json.addProperty("modifyDate", created);
        json.addProperty("createDateStr", format(created, "yyyy-MM-dd HH:mm"));
        json.addProperty("noticeType", notice.get("noticeType").getAsInt());
        json.add("exchange", exchange(notice.get("exchangeId").getAsInt()));
        Subscription subscription = null;
        for (Subscription s : subscriptions) {
            if (s.noticeId == id) {
                subscription = s;
            }
        }
        json.addProperty("hasSubscriptions", subscription != null);
        json.addProperty("calculatable", subscription != null);
        json.addProperty("hasBaotuo", flag(notice, "hasBaotuo"));
        json.addProperty("hostStockCount", notice.has("hostStockCount") ? notice.get("hostStockCount").getAsInt() : 0);
        json.addProperty("readNum", readCount(id));
        return json;
    }

    private JsonObject exchange(int exchangeId) {
        if (exchangeId == platform.get("exchangeId").getAsInt()) {
            return platform.deepCopy();
        }
        JsonObject exchange = store.market.exchange(exchangeId);
        return exchange == null ? null : exchange.deepCopy();
    }

    private String exchangeName(int exchangeId) {
        JsonObject exchange = exchange(exchangeId);
        return exchange == null ? "" : exchange.get("shortName").getAsString();
    }

    private static boolean inCategory(JsonObject blog, int category) {
        return category == 0 ? flag(blog, "recommended") : blog.get("category").getAsInt() == category;
    }

    private JsonObject blogJson(JsonObject blog) {
        long created = startedAt + blog.get("day").getAsLong() * DAY;
        JsonObject json = new JsonObject();
        json.addProperty("blogId", blog.get("blogId").getAsLong());
        json.addProperty("blogTitle", text(blog, "title"));
        json.addProperty("blogImage", blog.has("image") ? text(blog, "image") : "");
        json.addProperty("createDate", created);
        json.addProperty("modifyDate", created);
        json.addProperty("createDateStr", format(created, "yyyy-MM-dd HH:mm"));
        json.add("user", blog.getAsJsonObject("author").deepCopy());
        return json;
    }

    // ----- encyclopedia

    private JsonObject categoryJson(JsonObject category, int parent) {
        JsonObject json = new JsonObject();
        json.addProperty("cateId", category.get("cateId").getAsInt());
        json.addProperty("cateParent", parent);
        json.addProperty("cateName", text(category, "cateName"));
        json.addProperty("state", true);
        if (category.has("cateLocate")) {
            json.addProperty("cateLocate", text(category, "cateLocate"));
        }
        if (category.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : category.getAsJsonArray("children")) {
                children.add(categoryJson(child.getAsJsonObject(), category.get("cateId").getAsInt()));
            }
            json.add("childCategories", children);
        }
        return json;
    }

    /** The category with the id anywhere in the tree, or null. */
    private JsonObject category(int cateId) {
        List<JsonObject> open = new ArrayList<JsonObject>();
        for (JsonElement top : goodsCategories) {
            open.add(top.getAsJsonObject());
        }
        while (!open.isEmpty()) {
            JsonObject category = open.remove(0);
            if (category.get("cateId").getAsInt() == cateId) {
                return category;
            }
            if (category.has("childCategories")) {
                for (JsonElement child : category.getAsJsonArray("childCategories")) {
                    open.add(child.getAsJsonObject());
                }
            }
        }
        return null;
    }

    private int parentOf(int cateId) {
        JsonObject category = category(cateId);
        return category == null ? 0 : category.get("cateParent").getAsInt();
    }

    private int topCategory(int cateId) {
        int id = cateId;
        while (parentOf(id) != 0) {
            id = parentOf(id);
        }
        return id;
    }

    /** Whether the category is the other one or lies under it. */
    private boolean isWithin(int cateId, int ancestor) {
        for (int id = cateId; id != 0; id = parentOf(id)) {
            if (id == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The region of the category: the cateLocate of itself or of the nearest category above it. */
    private String locateOf(int cateId) {
        for (int id = cateId; id != 0; id = parentOf(id)) {
            JsonObject category = category(id);
            if (category != null && category.has("cateLocate")) {
                return category.get("cateLocate").getAsString();
            }
        }
        return null;
    }

    private JsonObject goodsJson(JsonObject meta) {
        int cateId = meta.get("gdCategory").getAsInt();
        JsonObject category = category(cateId);
        JsonObject json = new JsonObject();
        json.addProperty("gdId", meta.get("gdId").getAsLong());
        json.addProperty("gdCategory", cateId);
        json.addProperty("gdName", text(meta, "gdName"));
        json.addProperty("gdSerialNo", text(meta, "gdSerialNo"));
        json.addProperty("gdPubTime", text(meta, "gdPubTime"));
        json.addProperty("gdClassName", category == null ? "" : text(category, "cateName"));
        json.addProperty("gdPices", meta.has("pictures") ? text(meta, "pictures") : "");
        json.addProperty("cateLocate", locateOf(cateId));
        json.addProperty("lastUpdateTime", startedAt + meta.get("day").getAsLong() * DAY);
        return json;
    }

    // ----- funds

    private JsonObject fundJson(JsonObject fund) {
        JsonObject json = new JsonObject();
        json.addProperty("fundId", fund.get("fundId").getAsLong());
        json.addProperty("fundName", text(fund, "fundName"));
        json.addProperty("fundImage", fund.has("image") ? text(fund, "image") : "");
        json.addProperty("mjStatus", text(fund, "mjStatus"));
        if (fund.has("totalNetpr")) {
            JsonObject netpr = new JsonObject();
            netpr.addProperty("fundTotalNetpr", fund.get("totalNetpr").getAsDouble());
            netpr.addProperty("fundRisePercent", fund.get("risePercent").getAsDouble());
            netpr.addProperty("fundNetprDateStr", format(startedAt + fund.get("netprDay").getAsLong() * DAY, "yyyy-MM-dd"));
            json.add("fundNetpr", netpr);
        }
        return json;
    }

    /** Booked by the account, or with the account's phone. */
    private boolean booked(long fundId, Store.Account account) {
        for (Appointment appointment : appointments) {
            if (appointment.fundId == fundId && (appointment.userId == account.userId
                    || (account.phone != null && account.phone.equals(appointment.phone)))) {
                return true;
            }
        }
        return false;
    }

    // ----- subscriptions

    private static Set<Integer> exchangeIds(Call call) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (JsonElement id : call.array("ids")) {
            ids.add(id.getAsInt());
        }
        return ids;
    }

    private static boolean chosen(Subscription subscription, Set<Integer> exchanges) {
        return exchanges.isEmpty() || exchanges.contains(subscription.exchangeId);
    }

    private Subscription subscription(long noticeId) throws Refusal {
        for (Subscription subscription : subscriptions) {
            if (subscription.noticeId == noticeId) {
                return subscription;
            }
        }
        throw new Refusal(Refusal.GONE, "该公告没有申购信息");
    }

    /** Market value (or money) one allotted piece needs at the ratio in percent. */
    private static BigDecimal perPiece(double price, double ratio) {
        return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(ratio), 2, RoundingMode.HALF_UP);
    }

    /** SubscriptionStock list; with a holding and money (>= 0), the pieces they would win. */
    private JsonArray stocksJson(Subscription subscription, double holding, double money) {
        long today = dayStart(System.currentTimeMillis());
        JsonArray list = new JsonArray();
        for (JsonObject stock : subscription.stocks) {
            double price = stock.get("subscribePrice").getAsDouble();
            int amount = stock.get("subscribeAmount").getAsInt();
            BigDecimal marketValue = perPiece(price, subscription.mvRatio);
            BigDecimal moneyValue = perPiece(price, subscription.moneyRatio);
            JsonObject json = new JsonObject();
            json.addProperty("subscribeId", subscription.noticeId * 100 + list.size() + 1);
            json.addProperty("noticeId", subscription.noticeId);
            json.addProperty("exchangeId", subscription.exchangeId);
            json.addProperty("stockCode", text(stock, "stockCode"));
            json.addProperty("stockName", text(stock, "stockName"));
            json.addProperty("subscribePrice", price);
            json.addProperty("subscribeAmount", amount);
            json.addProperty("subscribeAmountStr", String.valueOf(amount));
            json.addProperty("winMarketPrice", marketValue.doubleValue());
            json.addProperty("winMarketPriceStr", marketValue.toPlainString());
            json.addProperty("winMoney", moneyValue.doubleValue());
            json.addProperty("winMoneyStr", moneyValue.toPlainString());
            // estimates until the subscription has ended
            json.addProperty("status", subscription.end < today ? 1 : 0);
            if (holding >= 0) {
                int forValue = Math.min(amount, BigDecimal.valueOf(holding).divide(marketValue, 0, RoundingMode.DOWN).intValue());
                int forMoney = Math.min(amount, BigDecimal.valueOf(money).divide(moneyValue, 0, RoundingMode.DOWN).intValue());
                json.addProperty("subscribeMoney", money);
                json.addProperty("winAmountForMV", forValue);
                json.addProperty("winAmountForMoney", forMoney);
                json.addProperty("winTotalAmount", forValue + forMoney);
            }
            list.add(json);
        }
        return list;
    }

    private JsonArray stocksJson(Subscription subscription) {
        return stocksJson(subscription, -1, -1);
    }

    /** NoticeStockSubscription: the ratios and totals of the notice and its stocks. */
    private JsonObject detail(Subscription subscription, double holding, double money) {
        BigDecimal totalValue = BigDecimal.ZERO;
        BigDecimal totalMoney = BigDecimal.ZERO;
        for (JsonObject stock : subscription.stocks) {
            BigDecimal amount = BigDecimal.valueOf(stock.get("subscribeAmount").getAsInt());
            double price = stock.get("subscribePrice").getAsDouble();
            totalValue = totalValue.add(amount.multiply(perPiece(price, subscription.mvRatio)));
            totalMoney = totalMoney.add(amount.multiply(perPiece(price, subscription.moneyRatio)));
        }
        BigDecimal hundredMillion = BigDecimal.valueOf(100000000L);
        JsonObject ratios = new JsonObject();
        ratios.addProperty("mvRatio", subscription.mvRatio);
        ratios.addProperty("moneyRatio", subscription.moneyRatio);
        ratios.addProperty("totalMarketValueStr", totalValue.divide(hundredMillion, 2, RoundingMode.HALF_UP).toPlainString() + "亿");
        ratios.addProperty("totalMoneyStr", totalMoney.divide(hundredMillion, 2, RoundingMode.HALF_UP).toPlainString() + "亿");
        JsonObject json = new JsonObject();
        json.add("subscription", ratios);
        json.add("subscriptionStocks", stocksJson(subscription, holding, money));
        return json;
    }

    private static String value(Call call, String name) {
        String value = call.text(name);
        return value == null || value.trim().length() == 0 ? "0" : value.trim();
    }

    // ----- loading

    private void load() {
        JsonObject root;
        try {
            InputStream in = InfoRoutes.class.getResourceAsStream(FILE);
            if (in == null) {
                in = new FileInputStream(new File("stubs/backend/backend", FILE));
            }
            try {
                root = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("information data not readable: " + FILE, e);
        }
        platform = root.getAsJsonObject("platform");
        for (JsonElement notice : root.getAsJsonArray("notices")) {
            notices.add(notice.getAsJsonObject());
        }
        for (JsonElement category : root.getAsJsonArray("newsCategories")) {
            newsCategories.add(new String[]{text(category.getAsJsonObject(), "key"), text(category.getAsJsonObject(), "desc")});
        }
        for (JsonElement blog : root.getAsJsonArray("news")) {
            news.add(blog.getAsJsonObject());
        }
        for (JsonElement category : root.getAsJsonArray("goodsCategories")) {
            goodsCategories.add(categoryJson(category.getAsJsonObject(), 0));
        }
        for (JsonElement meta : root.getAsJsonArray("goods")) {
            goods.add(meta.getAsJsonObject());
        }
        for (JsonElement group : root.getAsJsonArray("recommendedGoods")) {
            recommended.add(group.getAsJsonObject());
        }
        for (JsonElement fund : root.getAsJsonArray("funds")) {
            funds.add(fund.getAsJsonObject());
        }
        long today = dayStart(startedAt);
        for (JsonElement s : root.getAsJsonArray("subscriptions")) {
            JsonObject sj = s.getAsJsonObject();
            Subscription subscription = new Subscription();
            subscription.noticeId = sj.get("noticeId").getAsLong();
            JsonObject notice = find(notices, "noticeId", subscription.noticeId);
            subscription.exchangeId = notice.get("exchangeId").getAsInt();
            subscription.start = dayStart(today + sj.get("startDay").getAsLong() * DAY + DAY / 2);
            subscription.end = dayStart(today + sj.get("endDay").getAsLong() * DAY + DAY / 2);
            subscription.mvRatio = sj.get("mvRatio").getAsDouble();
            subscription.moneyRatio = sj.get("moneyRatio").getAsDouble();
            for (JsonElement stock : sj.getAsJsonArray("stocks")) {
                subscription.stocks.add(stock.getAsJsonObject());
            }
            subscriptions.add(subscription);
        }
    }

    // ----- helpers

    private static JsonObject find(List<JsonObject> list, String idField, long id) {
        for (JsonObject item : list) {
            if (item.get(idField).getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, final String dateField) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                long x = a.get(dateField).getAsLong();
                long y = b.get(dateField).getAsLong();
                return x > y ? -1 : (x < y ? 1 : 0);
            }
        });
        return list;
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
