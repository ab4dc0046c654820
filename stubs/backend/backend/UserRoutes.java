/*
 * Stand-in for the app's servers: the account and people routes of the backend stand-in (SMS
 * codes, register, log in, log out, user info, password reset, bind phone, third-party log in,
 * profiles, tags, follows, fans, recommended users, daily sign-in, reports, muting) and the
 * stand-in for the Qiniu upload service (upload tokens and the form upload).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Accounts live in {@link Store}. Registering takes an SMS code the stand-in issued
 * ({@link Store#smsCode} shows it to tests); logging in hands out a token that the routes needing
 * an account require. Profile fields, tags, sign-in days and the speaking right ("1000" in
 * userFunction) are kept on the accounts; follows, coins, reports, third-party bindings, upload
 * tokens and uploaded files are kept here, readable through the methods below.
 */
public class UserRoutes {
    /** Users per page of the people lists. */
    static final int PAGE_SIZE = 20;
    /** Credit (and coins) a daily sign-in brings. */
    public static final int SIGN_IN_CREDIT = 5;
    /** The function code that lets a user speak; a muted user lacks it. */
    static final String SPEAK = "1000";
    /** The function code of an administrator. */
    static final String ADMIN = "1001";
    /** The first credit thresholds of the grades: grade n+1 needs the n-th threshold. */
    private static final int[] GRADE_SEED = {50, 100};
    /** The sign-in code the third-party log in answers for an unknown account. */
    static final int NEED_PROFILE = 10;
    /** Tags offered to everyone before any user has chosen tags. */
    private static final String[] SEED_TAGS = {"邮票", "钱币", "电话卡", "文交所", "电子盘", "现货", "收藏", "投资"};
    /** Path the Qiniu form upload is sent to (the app adds it to the host when the setting is on). */
    public static final String UPLOAD_PATH = "/qiniu/upload";
    /** Path under which uploaded files are served back. */
    public static final String FILE_PATH = "/qiniu/file/";

    private final Store store;
    private final Backend backend;
    /** follower id -> the ids it follows, oldest first */
    private final Map<Long, Set<Long>> follows = new LinkedHashMap<Long, Set<Long>>();
    /** followed id -> its fans, oldest first */
    private final Map<Long, Set<Long>> fans = new LinkedHashMap<Long, Set<Long>>();
    private final Map<Long, Integer> coins = new LinkedHashMap<Long, Integer>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();
    /** user id -> end of the mute (epoch ms), Long.MAX_VALUE for ever */
    private final Map<Long, Long> mutedUntil = new LinkedHashMap<Long, Long>();
    /** "type:openId" -> user id */
    private final Map<String, Long> thirdParty = new LinkedHashMap<String, Long>();
    /** upload token -> "bucket:key" it allows */
    private final Map<String, String> uploadTokens = new LinkedHashMap<String, String>();
    /** key -> bytes */
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    UserRoutes(Backend backend) {
        this.store = backend.store();
        this.backend = backend;

        // TypeIDRequest: idText = phone, type = what the code is for
        backend.json(Backend.FRONTEND + "verification/send", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String phone = phone(call);
                store.issueSmsCode(phone);
                return null;
            }
        });

        // IDRequest: idText = phone; 11 when an account has it
        backend.json(Backend.FRONTEND + "register/check/phone", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                if (store.accountOfPhone(phone(call)) != null) {
                    throw new Refusal(Refusal.TAKEN, "该手机号已注册");
                }
                return null;
            }
        });

        // VCodeCheckRequest: idText = phone, vCode
        backend.json(Backend.FRONTEND + "register/check/vcode", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                checkCode(call, phone(call));
                return null;
            }
        });

        // IDRequest: idText = the wanted name
        backend.json(Backend.FRONTEND + "account/check/username", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String name = call.required("idText", "昵称不能为空");
                if (store.accountOfName(name) != null) {
                    throw new Refusal(Refusal.TAKEN, "该昵称已被使用");
                }
                return null;
            }
        });

        // RegisterRequest: idText = phone, vCode, password, userName, sex, avatarUrl,
        // exchangesSeq = the market ids chosen, "1,2"
        backend.json(Backend.FRONTEND + "register/phone", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String phone = phone(call);
                checkCode(call, phone);
                String password = call.required("password", "密码不能为空");
                String userName = call.required("userName", "昵称不能为空");
                if (store.accountOfPhone(phone) != null) {
                    throw new Refusal(Refusal.TAKEN, "该手机号已注册");
                }
                if (store.accountOfName(userName) != null) {
                    throw new Refusal(Refusal.TAKEN, "该昵称已被使用");
                }
                Store.Account account = store.createAccount(phone, password, userName);
                account.sex = call.text("sex");
                account.avatar = call.text("avatarUrl");
                if (call.text("exchangesSeq") != null) {
                    account.marketFollows = call.text("exchangesSeq");
                }
                store.useSmsCode(phone);
                return loginResult(account);
            }
        });

        // PhoneLoginRequest: phone, pwd
        backend.json(Backend.FRONTEND + "login/phone", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = store.accountOfPhone(call.required("phone", "手机号不能为空"));
                return logIn(account, call.text("pwd"));
            }
        });

        // PhoneLoginRequest: phone = the user number (the account's id), pwd
        backend.json(Backend.FRONTEND + "login/user_bh", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = store.account(call.number("phone", -1));
                return logIn(account, call.text("pwd"));
            }
        });

        // no body: ends the session of the token sent
        backend.json(Backend.FRONTEND + "account/logout", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                call.login();
                store.dropToken(call.text("token"));
                return null;
            }
        });

        // IDRequest: idText = userId; answers a BizUser as seen by the caller
        backend.json(Backend.FRONTEND + "account/user_info", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = store.account(call.number("idText", -1));
                if (account == null) {
                    throw new Refusal(Refusal.GONE, "用户不存在");
                }
                return bizUser(call.account(), account);
            }
        });

        // ResetPasswordRequest: idText = phone, vCode, password
        backend.json(Backend.FRONTEND + "account/reset/password", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String phone = phone(call);
                checkCode(call, phone);
                Store.Account account = store.accountOfPhone(phone);
                if (account == null) {
                    throw new Refusal(Refusal.FAILED, "该手机号未注册");
                }
                account.password = call.required("password", "密码不能为空");
                store.useSmsCode(phone);
                return loginResult(account);
            }
        });

        peopleRoutes(backend);
    }

    private void peopleRoutes(Backend backend) {
        // ResetPasswordRequest: idText = phone, vCode, password; binds the phone to the caller
        backend.json(Backend.FRONTEND + "account/bind/phone", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                String phone = phone(call);
                checkCode(call, phone);
                String password = call.required("password", "密码不能为空");
                Store.Account owner = store.accountOfPhone(phone);
                if (owner != null && owner != me) {
                    throw new Refusal(Refusal.TAKEN, "该手机号已被绑定");
                }
                me.phone = phone;
                me.password = password;
                store.useSmsCode(phone);
                return null;
            }
        });

        // ThirdPartyLoginRequest: thirdPartyType, openId, acToken; 10 when no account has it yet
        backend.json(Backend.FRONTEND + "login/third_party", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = store.account(thirdPartyUser(call));
                if (account == null) {
                    throw new Refusal(NEED_PROFILE, "请完善资料");
                }
                return loginResult(account);
            }
        });

        // ThirdPartyLoginRequest with userName, sex, avatarUrl, exchangesSeq
        backend.json(Backend.FRONTEND + "register/third_party", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                long known = thirdPartyUser(call);
                if (store.account(known) != null) {
                    return loginResult(store.account(known));
                }
                String userName = call.required("userName", "昵称不能为空");
                if (store.accountOfName(userName) != null) {
                    throw new Refusal(Refusal.TAKEN, "该昵称已被使用");
                }
                Store.Account account = store.createAccount(null, null, userName);
                account.sex = call.text("sex");
                account.avatar = call.text("avatarUrl");
                if (call.text("exchangesSeq") != null) {
                    account.marketFollows = call.text("exchangesSeq");
                }
                synchronized (UserRoutes.this) {
                    thirdParty.put(thirdPartyKey(call), account.userId);
                }
                return loginResult(account);
            }
        });

        // UpdateUserInfoRequest: the fields sent replace the caller's
        backend.json(Backend.FRONTEND + "account/update/profile", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                if (call.has("avatarUrl")) {
                    me.avatar = call.text("avatarUrl");
                }
                if (call.has("homePic")) {
                    me.homePic = call.text("homePic");
                }
                if (call.has("sigiture")) {
                    me.signiture = call.text("sigiture");
                }
                if (call.has("userRemark")) {
                    me.userRemark = call.text("userRemark");
                }
                if (call.has("tags")) {
                    me.tags = call.text("tags");
                }
                return null;
            }
        });

        // no body: the tags to offer, the most used first, then the seed tags
        backend.json(Backend.FRONTEND + "account/tags", new Route() {
            @Override
            public Object answer(Call call) {
                final Map<String, Integer> uses = new LinkedHashMap<String, Integer>();
                for (Store.Account account : store.accounts()) {
                    for (String tag : split(account.tags)) {
                        uses.put(tag, uses.containsKey(tag) ? uses.get(tag) + 1 : 1);
                    }
                }
                List<String> tags = new ArrayList<String>(uses.keySet());
                Collections.sort(tags, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return uses.get(b) - uses.get(a);
                    }
                });
                for (String tag : SEED_TAGS) {
                    if (!tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
                return tags;
            }
        });

        // IDRequest: idText = the user to follow
        backend.json(Backend.FRONTEND + "follow", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                follow(call.login(), target(call));
                return null;
            }
        });

        // IDRequest: idText = the user to unfollow
        backend.json(Backend.FRONTEND + "follow/defollow", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                Store.Account other = target(call);
                synchronized (UserRoutes.this) {
                    followsOf(me.userId).remove(other.userId);
                    fansOf(other.userId).remove(me.userId);
                }
                return null;
            }
        });

        // IDsRequest: ids = the users to follow
        backend.json(Backend.FRONTEND + "follow/all", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                JsonArray ids = call.array("ids");
                if (ids.size() == 0) {
                    throw new Refusal(Refusal.FAILED, "请选择要关注的用户");
                }
                for (JsonElement id : ids) {
                    Store.Account other = store.account(number(id.getAsString()));
                    if (other != null && other != me) {
                        follow(me, other);
                    }
                }
                return null;
            }
        });

        // SearchRequest: type 1 = fans of idText, 2 = the users idText follows; page
        backend.json(Backend.FRONTEND + "follow/pull", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account user = store.account(call.number("idText", -1));
                if (user == null) {
                    throw new Refusal(Refusal.GONE, "用户不存在");
                }
                return people(call, user);
            }
        });

        // TypeIDPagingRequest: type 1 = my fans, 2 = the users I follow; page
        backend.json(Backend.FRONTEND + "follow/mine", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                return people(call, call.login());
            }
        });

        // TypePagingRequest: page; users the caller does not follow yet, the most followed first
        backend.json(Backend.FRONTEND + "account/recommended", new Route() {
            @Override
            public Object answer(Call call) {
                Store.Account me = call.account();
                List<Store.Account> candidates = new ArrayList<Store.Account>();
                for (Store.Account account : store.accounts()) {
                    if (me == null || (account != me && !following(me.userId, account.userId))) {
                        candidates.add(account);
                    }
                }
                Collections.sort(candidates, new Comparator<Store.Account>() {
                    @Override
                    public int compare(Store.Account a, Store.Account b) {
                        int byFans = fanIds(b.userId).size() - fanIds(a.userId).size();
                        return byFans != 0 ? byFans : Long.compare(a.userId, b.userId);
                    }
                });
                return page(call, me, candidates);
            }
        });

        // no body: the daily sign-in, once a calendar day
        backend.json(Backend.FRONTEND + "credit/sign_in", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                String today = today();
                synchronized (UserRoutes.this) {
                    if (today.equals(me.signedInDay)) {
                        throw new Refusal(Refusal.FAILED, "今天已经签到过了");
                    }
                    me.signedInDay = today;
                    me.credit += SIGN_IN_CREDIT;
                    coins.put(me.userId, coins(me.userId) + SIGN_IN_CREDIT);
                }
                return null;
            }
        });

        // PostRequest: objType (40 = a user), objId, type = the reason
        backend.json(Backend.FRONTEND + "report/create", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account me = call.login();
                String objId = call.required("objId", "举报对象不能为空");
                if (call.integer("objType", 0) == 40 && store.account(number(objId)) == null) {
                    throw new Refusal(Refusal.GONE, "用户不存在");
                }
                JsonObject report = new JsonObject();
                report.addProperty("reportId", store.nextId());
                report.addProperty("userId", me.userId);
                report.addProperty("objType", call.integer("objType", 0));
                report.addProperty("objId", objId);
                report.addProperty("type", call.integer("type", 0));
                report.addProperty("createTime", System.currentTimeMillis());
                synchronized (UserRoutes.this) {
                    for (JsonObject earlier : reports) {
                        if (earlier.get("userId").getAsLong() == me.userId
                                && earlier.get("objType").equals(report.get("objType"))
                                && earlier.get("objId").getAsString().equals(objId)) {
                            throw new Refusal(Refusal.FAILED, "你已经举报过了");
                        }
                    }
                    reports.add(report);
                }
                return report;
            }
        });

        // TypeIDRequest: idText = the user, type = the ban reason (1 and 3: seven days)
        backend.json(Backend.FRONTEND + "admin/user/silence", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                admin(call);
                Store.Account other = target(call);
                int reason = call.integer("type", 0);
                long until = reason == 1 || reason == 3 ? System.currentTimeMillis() + 7L * 24 * 3600 * 1000 : Long.MAX_VALUE;
                synchronized (UserRoutes.this) {
                    mutedUntil.put(other.userId, until);
                    other.userFunction = withoutFunction(functions(other), SPEAK);
                }
                return null;
            }
        });

        // IDRequest: idText = the user
        backend.json(Backend.FRONTEND + "admin/user/un_silence", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                admin(call);
                Store.Account other = target(call);
                synchronized (UserRoutes.this) {
                    mutedUntil.remove(other.userId);
                    other.userFunction = withFunction(functions(other), SPEAK);
                }
                return null;
            }
        });

        // QiNiuTokenRequest: bucket, keys; one upload token a key, in order
        backend.json(Backend.FRONTEND + "7niu/token", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String bucket = call.required("bucket", "bucket不能为空");
                JsonArray keys = call.array("keys");
                if (keys.size() == 0) {
                    throw new Refusal(Refusal.FAILED, "keys不能为空");
                }
                List<String> tokens = new ArrayList<String>();
                for (JsonElement key : keys) {
                    tokens.add(uploadToken(bucket, key.getAsString()));
                }
                return tokens;
            }
        });

        // the Qiniu form upload: multipart fields token, key, file
        backend.raw(UPLOAD_PATH, new Backend.RawRoute() {
            @Override
            public Backend.Reply answer(String path, Map<String, String> headers, byte[] body) throws IOException {
                return upload(headers, body);
            }
        });
    }

    // ----- what the stand-in holds (for tests and the start command)

    /** The ids the user follows, newest first. */
    public synchronized List<Long> followingIds(long userId) {
        return newestFirst(followsOf(userId));
    }

    /** The ids of the user's fans, newest first. */
    public synchronized List<Long> fanIds(long userId) {
        return newestFirst(fansOf(userId));
    }

    /** The reports filed so far (objType, objId, type = reason, userId = who reported). */
    public synchronized List<JsonObject> reports() {
        List<JsonObject> copy = new ArrayList<JsonObject>();
        for (JsonObject report : reports) {
            copy.add(report.deepCopy());
        }
        return copy;
    }

    public synchronized boolean isMuted(long userId) {
        Long until = mutedUntil.get(userId);
        return until != null && until > System.currentTimeMillis();
    }

    public synchronized int coins(long userId) {
        Integer value = coins.get(userId);
        return value == null ? 0 : value;
    }

    /** The bytes uploaded under the key, or null. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** The keys of all uploaded files, oldest first. */
    public synchronized List<String> fileKeys() {
        return new ArrayList<String>(files.keySet());
    }

    // ----- people

    /** BizUser of the account as the viewer (null for a guest) sees it. */
    JsonObject bizUser(Store.Account viewer, Store.Account account) {
        JsonObject bizUser = store.bizUser(account);
        JsonObject user = bizUser.getAsJsonObject("user");
        // the one balance of coins the stand-in keeps (sign-ins here, the props' grants and spending)
        user.addProperty("coin", SharedRoutes.of(backend).credits(account.userId));
        synchronized (this) {
            user.addProperty("grade", grade(account.credit));
            user.addProperty("fansnum", fansOf(account.userId).size());
            user.addProperty("userfollownum", followsOf(account.userId).size());
            user.addProperty("stockfollownum", 0);
            user.addProperty("notenum", 0);
            user.addProperty("userFunction", functions(account));
            // may sell / may buy in the custody market, as the custody routes approved them
            JsonObject custody = StoreRoutes.of(backend).userFlags(account.userId);
            user.add("hsMct", custody.get("hsMct"));
            user.add("buyerMct", custody.get("buyerMct"));
            // may sell / may buy in the spot market, as the spot routes approved them
            byte[] spot = IxdafenRoutes.of(backend).permissions(account.userId);
            user.addProperty("goodsMct", spot[1] == IxdafenRoutes.STATE_APPROVED);
            user.addProperty("goodsBuyerMct", spot[0] == IxdafenRoutes.STATE_APPROVED);
            user.addProperty("oaMert", false);
            bizUser.addProperty("ifollowed", viewer != null && following(viewer.userId, account.userId));
            bizUser.addProperty("followMe", viewer != null && following(account.userId, viewer.userId));
        }
        return bizUser;
    }

    /** Grade 1 below the first threshold, one more for each threshold reached (50, 100, 150, 250, ...). */
    static int grade(int credit) {
        int grade = 1;
        int last = GRADE_SEED[0];
        int current = GRADE_SEED[1];
        while (credit >= last) {
            grade++;
            int next = last + current;
            last = current;
            current = next;
        }
        return grade;
    }

    private Object people(Call call, Store.Account user) {
        int type = call.integer("type", 1);
        List<Long> ids;
        synchronized (this) {
            ids = type == 2 ? followingIds(user.userId) : fanIds(user.userId);
        }
        List<Store.Account> accounts = new ArrayList<Store.Account>();
        for (Long id : ids) {
            Store.Account account = store.account(id);
            if (account != null) {
                accounts.add(account);
            }
        }
        return page(call, call.account(), accounts);
    }

    private Codec.Page page(Call call, Store.Account viewer, List<Store.Account> accounts) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Store.Account account : accounts) {
            items.add(bizUser(viewer, account));
        }
        return new Codec.Page(items, call.integer("page", 0), PAGE_SIZE);
    }

    private synchronized void follow(Store.Account me, Store.Account other) throws Refusal {
        if (me == other) {
            throw new Refusal(Refusal.FAILED, "不能关注自己");
        }
        followsOf(me.userId).add(other.userId);
        fansOf(other.userId).add(me.userId);
    }

    private Store.Account target(Call call) throws Refusal {
        Store.Account other = store.account(call.number("idText", -1));
        if (other == null) {
            throw new Refusal(Refusal.GONE, "用户不存在");
        }
        return other;
    }

    private void admin(Call call) throws Refusal {
        if (!split(functions(call.login())).contains(ADMIN)) {
            throw new Refusal(Refusal.FAILED, "没有权限");
        }
    }

    private Set<Long> followsOf(long userId) {
        Set<Long> ids = follows.get(userId);
        if (ids == null) {
            ids = new LinkedHashSet<Long>();
            follows.put(userId, ids);
        }
        return ids;
    }

    private boolean following(long follower, long followee) {
        Set<Long> ids = follows.get(follower);
        return ids != null && ids.contains(followee);
    }

    private Set<Long> fansOf(long userId) {
        Set<Long> ids = fans.get(userId);
        if (ids == null) {
            ids = new LinkedHashSet<Long>();
            fans.put(userId, ids);
        }
        return ids;
    }

    private static List<Long> newestFirst(Set<Long> oldestFirst) {
        List<Long> ids = new ArrayList<Long>(oldestFirst);
        Collections.reverse(ids);
        return ids;
    }

    /** An account without functions may speak. */
    private static String functions(Store.Account account) {
        return account.userFunction == null ? SPEAK : account.userFunction;
    }

    private static String withFunction(String functions, String code) {
        List<String> codes = split(functions);
        if (!codes.contains(code)) {
            codes.add(code);
        }
        return join(codes);
    }

    private static String withoutFunction(String functions, String code) {
        List<String> codes = split(functions);
        codes.remove(code);
        return join(codes);
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<String>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (part.trim().length() > 0) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String thirdPartyKey(Call call) throws Refusal {
        return call.integer("thirdPartyType", 0) + ":" + call.required("openId", "授权失败");
    }

    private synchronized long thirdPartyUser(Call call) throws Refusal {
        Long userId = thirdParty.get(thirdPartyKey(call));
        return userId == null ? -1 : userId;
    }

    // ----- uploads

    /**
     * A token the Qiniu SDK accepts: "accessKey:sign:policy", the policy being URL-safe Base64 of
     * {"scope":"bucket:key","deadline":seconds}.
     */
    private synchronized String uploadToken(String bucket, String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket + ":" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String token = "standin:" + store.newSign() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, bucket + ":" + key);
        return token;
    }

    private Backend.Reply upload(Map<String, String> headers, byte[] body) throws IOException {
        String contentType = null;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("content-type".equalsIgnoreCase(header.getKey())) {
                contentType = header.getValue();
            }
        }
        Map<String, byte[]> parts = contentType == null ? new LinkedHashMap<String, byte[]>() : multipart(contentType, body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        byte[] data = parts.get("file");
        JsonObject reply = new JsonObject();
        synchronized (this) {
            String scope = token == null ? null : uploadTokens.get(token);
            // Qiniu refuses a token whose policy deadline has passed and holds the upload to the
            // scope's bucket. This stub checks only that the token is in its map and that the
            // scope ends with ":" plus the key sent. It never reads the deadline, so a token stays
            // good past its hour until it is used.
            if (scope == null || key == null || !scope.endsWith(":" + key)) {
                reply.addProperty("error", "bad token");
                return new Backend.Reply(401, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (data == null) {
                reply.addProperty("error", "file is empty");
                return new Backend.Reply(400, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A Qiniu token may be used again and again until its deadline. Here a token is
            // dropped after its first successful upload, so a second upload with it gets the 401
            // "bad token" reply. A refused upload, one with no file part for instance, leaves the
            // token usable.
            uploadTokens.remove(token);
            files.put(key, data);
        }
        final String fileKey = key;
        backend.raw(FILE_PATH + key, new Backend.RawRoute() {
            @Override
            public Backend.Reply answer(String path, Map<String, String> headers, byte[] body) {
                // The stored bytes are always served as image/jpeg, whatever was uploaded, whereas
                // Qiniu serves a file with the MIME type it stored for it. The route reads the map
                // at each request, so a later upload under the same key is what gets served.
                return new Backend.Reply(200, "image/jpeg", file(fileKey));
            }
        });
        reply.addProperty("key", key);
        reply.addProperty("hash", sha1(data));
        reply.addProperty("url", backend.baseUrl() + FILE_PATH + key);
        return new Backend.Reply(200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundaryText = contentType.substring(at + "boundary=".length()).replace("\"", "");
        if (boundaryText.indexOf(';') >= 0) {
            boundaryText = boundaryText.substring(0, boundaryText.indexOf(';'));
        }
        byte[] boundary = ("--" + boundaryText.trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = partHeaders.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = partHeaders.substring(nameAt + 6, partHeaders.indexOf('"', nameAt + 6));
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name, data);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String phone(Call call) throws Refusal {
        String phone = call.required("idText", "手机号不能为空");
        if (!phone.matches("\\d{11}")) {
            throw new Refusal(Refusal.FAILED, "手机号格式不正确");
        }
        return phone;
    }

    private void checkCode(Call call, String phone) throws Refusal {
        if (!store.checkSmsCode(phone, call.text("vCode"))) {
            throw new Refusal(Refusal.FAILED, "验证码错误");
        }
    }

    private JsonObject logIn(Store.Account account, String password) throws Refusal {
        if (account == null || password == null || !password.equals(account.password)) {
            throw new Refusal(Refusal.FAILED, "账号或密码错误");
        }
        return loginResult(account);
    }

    /** LoginResult: the BizUser and a new token. */
    private JsonObject loginResult(Store.Account account) {
        JsonObject result = new JsonObject();
        result.add("bizUser", bizUser(account, account));
        result.addProperty("token", store.issueToken(account));
        return result;
    }
}
