/*
 * Stand-in for the app's servers: the in-memory data of the backend stand-in.
 */
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the stand-in knows, kept in memory: accounts and their tokens, the SMS codes it has
 * issued, the settings and screen ads it serves, and the market data loaded from
 * {@code market-data.json}. Area route classes keep their own data beside this and use the
 * accounts from here. All methods may be called from the server's threads and from tests.
 */
public class Store {
    /** One registered account. */
    public static class Account {
        public final long userId;
        public String phone;
        public String password;
        public String userName;
        public String sex;
        public String avatar;
        public String homePic;
        public String signiture;
        public String userRemark;
        public String tags;
        public String userFunction;
        public String marketFollows = "";
        public String exchangeFollows = "";
        public int level;
        public int credit;
        /** The day ("yyyy-MM-dd") of the last daily sign-in, or null. */
        public String signedInDay;
        public final long createdAt = System.currentTimeMillis();

        Account(long userId) {
            this.userId = userId;
        }

        /** The account as the app's User entity. */
        public JsonObject toUser() {
            JsonObject user = new JsonObject();
            user.addProperty("userId", userId);
            user.addProperty("userName", userName);
            user.addProperty("avatar", avatar);
            user.addProperty("homePic", homePic);
            user.addProperty("signiture", signiture);
            user.addProperty("userRemark", userRemark);
            user.addProperty("tags", tags);
            user.addProperty("mobilephone", phone);
            user.addProperty("userFunction", userFunction);
            user.addProperty("rongtoken", userId + ":chat");
            user.addProperty("level", level);
            user.addProperty("credit", credit);
            return user;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    private final List<JsonObject> screenAds = new ArrayList<JsonObject>();
    private final JsonObject systemConfig = new JsonObject();
    public final MarketData market;

    Store(MarketData market) {
        this.market = market;
        // seconds between quote refreshes, trade refreshes and home refreshes
        systemConfig.addProperty("refreshInterval", 5);
        systemConfig.addProperty("tradeRefreshInterval", 5);
        systemConfig.addProperty("updateHomeInterval", 300);
        systemConfig.addProperty("feedBackTopic", 0);
    }

    /** A new id, unique across everything the stand-in stores. */
    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized String newSign() {
        return Long.toHexString(random.nextLong());
    }

    // ----- accounts

    public synchronized Account createAccount(String phone, String password, String userName) {
        Account account = new Account(nextId());
        account.phone = phone;
        account.password = password;
        account.userName = userName;
        accounts.put(account.userId, account);
        return account;
    }

    public synchronized Account account(long userId) {
        return accounts.get(userId);
    }

    public synchronized Account accountOfPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountOfName(String userName) {
        for (Account account : accounts.values()) {
            if (userName != null && userName.equals(account.userName)) {
                return account;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    /** Hands out a new token for the account. */
    public synchronized String issueToken(Account account) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, account.userId);
        return token;
    }

    public synchronized Account accountOfToken(String token) {
        Long userId = token == null ? null : tokens.get(token);
        return userId == null ? null : accounts.get(userId);
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    /**
     * BizUser: the User, whether the account may sign in today, the markets it follows, and the
     * exchanges it follows (as saved, else those of its markets).
     */
    public JsonObject bizUser(Account account) {
        JsonObject bizUser = new JsonObject();
        bizUser.add("user", account.toUser());
        bizUser.addProperty("ifollowed", false);
        bizUser.addProperty("followMe", false);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        bizUser.addProperty("signInable", !today.equals(account.signedInDay));
        bizUser.addProperty("marketFollows", account.marketFollows);
        bizUser.addProperty("exchangeFollows", account.exchangeFollows.isEmpty() ? exchangesOf(account.marketFollows) : account.exchangeFollows);
        return bizUser;
    }

    /** "1,3" (market ids) gives the ids of their exchanges, "1,3". */
    private String exchangesOf(String marketIds) {
        Set<String> exchangeIds = new LinkedHashSet<String>();
        for (String id : marketIds.split(",")) {
            JsonObject found = id.trim().matches("\\d+") ? this.market.market(Integer.parseInt(id.trim())) : null;
            if (found != null) {
                exchangeIds.add(found.get("exchangeId").getAsString());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String id : exchangeIds) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    // ----- SMS codes

    /** Issues a new six-digit code for the phone, replacing an earlier one. */
    public synchronized String issueSmsCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last code issued for the phone (what the user would read in the SMS), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized boolean checkSmsCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    public synchronized void useSmsCode(String phone) {
        smsCodes.remove(phone);
    }

    // ----- settings and screen ads

    public synchronized JsonObject systemConfig() {
        return systemConfig.deepCopy();
    }

    public synchronized void setSystemConfig(String name, Number value) {
        systemConfig.addProperty(name, value);
    }

    /** Adds a start-screen ad (fields of the app's ScreenAd); the newest one is served. */
    public synchronized JsonObject addScreenAd(String imageUrl, String detailUrl, int sleepSeconds, int periodMins) {
        JsonObject ad = new JsonObject();
        ad.addProperty("appadpicid", nextId());
        ad.addProperty("adpicurl", imageUrl);
        ad.addProperty("detailurl", detailUrl);
        ad.addProperty("sleepseconds", sleepSeconds);
        ad.addProperty("periodMins", periodMins);
        screenAds.add(ad);
        return ad;
    }

    public synchronized JsonObject newestScreenAd() {
        return screenAds.isEmpty() ? null : screenAds.get(screenAds.size() - 1).deepCopy();
    }
}
