/*
 * Stand-in for the app's servers: the routes the app calls while starting (start-screen ad,
 * settings, home page terms) in the backend stand-in.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * screen_ad/pull answers the newest ad stored with {@link Store#addScreenAd} (none: no data);
 * home/config the stored settings; home/terms the home page sections: those added with
 * {@link #addHomeTerm}, then the one built from the market data; term/pull the sections of the
 * subject type sent (idText), added with {@link #addSubjectTerm}; app/NAME.apk the update package
 * the online config's newVersionUrl names: the bytes of NAME.apk, repeated 4096 times.
 */
public class StartupRoutes {
    /** DeepLinkRouter's link type that opens the market tab (with an empty link). */
    static final int LINK_MARKET = 1;

    private static final Map<Backend, StartupRoutes> INSTANCES = new WeakHashMap<Backend, StartupRoutes>();

    private final Store store;
    private final List<JsonObject> homeTerms = new ArrayList<JsonObject>();
    private final Map<String, List<JsonObject>> subjectTerms = new LinkedHashMap<String, List<JsonObject>>();

    /** The start-up data of a running stand-in. */
    public static StartupRoutes of(Backend backend) {
        synchronized (INSTANCES) {
            return INSTANCES.get(backend);
        }
    }

    /** One entry of a section (fields of the app's TermItem): the link type and id it opens. */
    public static JsonObject item(int objType, String objId, String name, String desc, String image) {
        JsonObject item = new JsonObject();
        item.addProperty("objType", objType);
        item.addProperty("objId", objId);
        item.addProperty("itemName", name);
        item.addProperty("itemDesc", desc);
        item.addProperty("itemImage", image);
        return item;
    }

    /** Adds a home page section of the given type (TermItemTypeDef values, e.g. "advertisement"). */
    public synchronized JsonObject addHomeTerm(String termType, String title, JsonObject... items) {
        JsonObject term = term(store.nextId(), termType, title, items);
        homeTerms.add(term);
        return term;
    }

    /** Adds a section to the subject of the given type, the one a link of type 300 names. */
    public synchronized JsonObject addSubjectTerm(String subjectType, String title, JsonObject... items) {
        JsonObject term = term(store.nextId(), "special_subject", title, items);
        List<JsonObject> terms = subjectTerms.get(subjectType);
        if (terms == null) {
            terms = new ArrayList<JsonObject>();
            subjectTerms.put(subjectType, terms);
        }
        terms.add(term);
        return term;
    }

    StartupRoutes(Backend backend) {
        this.store = backend.store();
        synchronized (INSTANCES) {
            INSTANCES.put(backend, this);
        }

        backend.json(Backend.FRONTEND + "screen_ad/pull", new Route() {
            @Override
            public Object answer(Call call) {
                return store.newestScreenAd();
            }
        });

        backend.json(Backend.FRONTEND + "home/config", new Route() {
            @Override
            public Object answer(Call call) {
                return store.systemConfig();
            }
        });

        backend.json(Backend.FRONTEND + "home/terms", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> terms = new ArrayList<JsonObject>();
                synchronized (StartupRoutes.this) {
                    for (JsonObject term : homeTerms) {
                        JsonObject copy = term.deepCopy();
                        copy.addProperty("seq", terms.size() + 1);
                        terms.add(copy);
                    }
                }
                terms.add(electronicDashboard(terms.size() + 1));
                return terms;
            }
        });

        backend.json(Backend.FRONTEND + "term/pull", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String type = call.required("idText", "专题不存在");
                List<JsonObject> terms = new ArrayList<JsonObject>();
                synchronized (StartupRoutes.this) {
                    List<JsonObject> stored = subjectTerms.get(type);
                    if (stored != null) {
                        for (JsonObject term : stored) {
                            JsonObject copy = term.deepCopy();
                            copy.addProperty("seq", terms.size() + 1);
                            terms.add(copy);
                        }
                    }
                }
                return terms;
            }
        });

        backend.raw("/app/", new Backend.RawRoute() {
            @Override
            public Backend.Reply answer(String path, Map<String, String> headers, byte[] body) {
                byte[] name = path.substring("/app/".length()).getBytes(StandardCharsets.UTF_8);
                byte[] apk = new byte[name.length * 4096];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = name[i % name.length];
                }
                return new Backend.Reply(200, "application/vnd.android.package-archive", apk);
            }
        });
    }

    private static JsonObject term(long termId, String termType, String title, JsonObject... items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item.deepCopy());
        }
        JsonObject term = new JsonObject();
        term.addProperty("termId", termId);
        term.addProperty("termType", termType);
        term.addProperty("title", title);
        term.addProperty("isDel", false);
        term.add("termItems", array);
        return term;
    }

    /**
     * The "电子盘" section: one entry per market, with the average change of its stocks and
     * their summed turnover.
     */
    private JsonObject electronicDashboard(int seq) {
        JsonArray items = new JsonArray();
        for (JsonObject market : store.market.markets()) {
            int marketId = market.get("marketId").getAsInt();
            double rateSum = 0;
            double turnover = 0;
            int count = 0;
            for (JsonObject stock : store.market.stocks()) {
                if (stock.get("marketId").getAsInt() == marketId) {
                    rateSum += MarketData.changeRate(stock);
                    turnover += stock.get("turnover").getAsDouble();
                    count++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("objType", LINK_MARKET);
            item.addProperty("objId", "");
            item.addProperty("itemName", market.get("shortName").getAsString());
            item.addProperty("itemImage", market.get("logo").getAsString());
            item.addProperty("marketName", market.get("name").getAsString());
            item.addProperty("priceChangeRate", count == 0 ? 0f : round(rateSum / count));
            item.addProperty("turnOver", new BigDecimal(turnover).setScale(0, RoundingMode.HALF_UP).toPlainString());
            items.add(item);
        }
        JsonObject term = new JsonObject();
        term.addProperty("termId", seq);
        term.addProperty("termType", "dashboard_electronic");
        term.addProperty("title", "电子盘");
        term.addProperty("seq", seq);
        term.addProperty("isDel", false);
        term.add("termItems", items);
        return term;
    }

    private static float round(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
