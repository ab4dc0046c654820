/*
 * Stand-in for the app's servers: the spot market ("ixdafen") routes of the backend stand-in
 * (categories, product metas, listings, agents, addresses, payout accounts, spot permissions,
 * spot orders with their state machine, complaints, arbitration, reviews, parcel tracking).
 */
package backend;

import app.callback.GsonHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zx.datamodels.common.entity.OrderBy;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.store.bo.entity.GoodsSpotProductBo;
import com.zx.datamodels.store.entity.AttributeOption;
import com.zx.datamodels.store.entity.Areas;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Cities;
import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;
import com.zx.datamodels.store.entity.OrderItem;
import com.zx.datamodels.store.entity.OrderProduct;
import com.zx.datamodels.store.entity.OrderStatusHistory;
import com.zx.datamodels.store.entity.OrderStatusSummary;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.PaymentsBo;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductAttribute;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.store.entity.ProductDescription;
import com.zx.datamodels.store.entity.ProductMeta;
import com.zx.datamodels.store.entity.ProductRecieiveDelivery;
import com.zx.datamodels.store.entity.ProductReview;
import com.zx.datamodels.store.entity.Provinces;
import com.zx.datamodels.store.entity.RatingSummary;
import com.zx.datamodels.store.entity.SupportedPayments;
import com.zx.datamodels.store.entity.UserDelivery;
import com.zx.datamodels.store.entity.UserReview;
import com.zx.datamodels.store.entity.status.ArbitrationStateFSM;
import com.zx.datamodels.store.entity.status.CancelStateFSM;
import com.zx.datamodels.store.entity.status.IxdaFenOrderStateFSM;
import com.zx.datamodels.store.entity.status.OrderState;
import com.zx.datamodels.store.request.HostProductPricesRequest;
import com.zx.datamodels.store.request.MerchantIdentificationRequest;
import com.zx.datamodels.store.request.ModifyOrderRequest;
import com.zx.datamodels.store.request.PullOrderRequest;
import com.zx.datamodels.store.request.PullProductRequest;
import com.zx.datamodels.store.request.PutOrderRequest;
import com.zx.datamodels.store.thirdparty.account.entity.ThirdPartyUserInfo;
import com.zx.datamodels.store.vo.ProductAttributeVo;
import com.zx.datamodels.user.bean.entity.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The spot market. Reference data (categories and their options, product metas, seeded agent,
 * plate-owner and admin accounts, partner platforms' members, regions, texts) comes from
 * {@code ixdafen-data.json} beside this class; everything else is made by requests and kept in
 * memory here: each user's spot permissions, addresses and payout accounts, the listings and the
 * orders.
 * <p>
 * Permissions (the states the app caches): a buyer state and a seller state per user, 5 approved,
 * 2 under review, 4 rejected. Verifying a partner platform's member by phone and SMS code and
 * then filling in the identity approves both; a buyer application with a real name approves the
 * buyer state; an advanced-seller application names an inviter (an approved seller) by phone and
 * waits for the inviter's answer. Ordering and publishing need the buyer state, self-settled
 * ("自行交易") listings the seller state.
 * <p>
 * Orders follow the app's own spot state machine ({@link IxdaFenOrderStateFSM}, with
 * {@link CancelStateFSM} for cancel and refund requests and {@link ArbitrationStateFSM}): the
 * actions each party sees are the allowed transforms of the current state for its role. A listing's
 * publisher and the user who orders it are buyer and seller (a "出售" listing's publisher sells, a
 * "求购" listing's publisher buys); an order may name an agent who inspects the goods. The
 * platform's own steps, which have no screen in the app, are done here: a bank-transfer proof is
 * checked when it is uploaded (a picture must be given), and {@link #decideArbitration} and
 * {@link #clearOrders} stand for the platform's operators.
 * <p>
 * Paths shared with the custody market (StoreApi2: orders, products, merchants, reviews) are
 * answered here for the spot market (product type 2, or a spot order or listing id) and handed to
 * the route registered before this one for everything else; merchant records combine both.
 */
public class IxdafenRoutes {
    static final String FILE = "ixdafen-data.json";

    /** Spot permission states, as the app reads them. */
    static final byte STATE_NONE = 0;
    static final byte STATE_REVIEWING = 2;
    static final byte STATE_REJECTED = 4;
    static final byte STATE_APPROVED = 5;

    static final int ROLE_BUYER = 1;
    static final int ROLE_SELLER = 2;
    static final int ROLE_AGENT = 4;

    /** The app's Gson (dates as epoch milliseconds), to read requests and write replies. */
    private final Gson gson = GsonHelper.getGson();
    private final Backend backend;
    private final Store store;
    private final JsonObject data;

    private final List<GoodsCategory> categories = new ArrayList<GoodsCategory>();
    private final Map<Long, ProductMeta> metas = new LinkedHashMap<Long, ProductMeta>();
    private final Map<Long, String> metaYears = new LinkedHashMap<Long, String>();
    private final Map<Long, SpotMerchant> merchants = new LinkedHashMap<Long, SpotMerchant>();
    private final Map<Long, List<UserDelivery>> deliveries = new LinkedHashMap<Long, List<UserDelivery>>();
    private final Map<Long, List<Payment>> payments = new LinkedHashMap<Long, List<Payment>>();
    private final Map<Long, Listing> listings = new LinkedHashMap<Long, Listing>();
    private final Map<Long, SpotOrder> orders = new LinkedHashMap<Long, SpotOrder>();
    private final List<Review> reviews = new ArrayList<Review>();

    /** A user's spot merchant record. The merchant id is the user id. */
    static class SpotMerchant {
        final long userId;
        String merchantName;
        String mobile;
        byte buyerState = STATE_NONE;
        byte sellerState = STATE_NONE;
        byte agentState = STATE_NONE;
        String agentNote;
        Float agencyExpensesRate;
        Float minAgentFee;
        Float maxAgentFee;
        Long thirdpartyUserId;
        /** The approved seller named as inviter of an advanced-seller application. */
        Long inviterUserId;
        /** The top category whose listings this user moderates, or null. */
        Integer ownerCateId;
        boolean admin;
        final List<Identification> identifications = new ArrayList<Identification>();

        SpotMerchant(long userId) {
            this.userId = userId;
        }
    }

    /** A published listing ("挂牌"). */
    static class Listing {
        Product product;
        long ownerUserId;
        Long buyerDeliveryId;
        Long sellerDeliveryId;
        Long agentDeliveryId;
        Long buyerPaymentId;
        Long sellerPaymentId;
        boolean removed;
        boolean locked;
        /** 0 not pinned; 1 shop, 2 category, 3 plate (ManageSoptGoodsRequest.TOP_TYPE_*). */
        int topType;
        int topPosition;
        /** Larger comes first; moved up or down by the plate owner. */
        long rank;
        long createdAt;
    }

    /** An order and what only the stand-in knows about it. */
    static class SpotOrder {
        Order order;
        long buyerUserId;
        long sellerUserId;
        Long agentUserId;
        long listingId;
        boolean buyerDel;
        boolean sellerDel;
        boolean agentDel;
        boolean buyerReviewed;
        boolean sellerReviewed;
        boolean cleared;
        final List<OrderStatusHistory> history = new ArrayList<OrderStatusHistory>();
    }

    static class Review {
        long orderId;
        long fromUserId;
        long toUserId;
        /** True when the reviewed user was the seller of the order. */
        boolean toSeller;
        float stars;
        String comment;
        long time;
    }

    private static final Map<Backend, IxdafenRoutes> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<Backend, IxdafenRoutes>());

    /** The spot market of a running stand-in (tests use it to act as the platform's operators). */
    public static IxdafenRoutes of(Backend backend) {
        return INSTANCES.get(backend);
    }

    IxdafenRoutes(Backend backend) {
        INSTANCES.put(backend, this);
        this.backend = backend;
        this.store = backend.store();
        this.data = load();
        loadCatalogue();
        seedAccounts();
        registerRegions();
        registerCatalogue();
        registerAddresses();
        registerPayments();
        registerMerchants();
        registerListings();
        registerOrders();
        registerComplaints();
        registerReviews();
    }

    private static JsonObject load() {
        try {
            InputStream in = IxdafenRoutes.class.getResourceAsStream(FILE);
            if (in == null) {
                in = new FileInputStream(new File("stubs/backend/backend", FILE));
            }
            try {
                return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    // ------------------------------------------------------------------ registration helpers

    /** What a spot route does; runs with the spot data locked. */
    interface Handler {
        Object answer(Call call) throws Refusal;
    }

    /** What a shared route does for the spot market: null when the request is not a spot one. */
    interface SharedHandler {
        boolean isSpot(Call call);

        Object answer(Call call) throws Refusal;
    }

    private void route(String path, final Handler handler) {
        backend.json(path, new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (IxdafenRoutes.this) {
                    return handler.answer(call);
                }
            }
        });
    }

    /**
     * A StoreApi2 path the custody market uses too: spot requests are answered here, others go to
     * the route registered for the path before this one (none: no data).
     */
    private void shared(String path, final SharedHandler handler) {
        final Route fallback = backend.route(path);
        if (fallback != null) {
            custodyRoutes.put(path, fallback);
        }
        backend.json(path, new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (IxdafenRoutes.this) {
                    if (handler.isSpot(call)) {
                        return handler.answer(call);
                    }
                }
                return fallback != null ? fallback.answer(call) : null;
            }
        });
    }

    /** A route whose reply needs fields beside "data" (matchSearching) or data with a refusal. */
    interface RawHandler {
        void answer(Call call, JsonObject reply) throws Refusal;
    }

    private void raw(String path, final RawHandler handler) {
        backend.raw(path, new Backend.RawRoute() {
            @Override
            public Backend.Reply answer(String path, Map<String, String> headers, byte[] body) throws IOException {
                String contentType = null;
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if ("content-type".equalsIgnoreCase(header.getKey())) {
                        contentType = header.getValue();
                    }
                }
                Call call = Codec.readCall(backend, path, null, contentType, body);
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 0);
                reply.addProperty("msg", "ok");
                try {
                    synchronized (IxdafenRoutes.this) {
                        handler.answer(call, reply);
                    }
                } catch (Refusal refusal) {
                    reply.addProperty("code", refusal.code);
                    reply.addProperty("msg", refusal.getMessage());
                }
                reply.addProperty("sign", store.newSign());
                return new Backend.Reply(200, "application/json; charset=UTF-8", Codec.GSON.toJson(reply).getBytes("UTF-8"));
            }
        });
    }

    private <T> T read(Call call, Class<T> type) {
        return gson.fromJson(call.fields, type);
    }

    /** The object as JSON written by the app's Gson, so that dates are epoch milliseconds. */
    private JsonElement json(Object object) {
        return object == null ? null : gson.toJsonTree(object);
    }

    /** One page of a list, each item written by the app's Gson. */
    private Codec.Page page(List<?> all, int page, int size) {
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (Object item : all) {
            items.add(json(item));
        }
        return new Codec.Page(items, page, size);
    }

    private <T> T copy(T object, Class<T> type) {
        return gson.fromJson(gson.toJsonTree(object), type);
    }

    private long idText(Call call, String msg) throws Refusal {
        long id = call.number("idText", 0);
        if (id <= 0) {
            throw new Refusal(Refusal.FAILED, msg);
        }
        return id;
    }

    private SpotMerchant merchant(long userId) {
        SpotMerchant merchant = merchants.get(userId);
        if (merchant == null) {
            merchant = new SpotMerchant(userId);
            merchants.put(userId, merchant);
        }
        return merchant;
    }

    private User user(long userId) {
        Store.Account account = store.account(userId);
        return account == null ? null : gson.fromJson(account.toUser(), User.class);
    }

    private String userName(long userId) {
        Store.Account account = store.account(userId);
        return account == null ? "" : account.userName;
    }

    // ------------------------------------------------------------------ reference data

    private void loadCatalogue() {
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject source = element.getAsJsonObject();
            GoodsCategory category = new GoodsCategory();
            category.setCateId(source.get("cateId").getAsInt());
            category.setCateName(source.get("cateName").getAsString());
            category.setCateDesc(source.get("cateDesc").getAsString());
            category.setState(true);
            List<GoodsOptionItem> options = new ArrayList<GoodsOptionItem>();
            for (JsonElement optionElement : source.getAsJsonArray("options")) {
                JsonObject optionSource = optionElement.getAsJsonObject();
                GoodsOptionItem option = new GoodsOptionItem();
                option.setItemId(optionSource.get("itemId").getAsLong());
                option.setItemParent((long) category.getCateId());
                option.setItemName(optionSource.get("itemName").getAsString());
                option.setMultipleSelectable(optionSource.get("multipleSelectable").getAsBoolean());
                option.setFilterableInList(optionSource.get("filterableInList").getAsBoolean());
                option.setFilterableInSidebar(optionSource.get("filterableInSidebar").getAsBoolean());
                List<GoodsOptionItem> values = new ArrayList<GoodsOptionItem>();
                for (JsonElement valueElement : optionSource.getAsJsonArray("subOptions")) {
                    JsonObject valueSource = valueElement.getAsJsonObject();
                    GoodsOptionItem value = new GoodsOptionItem();
                    value.setItemId(valueSource.get("itemId").getAsLong());
                    value.setItemParent(option.getItemId());
                    value.setItemName(valueSource.get("itemName").getAsString());
                    value.setSubOptions(new ArrayList<GoodsOptionItem>());
                    values.add(value);
                }
                option.setSubOptions(values);
                options.add(option);
            }
            category.setCateOptions(options);
            List<GoodsCategory> children = new ArrayList<GoodsCategory>();
            for (JsonElement childElement : source.getAsJsonArray("children")) {
                JsonObject childSource = childElement.getAsJsonObject();
                GoodsCategory child = new GoodsCategory();
                child.setCateId(childSource.get("cateId").getAsInt());
                child.setCateName(childSource.get("cateName").getAsString());
                child.setCateParent(category.getCateId());
                child.setCateParentName(category.getCateName());
                child.setState(true);
                child.setCateOptions(new ArrayList<GoodsOptionItem>());
                child.setChildCategories(new ArrayList<GoodsCategory>());
                children.add(child);
            }
            category.setChildCategories(children);
            categories.add(category);
        }
        for (JsonElement element : data.getAsJsonArray("metas")) {
            JsonObject source = element.getAsJsonObject();
            ProductMeta meta = new ProductMeta();
            meta.setProductMetaId(source.get("productMetaId").getAsLong());
            meta.setName(source.get("name").getAsString());
            meta.setDisplayName(meta.getName());
            meta.setCateLevel1(source.get("cateLevel1").getAsLong());
            meta.setCateLevel1Name(categoryName(meta.getCateLevel1()));
            meta.setBaikeMetaId(source.get("baikeMetaId").getAsLong());
            metas.put(meta.getProductMetaId(), meta);
            metaYears.put(meta.getProductMetaId(), source.get("publishYear").getAsString());
        }
    }

    private GoodsCategory topCategory(long cateId) {
        for (GoodsCategory category : categories) {
            if (category.getCateId() == cateId) {
                return category;
            }
        }
        return null;
    }

    private String categoryName(long cateId) {
        GoodsCategory category = topCategory(cateId);
        return category == null ? "" : category.getCateName();
    }

    /** The seeded agents, plate owners and admins: accounts that can log in like any other. */
    private void seedAccounts() {
        for (JsonElement element : data.getAsJsonArray("agents")) {
            JsonObject source = element.getAsJsonObject();
            SpotMerchant merchant = seedAccount(source);
            merchant.agentState = STATE_APPROVED;
            merchant.agentNote = source.get("agentNote").getAsString();
            merchant.agencyExpensesRate = source.get("agencyExpensesRate").getAsFloat();
            merchant.minAgentFee = source.get("minAgentFee").getAsFloat();
            merchant.maxAgentFee = source.get("maxAgentFee").getAsFloat();
            UserDelivery delivery = gson.fromJson(source.getAsJsonObject("delivery"), UserDelivery.class);
            addDelivery(merchant.userId, delivery);
        }
        for (JsonElement element : data.getAsJsonArray("plateOwners")) {
            JsonObject source = element.getAsJsonObject();
            seedAccount(source).ownerCateId = source.get("cateId").getAsInt();
        }
        for (JsonElement element : data.getAsJsonArray("admins")) {
            JsonObject source = element.getAsJsonObject();
            SpotMerchant merchant = seedAccount(source);
            merchant.admin = true;
            store.account(merchant.userId).userFunction = source.get("userFunction").getAsString();
        }
    }

    private SpotMerchant seedAccount(JsonObject source) {
        String phone = source.get("phone").getAsString();
        Store.Account account = store.accountOfPhone(phone);
        if (account == null) {
            account = store.createAccount(phone, source.get("password").getAsString(), source.get("userName").getAsString());
        }
        SpotMerchant merchant = merchant(account.userId);
        merchant.merchantName = source.has("merchantName") ? source.get("merchantName").getAsString() : account.userName;
        merchant.mobile = phone;
        merchant.buyerState = STATE_APPROVED;
        merchant.sellerState = STATE_APPROVED;
        return merchant;
    }

    // ------------------------------------------------------------------ regions (address picker)

    private void registerRegions() {
        route(Backend.FRONTEND + "province/pull", new Handler() {
            @Override
            public Object answer(Call call) {
                List<Provinces> list = new ArrayList<Provinces>();
                for (JsonElement element : data.getAsJsonArray("regions")) {
                    Provinces province = new Provinces();
                    province.setProvince(element.getAsJsonObject().get("province").getAsString());
                    list.add(province);
                }
                return json(list);
            }
        });
        // IDRequest: idText = the province's name
        route(Backend.FRONTEND + "province/pull/cities", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                String name = call.required("idText", "请选择省份");
                List<Cities> list = new ArrayList<Cities>();
                for (JsonElement element : data.getAsJsonArray("regions")) {
                    JsonObject province = element.getAsJsonObject();
                    if (name.equals(province.get("province").getAsString())) {
                        for (JsonElement cityElement : province.getAsJsonArray("cities")) {
                            Cities city = new Cities();
                            city.setId(list.size() + 1);
                            city.setCity(cityElement.getAsJsonObject().get("city").getAsString());
                            city.setCityId(city.getCity());
                            city.setProvinceId(name);
                            list.add(city);
                        }
                    }
                }
                return json(list);
            }
        });
        // IDRequest: idText = the city's name
        route(Backend.FRONTEND + "province/pull/areas", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                String name = call.required("idText", "请选择城市");
                List<Areas> list = new ArrayList<Areas>();
                for (JsonElement element : data.getAsJsonArray("regions")) {
                    for (JsonElement cityElement : element.getAsJsonObject().getAsJsonArray("cities")) {
                        JsonObject city = cityElement.getAsJsonObject();
                        if (name.equals(city.get("city").getAsString())) {
                            for (JsonElement areaElement : city.getAsJsonArray("areas")) {
                                Areas area = new Areas();
                                area.setId(list.size() + 1);
                                area.setArea(areaElement.getAsString());
                                area.setAreaId(area.getArea());
                                area.setCityId(name);
                                list.add(area);
                            }
                        }
                    }
                }
                return json(list);
            }
        });
    }

    // ------------------------------------------------------------------ categories and metas

    private void registerCatalogue() {
        route(Backend.STORE + "spot_goods/category/full", new Handler() {
            @Override
            public Object answer(Call call) {
                return json(categories);
            }
        });
        route(Backend.STORE + "spot_goods/category/top_class", new Handler() {
            @Override
            public Object answer(Call call) {
                List<GoodsCategory> tops = new ArrayList<GoodsCategory>();
                for (GoodsCategory category : categories) {
                    GoodsCategory top = copy(category, GoodsCategory.class);
                    top.setChildCategories(null);
                    top.setCateOptions(null);
                    tops.add(top);
                }
                return json(tops);
            }
        });
        // IDRequest: idText = a top category: its options
        route(Backend.STORE + "spot_goods/category/sub_class", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                GoodsCategory category = topCategory(call.number("idText", 0));
                if (category == null) {
                    throw new Refusal(Refusal.FAILED, "没有这个分类");
                }
                return json(category.getCateOptions());
            }
        });

        // SearchProductMetaRequest: searchKey, type = top category (0 all), publishYear, page.
        // matchSearching tells whether a meta has exactly the name searched for.
        raw(Backend.STORE + "spot_goods/meta/search", new RawHandler() {
            @Override
            public void answer(Call call, JsonObject reply) {
                String key = call.text("searchKey");
                String year = call.text("publishYear");
                long cateId = call.number("type", 0);
                boolean exact = false;
                List<ProductMeta> found = new ArrayList<ProductMeta>();
                for (ProductMeta meta : metas.values()) {
                    if (cateId > 0 && meta.getCateLevel1() != cateId) {
                        continue;
                    }
                    if (year != null && year.length() > 0 && !year.equals(metaYears.get(meta.getProductMetaId()))) {
                        continue;
                    }
                    if (key != null && key.trim().length() > 0 && !meta.getName().contains(key.trim())) {
                        continue;
                    }
                    if (key != null && meta.getName().equals(key.trim())) {
                        exact = true;
                    }
                    found.add(meta);
                }
                Codec.Page page = page(found, call.integer("page", 0), 20);
                reply.add("data", json(page.items));
                reply.addProperty("ended", page.ended);
                reply.addProperty("startPos", page.startPos);
                reply.addProperty("totalCount", page.totalCount);
                reply.addProperty("matchSearching", exact);
            }
        });

        // CreateProductMetaRequest: productMeta (name, cateLevel1). A meta with the name already
        // there answers 21 with that meta.
        raw(Backend.STORE + "spot_goods/meta/create", new RawHandler() {
            @Override
            public void answer(Call call, JsonObject reply) throws Refusal {
                call.login();
                JsonObject source = call.object("productMeta");
                String name = source == null || !source.has("name") || source.get("name").isJsonNull()
                        ? "" : source.get("name").getAsString().trim();
                if (name.length() == 0) {
                    throw new Refusal(Refusal.FAILED, "请输入现货名称");
                }
                long cateId = source.has("cateLevel1") && !source.get("cateLevel1").isJsonNull() ? source.get("cateLevel1").getAsLong() : 0;
                if (topCategory(cateId) == null) {
                    throw new Refusal(Refusal.FAILED, "请选择分类");
                }
                for (ProductMeta meta : metas.values()) {
                    if (meta.getName().equals(name)) {
                        reply.addProperty("code", 21);
                        reply.addProperty("msg", "此现货已经存在");
                        reply.add("data", json(meta));
                        return;
                    }
                }
                ProductMeta meta = new ProductMeta();
                meta.setProductMetaId(store.nextId());
                meta.setName(name);
                meta.setDisplayName(name);
                meta.setCateLevel1(cateId);
                meta.setCateLevel1Name(categoryName(cateId));
                meta.setBaikeMetaId(0L);
                metas.put(meta.getProductMetaId(), meta);
                metaYears.put(meta.getProductMetaId(), new SimpleDateFormat("yyyy", Locale.US).format(new Date()));
                reply.add("data", json(meta));
            }
        });
    }

    // ------------------------------------------------------------------ addresses

    private UserDelivery addDelivery(long userId, UserDelivery delivery) {
        List<UserDelivery> list = deliveriesOf(userId);
        delivery.setDeliveryId(store.nextId());
        delivery.setDefaultAddress(list.isEmpty());
        list.add(delivery);
        return delivery;
    }

    private List<UserDelivery> deliveriesOf(long userId) {
        List<UserDelivery> list = deliveries.get(userId);
        if (list == null) {
            list = new ArrayList<UserDelivery>();
            deliveries.put(userId, list);
        }
        return list;
    }

    private UserDelivery defaultDelivery(long userId) {
        for (UserDelivery delivery : deliveriesOf(userId)) {
            if (Boolean.TRUE.equals(delivery.getDefaultAddress())) {
                return delivery;
            }
        }
        return null;
    }

    /** An address by id, whoever owns it, with its owner. */
    private UserDelivery findDelivery(Long deliveryId, long[] owner) {
        if (deliveryId == null) {
            return null;
        }
        for (Map.Entry<Long, List<UserDelivery>> entry : deliveries.entrySet()) {
            for (UserDelivery delivery : entry.getValue()) {
                if (deliveryId.equals(delivery.getDeliveryId())) {
                    if (owner != null) {
                        owner[0] = entry.getKey();
                    }
                    return delivery;
                }
            }
        }
        return null;
    }

    private UserDelivery ownDelivery(long userId, long deliveryId) throws Refusal {
        for (UserDelivery delivery : deliveriesOf(userId)) {
            if (delivery.getDeliveryId() == deliveryId) {
                return delivery;
            }
        }
        throw new Refusal(Refusal.GONE, "地址不存在");
    }

    private void checkDelivery(UserDelivery delivery) throws Refusal {
        if (delivery == null || blank(delivery.getDeliveryFirstName())) {
            throw new Refusal(Refusal.FAILED, "请填写收货人");
        }
        if (blank(delivery.getDeliveryTelephone())) {
            throw new Refusal(Refusal.FAILED, "请填写手机号码");
        }
        if (blank(delivery.getDeliveryState()) || blank(delivery.getDeliveryCity())) {
            throw new Refusal(Refusal.FAILED, "请选择所在地区");
        }
        if (blank(delivery.getDeliveryStreetAddress())) {
            throw new Refusal(Refusal.FAILED, "请填写详细地址");
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().length() == 0;
    }

    private void registerAddresses() {
        route(Backend.STORE + "user/delivery/pull/by_user", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                return json(deliveriesOf(call.login().userId));
            }
        });
        route(Backend.STORE + "user/delivery/pull_by_id", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                return json(ownDelivery(call.login().userId, idText(call, "地址不存在")));
            }
        });
        route(Backend.STORE + "user/delivery/pull/default", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                return json(defaultDelivery(call.login().userId));
            }
        });
        // UpdateUserDeliveryRequest: userDelivery
        route(Backend.STORE + "user/delivery/create", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                UserDelivery delivery = gson.fromJson(call.object("userDelivery"), UserDelivery.class);
                checkDelivery(delivery);
                return json(addDelivery(userId, delivery));
            }
        });
        route(Backend.STORE + "user/delivery/update", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                UserDelivery changed = gson.fromJson(call.object("userDelivery"), UserDelivery.class);
                checkDelivery(changed);
                UserDelivery delivery = ownDelivery(userId, changed.getDeliveryId() == null ? 0 : changed.getDeliveryId());
                delivery.setDeliveryFirstName(changed.getDeliveryFirstName());
                delivery.setDeliveryTelephone(changed.getDeliveryTelephone());
                delivery.setDeliveryState(changed.getDeliveryState());
                delivery.setDeliveryCity(changed.getDeliveryCity());
                delivery.setDeliveryDistrict(changed.getDeliveryDistrict());
                delivery.setDeliveryStreetAddress(changed.getDeliveryStreetAddress());
                return json(delivery);
            }
        });
        route(Backend.STORE + "user/delivery/set_default", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                UserDelivery chosen = ownDelivery(userId, idText(call, "地址不存在"));
                for (UserDelivery delivery : deliveriesOf(userId)) {
                    delivery.setDefaultAddress(delivery == chosen);
                }
                return null;
            }
        });
        route(Backend.STORE + "user/delivery/remove", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                UserDelivery delivery = ownDelivery(userId, idText(call, "地址不存在"));
                List<UserDelivery> list = deliveriesOf(userId);
                list.remove(delivery);
                // the oldest address left becomes the default
                if (Boolean.TRUE.equals(delivery.getDefaultAddress()) && !list.isEmpty()) {
                    list.get(0).setDefaultAddress(true);
                }
                return null;
            }
        });
    }

    // ------------------------------------------------------------------ payout accounts

    static final int CHANNEL_ALIPAY = 1;
    static final int CHANNEL_BANK = 3;

    private List<Payment> paymentsOf(long userId) {
        List<Payment> list = payments.get(userId);
        if (list == null) {
            list = new ArrayList<Payment>();
            payments.put(userId, list);
        }
        return list;
    }

    private Payment ownPayment(long userId, long paymentId) throws Refusal {
        for (Payment payment : paymentsOf(userId)) {
            if (payment.getPaymentId() == paymentId) {
                return payment;
            }
        }
        throw new Refusal(Refusal.GONE, "收款账户不存在");
    }

    private Payment findPayment(Long paymentId) {
        if (paymentId == null) {
            return null;
        }
        for (List<Payment> list : payments.values()) {
            for (Payment payment : list) {
                if (paymentId.equals(payment.getPaymentId())) {
                    return payment;
                }
            }
        }
        return null;
    }

    private Payment defaultPayment(long userId) {
        for (Payment payment : paymentsOf(userId)) {
            if (Boolean.TRUE.equals(payment.getDefaultPayment())) {
                return payment;
            }
        }
        return null;
    }

    private void checkPayment(Payment payment) throws Refusal {
        if (payment == null || payment.getPaymentChannel() == null
                || (payment.getPaymentChannel() != CHANNEL_ALIPAY && payment.getPaymentChannel() != CHANNEL_BANK)) {
            throw new Refusal(Refusal.FAILED, "请选择收款方式");
        }
        if (blank(payment.getAccountName())) {
            throw new Refusal(Refusal.FAILED, "请填写账户姓名");
        }
        if (blank(payment.getCardNumber())) {
            throw new Refusal(Refusal.FAILED, payment.getPaymentChannel() == CHANNEL_ALIPAY ? "请填写支付宝账号" : "请填写银行卡号");
        }
        if (payment.getPaymentChannel() == CHANNEL_BANK && blank(payment.getChannelName())) {
            throw new Refusal(Refusal.FAILED, "请填写开户银行");
        }
    }

    private void registerPayments() {
        route(Backend.STORE + "user/payment/pull/by_user", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                PaymentsBo bo = new PaymentsBo();
                List<Payment> alipays = new ArrayList<Payment>();
                List<Payment> banks = new ArrayList<Payment>();
                for (Payment payment : paymentsOf(userId)) {
                    (payment.getPaymentChannel() == CHANNEL_ALIPAY ? alipays : banks).add(payment);
                }
                bo.setAlipays(alipays);
                bo.setBanks(banks);
                return json(bo);
            }
        });
        route(Backend.STORE + "user/payment/pull_by_id", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                return json(ownPayment(call.login().userId, idText(call, "收款账户不存在")));
            }
        });
        route(Backend.STORE + "user/payment/pull/default", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                return json(defaultPayment(call.login().userId));
            }
        });
        // UpdatePaymentRequest: payment
        route(Backend.STORE + "user/payment/create", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                Payment payment = gson.fromJson(call.object("payment"), Payment.class);
                checkPayment(payment);
                payment.setPaymentId(store.nextId());
                payment.setOwnerName(userName(userId));
                payment.setDefaultPayment(paymentsOf(userId).isEmpty());
                paymentsOf(userId).add(payment);
                return json(payment);
            }
        });
        route(Backend.STORE + "user/payment/update", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                Payment changed = gson.fromJson(call.object("payment"), Payment.class);
                checkPayment(changed);
                Payment payment = ownPayment(userId, changed.getPaymentId() == null ? 0 : changed.getPaymentId());
                payment.setAccountName(changed.getAccountName());
                payment.setCardNumber(changed.getCardNumber());
                payment.setChannelName(changed.getChannelName());
                payment.setChannelAddress(changed.getChannelAddress());
                return json(payment);
            }
        });
        route(Backend.STORE + "user/payment/set_default", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                Payment chosen = ownPayment(userId, idText(call, "收款账户不存在"));
                for (Payment payment : paymentsOf(userId)) {
                    payment.setDefaultPayment(payment == chosen);
                }
                return null;
            }
        });
        route(Backend.STORE + "user/payment/remove", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                Payment payment = ownPayment(userId, idText(call, "收款账户不存在"));
                List<Payment> list = paymentsOf(userId);
                list.remove(payment);
                if (Boolean.TRUE.equals(payment.getDefaultPayment()) && !list.isEmpty()) {
                    list.get(0).setDefaultPayment(true);
                }
                return null;
            }
        });
    }

    // ------------------------------------------------------------------ merchants and permissions

    /** The spot part of the app's Merchant for a user. */
    private Merchant merchantView(long userId) {
        SpotMerchant spot = merchant(userId);
        Merchant merchant = new Merchant();
        merchant.setMerchantId(userId);
        merchant.setUserId(userId);
        merchant.setUser(user(userId));
        Store.Account account = store.account(userId);
        merchant.setMerchantName(spot.merchantName != null ? spot.merchantName : account == null ? "" : account.userName);
        merchant.setMerchantMobile(spot.mobile != null ? spot.mobile : account == null ? null : account.phone);
        merchant.setThirdpartyUserId(spot.thirdpartyUserId);
        merchant.setIxdaFenState(spot.sellerState);
        merchant.setSgBuyerState(spot.buyerState);
        merchant.setAgentState(spot.agentState);
        merchant.setPassSGBuyerReview(spot.buyerState == STATE_APPROVED);
        merchant.setPassSGSellerReview(spot.sellerState == STATE_APPROVED);
        merchant.setAgentNote(spot.agentNote);
        merchant.setAgencyExpensesRate(spot.agencyExpensesRate);
        merchant.setMinAgentFee(spot.minAgentFee);
        merchant.setMaxAgentFee(spot.maxAgentFee);
        merchant.setDefaultDelivery(defaultDelivery(userId));
        merchant.setPayments(new ArrayList<Payment>(paymentsOf(userId)));
        merchant.setIdentifications(new ArrayList<Identification>(spot.identifications));

        BigDecimal bought = BigDecimal.ZERO;
        BigDecimal sold = BigDecimal.ZERO;
        BigDecimal cleared = BigDecimal.ZERO;
        BigDecimal toClear = BigDecimal.ZERO;
        int boughtCount = 0;
        int soldCount = 0;
        for (SpotOrder spotOrder : orders.values()) {
            if (status(spotOrder) != IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode()) {
                continue;
            }
            BigDecimal goods = spotOrder.order.getGoodsTotal();
            if (spotOrder.buyerUserId == userId) {
                bought = bought.add(goods);
                boughtCount++;
            }
            if (spotOrder.sellerUserId == userId) {
                sold = sold.add(goods);
                soldCount++;
                if (isGuaranteed(spotOrder)) {
                    if (spotOrder.cleared) {
                        cleared = cleared.add(goods);
                    } else {
                        toClear = toClear.add(goods);
                    }
                }
            }
        }
        merchant.setSgBuyerTurnoverStr(money(bought));
        merchant.setSgBuyerTradeCountStr(String.valueOf(boughtCount));
        merchant.setSgSellerTurnoverStr(money(sold));
        merchant.setSgTradeCountStr(String.valueOf(soldCount));
        merchant.setSgClearedValueStr(money(cleared));
        merchant.setSgNeedToClearValueStr(money(toClear));
        merchant.setSgBuyerReviewAvg(averageStars(userId, false));
        merchant.setSgSellerReviewAvg(averageStars(userId, true));
        return merchant;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private Float averageStars(long userId, boolean asSeller) {
        float sum = 0;
        int count = 0;
        for (Review review : reviews) {
            if (review.toUserId == userId && review.toSeller == asSeller) {
                sum += review.stars;
                count++;
            }
        }
        return count == 0 ? 0f : sum / count;
    }

    private ThirdPartyUserInfo partnerMember(JsonObject source) {
        ThirdPartyUserInfo info = new ThirdPartyUserInfo();
        info.setPlatform(source.get("platform").getAsString());
        info.setUserId(source.get("userId").getAsInt());
        info.setUserName(source.get("userName").getAsString());
        info.setRealName(source.get("realName").getAsString());
        info.setTradeGrade(source.get("tradeGrade").getAsString());
        if (source.has("creditScore")) {
            info.setCreditScore(source.get("creditScore").getAsInt());
            info.setScoreTimes(source.get("scoreTimes").getAsInt());
            info.setPostTimes(source.get("postTimes").getAsInt());
            info.setPostScore(source.get("postScore").getAsInt());
        }
        if (source.has("tradeTimes")) {
            info.setTradeTimes(source.get("tradeTimes").getAsInt());
            info.setDealValue(source.get("dealValue").getAsDouble());
            info.setPraiseRate(source.get("praiseRate").getAsString());
            info.setEvaluateGrand(source.get("evaluateGrand").getAsString());
        }
        info.setRegisterTime(new Date(System.currentTimeMillis() + source.get("registerDay").getAsLong() * 24L * 3600 * 1000));
        JsonArray phones = source.getAsJsonArray("telephones");
        info.setTelephone1(phones.size() > 0 ? phones.get(0).getAsString() : null);
        for (SpotMerchant merchant : merchants.values()) {
            if (merchant.thirdpartyUserId != null && merchant.thirdpartyUserId == info.getUserId().longValue()) {
                for (Identification identification : merchant.identifications) {
                    if (identification.getIdentifyUserId() != null
                            && identification.getIdentifyUserId() == info.getUserId().longValue()) {
                        info.setYbqPassedDateStr(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                    }
                }
            }
        }
        return info;
    }

    private JsonObject partnerByPhone(String platform, String phone) {
        for (JsonElement element : data.getAsJsonArray("partnerMembers")) {
            JsonObject source = element.getAsJsonObject();
            if (!source.get("platform").getAsString().equals(platform)) {
                continue;
            }
            for (JsonElement phoneElement : source.getAsJsonArray("telephones")) {
                if (phoneElement.getAsString().equals(phone)) {
                    return source;
                }
            }
        }
        return null;
    }

    private JsonObject partnerById(long id) {
        for (JsonElement element : data.getAsJsonArray("partnerMembers")) {
            if (element.getAsJsonObject().get("userId").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private void registerMerchants() {
        // IDRequest: idText = user id. The custody market's record (when it has one) with the
        // spot fields added.
        shared(Backend.STORE + "merchant/pull/by_user_id", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return true;
            }

            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.number("idText", 0);
                if (userId <= 0 && call.account() != null) {
                    userId = call.account().userId;
                }
                if (store.account(userId) == null) {
                    throw new Refusal(Refusal.GONE, "没有此用户");
                }
                JsonObject merged = new JsonObject();
                Route custody = custodyRoute("merchant/pull/by_user_id");
                if (custody != null) {
                    try {
                        Object other = custody.answer(call);
                        if (other != null && Codec.toJson(other).isJsonObject()) {
                            merged = Codec.toJson(other).getAsJsonObject();
                        }
                    } catch (Refusal ignored) {
                        // no custody record: the spot fields alone
                    }
                }
                for (Map.Entry<String, JsonElement> field : json(merchantView(userId)).getAsJsonObject().entrySet()) {
                    if (!merged.has(field.getKey()) || field.getKey().startsWith("sg") || field.getKey().contains("SG")
                            || field.getKey().equals("ixdaFenState") || field.getKey().startsWith("agent")) {
                        merged.add(field.getKey(), field.getValue());
                    }
                }
                return merged;
            }
        });

        // TypeIDRequest: type = which text (2 spot permission, 3 advanced seller, 4 paying)
        shared(Backend.STORE + "merchant/pull/application_desc", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return data.getAsJsonObject("descs").has(String.valueOf(call.integer("type", -1)));
            }

            @Override
            public Object answer(Call call) {
                return data.getAsJsonObject("descs").get(String.valueOf(call.integer("type", -1))).getAsString();
            }
        });

        route(Backend.STORE + "spot_goods/agent/pull", new Handler() {
            @Override
            public Object answer(Call call) {
                List<Merchant> agents = new ArrayList<Merchant>();
                for (SpotMerchant merchant : merchants.values()) {
                    if (merchant.agentState == STATE_APPROVED && defaultDelivery(merchant.userId) != null) {
                        agents.add(merchantView(merchant.userId));
                    }
                }
                return json(agents);
            }
        });

        // TypeIDsRequest: type = IdentifyType, ids = [phone, SMS code]. A partner platform's
        // member registered with that phone; a buyer application only checks the code.
        route(Backend.STORE + "merchant/pull/by_phone", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                call.login();
                JsonArray ids = call.array("ids");
                String phone = ids.size() > 0 && !ids.get(0).isJsonNull() ? ids.get(0).getAsString() : null;
                String code = ids.size() > 1 && !ids.get(1).isJsonNull() ? ids.get(1).getAsString() : null;
                if (blank(phone)) {
                    throw new Refusal(Refusal.FAILED, "请输入手机号");
                }
                if (!store.checkSmsCode(phone, code)) {
                    throw new Refusal(Refusal.FAILED, "验证码错误");
                }
                int type = call.integer("type", 0);
                if (type == Identification.IdentifyType.BUYER_APPLY) {
                    return null;
                }
                String platform = type == Identification.IdentifyType.FROM_YICHEN ? ThirdPartyUserInfo.PlatForm.YI_CHEN
                        : type == Identification.IdentifyType.FROM_HU_DONG ? ThirdPartyUserInfo.PlatForm.HU_DONG : null;
                JsonObject member = platform == null ? null : partnerByPhone(platform, phone);
                if (member == null) {
                    throw new Refusal(Refusal.FAILED, "没有找到此会员");
                }
                return json(partnerMember(member));
            }
        });

        // IDRequest: idText = a partner platform's member id
        route(Backend.STORE + "merchant/pull/by_id", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject member = partnerById(call.number("idText", 0));
                if (member == null) {
                    throw new Refusal(Refusal.GONE, "没有找到此会员");
                }
                return json(partnerMember(member));
            }
        });

        // MerchantIdentificationRequest: identification (service, type, partner member id),
        // merchant (name, phone), vCode. Spot services are answered here.
        shared(Backend.STORE + "merchant/apply", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                JsonObject identification = call.object("identification");
                if (identification == null || !identification.has("identifyService")) {
                    return false;
                }
                short service = identification.get("identifyService").getAsShort();
                return service == Identification.Service.SPOT_GOODS_BUYER || service == Identification.Service.SPOT_GOODS_SELLER;
            }

            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                MerchantIdentificationRequest request = read(call, MerchantIdentificationRequest.class);
                Identification identification = request.getIdentification();
                Merchant form = request.getMerchant();
                String name = form == null ? null : form.getMerchantName();
                if (blank(name)) {
                    throw new Refusal(Refusal.FAILED, "请填写真实姓名");
                }
                SpotMerchant merchant = merchant(account.userId);
                short type = identification.getIdentifyType() == null ? 0 : identification.getIdentifyType();
                if (type == Identification.IdentifyType.FROM_YICHEN || type == Identification.IdentifyType.FROM_HU_DONG) {
                    JsonObject member = partnerById(identification.getIdentifyUserId() == null ? 0 : identification.getIdentifyUserId());
                    if (member == null) {
                        throw new Refusal(Refusal.FAILED, "没有找到此会员");
                    }
                    // a verified partner member may buy and sell
                    merchant.thirdpartyUserId = member.get("userId").getAsLong();
                    merchant.buyerState = STATE_APPROVED;
                    merchant.sellerState = STATE_APPROVED;
                } else {
                    merchant.buyerState = STATE_APPROVED;
                }
                merchant.merchantName = name.trim();
                if (form.getMerchantMobile() != null) {
                    merchant.mobile = form.getMerchantMobile();
                }
                merchant.identifications.add(identification);
                return new Codec.Message(null, merchant.sellerState == STATE_APPROVED
                        ? "已开通现货交易权限" : "已开通现货买家权限", 0);
            }
        });

        // IDRequest: idText = the inviter's phone. The inviter must be an approved seller.
        route(Backend.STORE + "merchant/ask_rmd", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                SpotMerchant merchant = merchant(account.userId);
                if (merchant.buyerState != STATE_APPROVED) {
                    throw new Refusal(Refusal.FAILED, "请先开通现货交易权限");
                }
                if (merchant.sellerState == STATE_APPROVED) {
                    throw new Refusal(Refusal.FAILED, "您已是高级现货商家");
                }
                Store.Account inviter = store.accountOfPhone(call.required("idText", "请输入推荐人手机号"));
                if (inviter == null || inviter.userId == account.userId || merchant(inviter.userId).sellerState != STATE_APPROVED) {
                    throw new Refusal(Refusal.FAILED, "推荐人须是高级现货商家");
                }
                merchant.inviterUserId = inviter.userId;
                merchant.sellerState = STATE_REVIEWING;
                return new Codec.Message(null, "已提交申请，等待推荐人" + inviter.userName + "同意", 0);
            }
        });

        // TypeIDRequest: type 1 recommend, 0 reject; idText = the applicant's user id. Only the
        // inviter the applicant named may answer.
        route(Backend.STORE + "merchant/reply_rmd", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                SpotMerchant applicant = merchants.get(call.number("idText", 0));
                if (applicant == null || applicant.inviterUserId == null || applicant.sellerState != STATE_REVIEWING) {
                    throw new Refusal(Refusal.FAILED, "没有待处理的申请");
                }
                if (applicant.inviterUserId != account.userId) {
                    throw new Refusal(Refusal.FAILED, "您不是该申请的推荐人");
                }
                applicant.sellerState = call.integer("type", 0) == 1 ? STATE_APPROVED : STATE_REJECTED;
                return null;
            }
        });
    }

    /** The route another area registered for a shared store path, if any. */
    private Route custodyRoute(String path) {
        return custodyRoutes.get(Backend.STORE + path);
    }

    private final Map<String, Route> custodyRoutes = new LinkedHashMap<String, Route>();

    // ------------------------------------------------------------------ listings

    private static final String OWNER_TYPE = "owner_type";
    private static final String TOP_STATUS = "top_status";
    private static final String LOCK_STATUS = "lock_status";

    private Listing listing(long productId) throws Refusal {
        Listing listing = listings.get(productId);
        if (listing == null || listing.removed) {
            throw new Refusal(Refusal.GONE, "此现货已经被删除");
        }
        return listing;
    }

    private boolean isListing(long productId) {
        return listings.containsKey(productId);
    }

    /** The listing as the app's Product, with the attributes that depend on who looks at it. */
    private Product productView(Listing listing, long viewerUserId) {
        Product product = copy(listing.product, Product.class);
        product.setMerchant(merchantView(listing.ownerUserId));
        List<ProductAttribute> attributes = product.getProductAttributes() == null
                ? new ArrayList<ProductAttribute>() : product.getProductAttributes();
        SpotMerchant viewer = merchants.get(viewerUserId);
        boolean owner = viewer != null && viewer.ownerCateId != null
                && product.getCategory() != null && viewer.ownerCateId.longValue() == product.getCategory();
        attributes.add(flag(OWNER_TYPE, owner));
        attributes.add(flag(TOP_STATUS, listing.topType != 0));
        attributes.add(flag(LOCK_STATUS, listing.locked));
        product.setProductAttributes(attributes);
        return product;
    }

    private static ProductAttribute flag(String name, boolean on) {
        ProductAttribute attribute = new ProductAttribute();
        attribute.setOptionId(0L);
        attribute.setOptionName(name);
        attribute.setOptionValueId(on ? 1L : 0L);
        attribute.setOptionValueName(on ? "1" : "0");
        attribute.setProductAttributeForDisp(false);
        return attribute;
    }

    private static ProductRecieiveDelivery receiveDelivery(UserDelivery delivery) {
        if (delivery == null) {
            return null;
        }
        ProductRecieiveDelivery copy = new ProductRecieiveDelivery();
        copy.setDeliveryId(delivery.getDeliveryId());
        copy.setDeliveryFirstName(delivery.getDeliveryFirstName());
        copy.setDeliveryTelephone(delivery.getDeliveryTelephone());
        copy.setDeliveryState(delivery.getDeliveryState());
        copy.setDeliveryCity(delivery.getDeliveryCity());
        copy.setDeliveryDistrict(delivery.getDeliveryDistrict());
        copy.setDeliveryStreetAddress(delivery.getDeliveryStreetAddress());
        return copy;
    }

    private GoodsSpotProductBo detailView(Listing listing, long viewerUserId) {
        GoodsSpotProductBo bo = new GoodsSpotProductBo();
        bo.setProduct(productView(listing, viewerUserId));
        bo.setBuyerDelivery(receiveDelivery(findDelivery(listing.buyerDeliveryId, null)));
        bo.setSellerDelivery(receiveDelivery(findDelivery(listing.sellerDeliveryId, null)));
        long[] agentOwner = new long[1];
        UserDelivery agentDelivery = findDelivery(listing.agentDeliveryId, agentOwner);
        bo.setAgentDelivery(receiveDelivery(agentDelivery));
        if (agentDelivery != null) {
            bo.setAgent(merchantView(agentOwner[0]));
        }
        bo.setBuyerPayment(findPayment(listing.buyerPaymentId));
        bo.setSellerPayment(findPayment(listing.sellerPaymentId));
        return bo;
    }

    /** Listings in the order the market shows them: pinned first, then by rank, newest first. */
    private List<Listing> sortedListings() {
        List<Listing> list = new ArrayList<Listing>();
        for (Listing listing : listings.values()) {
            if (!listing.removed) {
                list.add(listing);
            }
        }
        Collections.sort(list, new Comparator<Listing>() {
            @Override
            public int compare(Listing a, Listing b) {
                boolean aTop = a.topType != 0 || Boolean.TRUE.equals(a.product.isSticky());
                boolean bTop = b.topType != 0 || Boolean.TRUE.equals(b.product.isSticky());
                if (aTop != bTop) {
                    return aTop ? -1 : 1;
                }
                if (aTop && a.topPosition != b.topPosition) {
                    return a.topPosition < b.topPosition ? -1 : 1;
                }
                if (a.rank != b.rank) {
                    return a.rank > b.rank ? -1 : 1;
                }
                return a.createdAt > b.createdAt ? -1 : a.createdAt < b.createdAt ? 1 : 0;
            }
        });
        return list;
    }

    private boolean matchesOptions(Listing listing, PullProductRequest request) {
        if (request.getAttributeOptions() == null) {
            return true;
        }
        for (AttributeOption wanted : request.getAttributeOptions()) {
            boolean found = false;
            if (listing.product.getProductAttributes() != null) {
                for (ProductAttribute attribute : listing.product.getProductAttributes()) {
                    if (attribute.getOptionId() != null && attribute.getOptionId().equals(wanted.getOptionId())
                            && attribute.getOptionValueId() != null && attribute.getOptionValueId().equals(wanted.getOptionValueId())) {
                        found = true;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Sorts by the fields the filter bar offers: product_price, buyer/seller_review_avg. */
    private void sortBy(List<Listing> list, final List<OrderBy> sorts) {
        if (sorts == null || sorts.isEmpty()) {
            return;
        }
        final OrderBy sort = sorts.get(0);
        Collections.sort(list, new Comparator<Listing>() {
            @Override
            public int compare(Listing a, Listing b) {
                double x = sortValue(a, sort.getFieldName());
                double y = sortValue(b, sort.getFieldName());
                int result = Double.compare(x, y);
                return Boolean.TRUE.equals(sort.getDescOrder()) ? -result : result;
            }
        });
    }

    private double sortValue(Listing listing, String field) {
        if ("buyer_review_avg".equals(field)) {
            return averageStars(listing.ownerUserId, false);
        }
        if ("seller_review_avg".equals(field)) {
            return averageStars(listing.ownerUserId, true);
        }
        Double price = listing.product.getProductAvailability().getProductPrice();
        return price == null ? 0 : price;
    }

    private List<Product> productViews(List<Listing> list, long viewerUserId) {
        List<Product> products = new ArrayList<Product>();
        for (Listing listing : list) {
            products.add(productView(listing, viewerUserId));
        }
        return products;
    }

    private long viewer(Call call) {
        Store.Account account = call.account();
        return account == null ? 0 : account.userId;
    }

    private void registerListings() {
        // PullProductRequest: type 2 (spot), category, saleBuyFlag (true 出售 / false 求购 / null
        // both), attributeOptions, page
        shared(Backend.STORE + "product/pull", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("type", 0) == 2;
            }

            @Override
            public Object answer(Call call) {
                PullProductRequest request = read(call, PullProductRequest.class);
                List<Listing> found = new ArrayList<Listing>();
                for (Listing listing : sortedListings()) {
                    if (request.getCategory() != null && request.getCategory() > 0
                            && !request.getCategory().equals(listing.product.getCategory())) {
                        continue;
                    }
                    if (request.getSaleBuyFlag() != null && !request.getSaleBuyFlag().equals(listing.product.getSaleBuyFlag())) {
                        continue;
                    }
                    if (matchesOptions(listing, request)) {
                        found.add(listing);
                    }
                }
                return page(productViews(found, viewer(call)), request.getPage(), 20);
            }
        });

        // PullProductRequest: idText = product meta, type 2, sorts, attributeOptions,
        // saleBuyFlag, page
        shared(Backend.STORE + "product/pull/by_meta", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("type", 0) == 2;
            }

            @Override
            public Object answer(Call call) {
                PullProductRequest request = read(call, PullProductRequest.class);
                long metaId = call.number("idText", 0);
                List<Listing> found = new ArrayList<Listing>();
                for (Listing listing : sortedListings()) {
                    if (listing.product.getProductMetaId() != null && listing.product.getProductMetaId() == metaId
                            && (request.getSaleBuyFlag() == null || request.getSaleBuyFlag().equals(listing.product.getSaleBuyFlag()))
                            && matchesOptions(listing, request)) {
                        found.add(listing);
                    }
                }
                sortBy(found, request.getSorts());
                return page(productViews(found, viewer(call)), request.getPage(), 20);
            }
        });

        // PullProductRequest: idText = merchant (user) id, type 2, saleBuyFlag, page
        shared(Backend.STORE + "product/pull/by_merchant", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("type", 0) == 2;
            }

            @Override
            public Object answer(Call call) {
                PullProductRequest request = read(call, PullProductRequest.class);
                long ownerId = call.number("idText", 0);
                List<Listing> found = new ArrayList<Listing>();
                for (Listing listing : sortedListings()) {
                    if (listing.ownerUserId == ownerId
                            && (request.getSaleBuyFlag() == null || request.getSaleBuyFlag().equals(listing.product.getSaleBuyFlag()))) {
                        found.add(listing);
                    }
                }
                return page(productViews(found, viewer(call)), request.getPage(), 20);
            }
        });

        // IDRequest: idText = product id (a code 20 reply when the listing was deleted)
        route(Backend.STORE + "spot_goods/product/pull/detail", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                return json(detailView(listing(call.number("idText", 0)), viewer(call)));
            }
        });

        // HostProductPricesRequest: saleBuyFlag, availabilities[0] (productId when editing,
        // productMetaId, price, quantity, separable, minQuantity, transactionType, freeShipping,
        // dateAvailable, useAgent, pictures, remark), options (the chosen values of each option),
        // buyDeliveryId / sellerPaymentId, agentDeliveryId
        route(Backend.STORE + "spot_goods/product/publish", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                return publish(call.login(), read(call, HostProductPricesRequest.class));
            }
        });

        route(Backend.STORE + "spot_goods/product/remove", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                Listing listing = listing(idText(call, "此现货已经被删除"));
                if (listing.ownerUserId != account.userId) {
                    throw new Refusal(Refusal.FAILED, "只能删除自己发布的现货");
                }
                listing.removed = true;
                return null;
            }
        });

        // ManageSoptGoodsRequest: product_id, action_type (1 pin, 2 unpin, 3 up, 4 down, 5 lock,
        // 6 unlock, 7 move, 8 delete), sub_type (pin: "type_position"; move:
        // "category_option_value_valueName"). Only the plate owner of the listing's category.
        route(Backend.STORE + "spot_goods/category_owner/action", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                Listing listing = listing(call.number("product_id", 0));
                SpotMerchant owner = merchants.get(account.userId);
                if (owner == null || owner.ownerCateId == null
                        || listing.product.getCategory() == null || owner.ownerCateId.longValue() != listing.product.getCategory()) {
                    throw new Refusal(Refusal.FAILED, "您不是该板块的版主");
                }
                manage(listing, call.integer("action_type", 0), call.text("sub_type"));
                return null;
            }
        });

        route(Backend.STORE + "spot_goods/category_owner/global", new Handler() {
            @Override
            public Object answer(Call call) {
                return json(plateOwners(0));
            }
        });

        // SimpleIdTextRequest: idText = category id
        route(Backend.STORE + "spot_goods/category_owner/list", new Handler() {
            @Override
            public Object answer(Call call) {
                return json(plateOwners(call.number("idText", 0)));
            }
        });

        // IDRequest: idText = product id. Admins pin a listing above all others.
        route(Backend.FRONTEND + "admin/product/stick", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                stick(call, true);
                return null;
            }
        });
        route(Backend.FRONTEND + "admin/product/unstick", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                stick(call, false);
                return null;
            }
        });
    }

    private void stick(Call call, boolean sticky) throws Refusal {
        Store.Account account = call.login();
        SpotMerchant merchant = merchants.get(account.userId);
        if (merchant == null || !merchant.admin) {
            throw new Refusal(Refusal.FAILED, "没有权限");
        }
        listing(idText(call, "此现货已经被删除")).product.setSticky(sticky);
    }

    /** Plate owners of a top category (or of any, for 0), as the app's OwnerPlateInfo. */
    private List<JsonObject> plateOwners(long cateId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (SpotMerchant merchant : merchants.values()) {
            if (merchant.ownerCateId == null) {
                continue;
            }
            GoodsCategory top = topCategory(merchant.ownerCateId);
            boolean match = cateId == 0 || merchant.ownerCateId == cateId;
            if (!match && top != null && top.getChildCategories() != null) {
                for (GoodsCategory child : top.getChildCategories()) {
                    match |= child.getCateId() == cateId;
                }
            }
            if (match) {
                JsonObject info = new JsonObject();
                info.addProperty("merchantName", merchant.merchantName);
                list.add(info);
            }
        }
        return list;
    }

    private void manage(Listing listing, int action, String param) throws Refusal {
        switch (action) {
            case 1: {
                String[] parts = param == null ? new String[0] : param.split("_");
                if (parts.length != 2) {
                    throw new Refusal(Refusal.FAILED, "请选择置顶位置");
                }
                listing.topType = Integer.parseInt(parts[0]);
                listing.topPosition = Integer.parseInt(parts[1]);
                break;
            }
            case 2:
                listing.topType = 0;
                listing.topPosition = 0;
                break;
            case 3:
                listing.rank = maxRank() + 1;
                break;
            case 4:
                listing.rank = minRank() - 1;
                break;
            case 5:
                listing.locked = true;
                break;
            case 6:
                listing.locked = false;
                break;
            case 7: {
                // "category_parentOption_value_valueName": the listing moves to the category and
                // takes the option value
                String[] parts = param == null ? new String[0] : param.split("_", 4);
                if (parts.length < 4 || topCategory(Long.parseLong(parts[0])) == null) {
                    throw new Refusal(Refusal.FAILED, "请选择分类");
                }
                long cateId = Long.parseLong(parts[0]);
                listing.product.setCategory(cateId);
                List<ProductAttribute> attributes = new ArrayList<ProductAttribute>();
                ProductAttribute attribute = new ProductAttribute();
                attribute.setOptionId(Long.parseLong(parts[1]));
                attribute.setOptionValueId(Long.parseLong(parts[2]));
                attribute.setOptionName(optionName(cateId, attribute.getOptionId()));
                attribute.setOptionValueName(parts[3]);
                attribute.setProductAttributeForDisp(true);
                attributes.add(attribute);
                listing.product.setProductAttributes(attributes);
                listing.product.setAttributeForDisp(display(attributes));
                break;
            }
            case 8:
                listing.removed = true;
                break;
            default:
                throw new Refusal(Refusal.FAILED, "不支持的操作");
        }
    }

    private long maxRank() {
        long max = 0;
        for (Listing listing : listings.values()) {
            max = Math.max(max, listing.rank);
        }
        return max;
    }

    private long minRank() {
        long min = 0;
        for (Listing listing : listings.values()) {
            min = Math.min(min, listing.rank);
        }
        return min;
    }

    private String optionName(long cateId, Long optionId) {
        GoodsCategory category = topCategory(cateId);
        if (category != null && optionId != null) {
            for (GoodsOptionItem option : category.getCateOptions()) {
                if (optionId.equals(option.getItemId())) {
                    return option.getItemName();
                }
            }
        }
        return "";
    }

    /** The chosen option values grouped by option, as the app shows them. */
    private static List<ProductAttributeVo> display(List<ProductAttribute> attributes) {
        Map<Long, ProductAttributeVo> byOption = new LinkedHashMap<Long, ProductAttributeVo>();
        for (ProductAttribute attribute : attributes) {
            ProductAttributeVo vo = byOption.get(attribute.getOptionId());
            if (vo == null) {
                vo = new ProductAttributeVo();
                vo.setAttributeId(attribute.getOptionId());
                vo.setAttributeName(attribute.getOptionName());
                vo.setAttributeValues(new ArrayList<ProductAttributeVo.ProductAttributeValue>());
                byOption.put(attribute.getOptionId(), vo);
            }
            ProductAttributeVo.ProductAttributeValue value = new ProductAttributeVo.ProductAttributeValue();
            value.setAttributeValueId(attribute.getOptionValueId());
            value.setAttributeValue(attribute.getOptionValueName());
            vo.getAttributeValues().add(value);
        }
        return new ArrayList<ProductAttributeVo>(byOption.values());
    }

    private Object publish(Store.Account account, HostProductPricesRequest request) throws Refusal {
        SpotMerchant merchant = merchant(account.userId);
        if (merchant.buyerState != STATE_APPROVED) {
            throw new Refusal(Refusal.FAILED, "请先开通现货交易权限");
        }
        if (request.getAvailabilities() == null || request.getAvailabilities().isEmpty()) {
            throw new Refusal(Refusal.FAILED, "请填写挂牌信息");
        }
        ProductAvailability form = request.getAvailabilities().get(0);
        boolean sell = Boolean.TRUE.equals(request.getSaleBuyFlag());
        if (form.getProductPrice() == null || form.getProductPrice() <= 0) {
            throw new Refusal(Refusal.FAILED, "请输入价格");
        }
        if (form.getQuantity() == null || form.getQuantity() <= 0) {
            throw new Refusal(Refusal.FAILED, "请输入数量");
        }
        if (Boolean.TRUE.equals(form.getSeparable())
                && (form.getMinQuantity() == null || form.getMinQuantity() <= 0 || form.getQuantity() % form.getMinQuantity() != 0)) {
            throw new Refusal(Refusal.FAILED, "数量须是最低成交量的倍数");
        }
        if (form.getDateAvailable() == null || form.getDateAvailable().getTime() <= System.currentTimeMillis()) {
            throw new Refusal(Refusal.FAILED, "请设置有效期");
        }
        int transactionType = form.getTransactionType() == null ? Order.OrderTypeDef.YOUBIQUAN_GURANTEE : form.getTransactionType();
        if (transactionType == Order.OrderTypeDef.PAY_YOUSELF && merchant.sellerState != STATE_APPROVED) {
            throw new Refusal(Refusal.FAILED, "自行交易需要高级现货商家权限");
        }
        Long deliveryId = request.getBuyDeliveryId();
        Long paymentId = request.getSellerPaymentId();
        if (sell) {
            if (paymentId == null) {
                throw new Refusal(Refusal.FAILED, "请选择收款账户");
            }
            ownPayment(account.userId, paymentId);
        } else {
            if (deliveryId == null) {
                throw new Refusal(Refusal.FAILED, "请选择收货地址");
            }
            ownDelivery(account.userId, deliveryId);
        }
        Long agentDeliveryId = Boolean.TRUE.equals(form.getUseAgent()) ? request.getAgentDeliveryId() : null;
        if (agentDeliveryId != null && agentOf(agentDeliveryId) == null) {
            throw new Refusal(Refusal.FAILED, "请选择代理商");
        }

        Listing listing;
        if (form.getProductId() != null && form.getProductId() > 0) {
            listing = listing(form.getProductId());
            if (listing.ownerUserId != account.userId) {
                throw new Refusal(Refusal.FAILED, "只能编辑自己发布的现货");
            }
        } else {
            listing = new Listing();
            listing.ownerUserId = account.userId;
            listing.createdAt = System.currentTimeMillis();
            listing.product = new Product();
            listing.product.setProductId(store.nextId());
            listings.put(listing.product.getProductId(), listing);
        }
        ProductMeta meta = metas.get(form.getProductMetaId());
        if (meta == null) {
            throw new Refusal(Refusal.FAILED, "请选择现货");
        }
        Product product = listing.product;
        product.setProductMetaId(meta.getProductMetaId());
        product.setBaikeMetaId(meta.getBaikeMetaId());
        product.setCategory(meta.getCateLevel1());
        product.setProductTypeId(2L);
        product.setSaleBuyFlag(sell);
        product.setTransactionType(transactionType);
        product.setTransactionTypeDesc(transactionType == Order.OrderTypeDef.PAY_YOUSELF ? "自行交易" : "担保交易");
        ProductDescription description = new ProductDescription();
        description.setName(meta.getName());
        description.setTitle(meta.getName());
        product.setProductDesc(description);
        String pictures = blank(form.getPictures()) && product.getPictures() != null && form.getPictures() == null
                ? product.getPictures() : form.getPictures();
        product.setPictures(pictures);

        ProductAvailability availability = new ProductAvailability();
        availability.setProductId(product.getProductId());
        availability.setProductMetaId(meta.getProductMetaId());
        availability.setProductPrice(form.getProductPrice());
        availability.setQuantity(form.getQuantity());
        availability.setQuantityTotal(form.getQuantity());
        availability.setSeparable(Boolean.TRUE.equals(form.getSeparable()));
        availability.setMinQuantity(Boolean.TRUE.equals(form.getSeparable()) ? form.getMinQuantity() : form.getQuantity());
        availability.setTransactionType(transactionType);
        availability.setFreeShipping(form.getFreeShipping());
        availability.setDateAvailable(form.getDateAvailable());
        availability.setDateAvailableStr(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(form.getDateAvailable()));
        availability.setUseAgent(agentDeliveryId != null);
        availability.setPictures(pictures);
        availability.setRemark(form.getRemark());
        availability.setStatus(true);
        product.setProductAvailability(availability);

        List<ProductAttribute> attributes = new ArrayList<ProductAttribute>();
        if (request.getOptions() != null) {
            for (GoodsOptionItem option : request.getOptions()) {
                if (option.getSubOptions() == null) {
                    continue;
                }
                for (GoodsOptionItem value : option.getSubOptions()) {
                    ProductAttribute attribute = new ProductAttribute();
                    attribute.setOptionId(option.getItemId());
                    attribute.setOptionName(option.getItemName());
                    attribute.setOptionValueId(value.getItemId());
                    attribute.setOptionValueName(value.getItemName());
                    attribute.setProductAttributeForDisp(true);
                    attributes.add(attribute);
                }
            }
        }
        product.setProductAttributes(attributes);
        product.setAttributeForDisp(display(attributes));

        listing.buyerDeliveryId = sell ? null : deliveryId;
        listing.buyerPaymentId = null;
        listing.sellerPaymentId = sell ? paymentId : null;
        listing.sellerDeliveryId = sell ? (defaultDelivery(account.userId) == null ? null : defaultDelivery(account.userId).getDeliveryId()) : null;
        listing.agentDeliveryId = agentDeliveryId;
        return json(detailView(listing, account.userId));
    }

    /** The agent whose (default) address this is, or null. */
    private SpotMerchant agentOf(Long deliveryId) {
        long[] owner = new long[1];
        if (findDelivery(deliveryId, owner) == null) {
            return null;
        }
        SpotMerchant agent = merchants.get(owner[0]);
        return agent != null && agent.agentState == STATE_APPROVED ? agent : null;
    }

    // ------------------------------------------------------------------ orders

    private SpotOrder spotOrder(long orderId) throws Refusal {
        SpotOrder spotOrder = orders.get(orderId);
        if (spotOrder == null) {
            throw new Refusal(Refusal.GONE, "订单不存在");
        }
        return spotOrder;
    }

    private boolean isSpotOrder(Call call) {
        long id = call.number("idText", 0);
        JsonObject order = call.object("order");
        if (id <= 0 && order != null && order.has("orderId") && !order.get("orderId").isJsonNull()) {
            id = order.get("orderId").getAsLong();
        }
        return orders.containsKey(id);
    }

    /** The role of the user in the order (buyer, seller or agent), or 0. */
    private static int role(SpotOrder spotOrder, long userId) {
        if (spotOrder.buyerUserId == userId) {
            return ROLE_BUYER;
        }
        if (spotOrder.sellerUserId == userId) {
            return ROLE_SELLER;
        }
        if (spotOrder.agentUserId != null && spotOrder.agentUserId == userId) {
            return ROLE_AGENT;
        }
        return 0;
    }

    /** The order with the user's role in it; others are refused. */
    private SpotOrder party(Call call, long orderId, int... roles) throws Refusal {
        Store.Account account = call.login();
        SpotOrder spotOrder = spotOrder(orderId);
        int role = role(spotOrder, account.userId);
        for (int allowed : roles) {
            if (role == allowed) {
                return spotOrder;
            }
        }
        throw new Refusal(Refusal.FAILED, role == 0 ? "订单不存在" : "您不能进行此操作");
    }

    private static int status(SpotOrder spotOrder) {
        Integer status = spotOrder.order.getOrderStatus();
        return status == null ? 0 : status;
    }

    private static int cancelStatus(SpotOrder spotOrder) {
        Integer status = spotOrder.order.getCancelStatus();
        return status == null ? 0 : status;
    }

    private static int arbitrationStatus(SpotOrder spotOrder) {
        Integer status = spotOrder.order.getArbitrationStatus();
        return status == null ? 0 : status;
    }

    private static boolean isGuaranteed(SpotOrder spotOrder) {
        return !Order.OrderTypeDef.PAY_YOUSELF.equals(spotOrder.order.getOrderType());
    }

    private static boolean isFinished(SpotOrder spotOrder) {
        int status = status(spotOrder);
        return status == IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode() || status >= 6000;
    }

    /** Moves the order to a state of the spot state machine and notes it in its history. */
    private void moveTo(SpotOrder spotOrder, OrderState state, String note) {
        spotOrder.order.setOrderStatus(state.getStateCode());
        spotOrder.order.setLastModified(new Date());
        if (state.getStateCode() == IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode() || state.getStateCode() >= 6000) {
            spotOrder.order.setOrderDateFinished(new Date());
        }
        note(spotOrder, note);
    }

    private void note(SpotOrder spotOrder, String note) {
        for (OrderStatusHistory entry : spotOrder.history) {
            entry.setFinished(true);
        }
        OrderStatusHistory entry = new OrderStatusHistory();
        entry.setComments(note);
        entry.setCreateDateStr(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        entry.setFinished(isFinished(spotOrder));
        spotOrder.history.add(entry);
    }

    private void requireStatus(SpotOrder spotOrder, String msg, OrderState... states) throws Refusal {
        if (cancelStatus(spotOrder) == CancelStateFSM.BUYER_APPLIED_STATE.getStateCode()
                || cancelStatus(spotOrder) == CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode()) {
            throw new Refusal(Refusal.FAILED, "订单正在退款或撤单中");
        }
        int arbitration = arbitrationStatus(spotOrder);
        if (arbitration == ArbitrationStateFSM.BUYER_APPLIED_ARBITRATION_STATE.getStateCode()
                || arbitration == ArbitrationStateFSM.SELLER_APPLIED_ARBITRATION_STATE.getStateCode()) {
            throw new Refusal(Refusal.FAILED, "订单正在仲裁中");
        }
        for (OrderState state : states) {
            if (status(spotOrder) == state.getStateCode()) {
                return;
            }
        }
        throw new Refusal(Refusal.FAILED, msg);
    }

    /** The actions the user sees on the order: the allowed transforms of its state for the role. */
    private List<OrderAction> actions(SpotOrder spotOrder, int role) {
        List<OrderAction> actions = new ArrayList<OrderAction>();
        boolean hasAgent = spotOrder.agentUserId != null;
        int cancel = cancelStatus(spotOrder);
        int arbitration = arbitrationStatus(spotOrder);
        if (arbitration == ArbitrationStateFSM.BUYER_APPLIED_ARBITRATION_STATE.getStateCode()
                || arbitration == ArbitrationStateFSM.SELLER_APPLIED_ARBITRATION_STATE.getStateCode()) {
            return roleActions(ArbitrationStateFSM.getStateByCode(arbitration), role, false, hasAgent);
        }
        if (arbitration == 3) {
            actions.add(OrderAction.CHECK_ARBITRATION_RESULT_ACTION);
        }
        OrderState cancelState = CancelStateFSM.getStateByCode(cancel);
        if (cancel == CancelStateFSM.BUYER_APPLIED_STATE.getStateCode() || cancel == CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode()) {
            actions.addAll(roleActions(cancelState, role, false, hasAgent));
            return actions;
        }
        if (cancelState != null && cancel != CancelStateFSM.BUYER_CANCELED_STATE.getStateCode()
                && cancel != CancelStateFSM.CANCEL_SUCCESS_STATE.getStateCode()) {
            actions.addAll(roleActions(cancelState, role, false, hasAgent));
            if (cancel == CancelStateFSM.SELLER_REJECT_CANCEL_STATE.getStateCode() && role == ROLE_SELLER) {
                actions.add(OrderAction.REJECTED_APPLY_OF_ORDER);
            }
        }
        int status = status(spotOrder);
        OrderState state = IxdaFenOrderStateFSM.getStateByCode(status);
        if (state != null) {
            // after a refund or cancel request the refund button is not offered again here (the
            // complaint screen offers to apply again)
            for (OrderAction action : roleActions(state, role, cancel != 0, hasAgent)) {
                if (!actions.contains(action)) {
                    actions.add(action);
                }
            }
        }
        if (status == IxdaFenOrderStateFSM.FAILED_DUE_BUYER_CANCEL_STATE.getStateCode()) {
            actions.add(OrderAction.FAILED_DUE_BUYER_CANCEL_ACTION);
        }
        boolean disputed = cancel == CancelStateFSM.SELLER_REJECT_STATE.getStateCode()
                || cancel == CancelStateFSM.SELLER_REJECT_CANCEL_STATE.getStateCode()
                || status == IxdaFenOrderStateFSM.CHECK_RESULT_REJECT_BY_SELLER_STATE.getStateCode();
        if (disputed && arbitration == 0 && !isFinished(spotOrder)) {
            if (role == ROLE_BUYER) {
                actions.add(OrderAction.BUYER_APPLY_ARBITRITION_ACTION);
            } else if (role == ROLE_SELLER) {
                actions.add(OrderAction.SELLER_APPLY_ARBITRATION_ACTION);
            }
        }
        if (status == IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode()
                && ((role == ROLE_BUYER && !spotOrder.buyerReviewed) || (role == ROLE_SELLER && !spotOrder.sellerReviewed))) {
            actions.add(OrderAction.COMMENT_ACTION);
        }
        return actions;
    }

    private static List<OrderAction> roleActions(OrderState state, int role, boolean refund, boolean hasAgent) {
        if (state == null) {
            return new ArrayList<OrderAction>();
        }
        if (role == ROLE_BUYER) {
            return state.getBuyerAction(refund, hasAgent);
        }
        if (role == ROLE_SELLER) {
            return state.getSellerAction(refund, hasAgent);
        }
        if (role == ROLE_AGENT) {
            return state.getAgentAction(refund);
        }
        return new ArrayList<OrderAction>();
    }

    private String statusText(SpotOrder spotOrder) {
        int arbitration = arbitrationStatus(spotOrder);
        if (arbitration == 1 || arbitration == 2) {
            return "仲裁中";
        }
        int cancel = cancelStatus(spotOrder);
        if (cancel == CancelStateFSM.BUYER_APPLIED_STATE.getStateCode()) {
            return "退款中";
        }
        if (cancel == CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode()) {
            return "撤单中";
        }
        OrderState state = IxdaFenOrderStateFSM.getStateByCode(status(spotOrder));
        return state == null ? "" : state.getStateName();
    }

    /** The order as the user sees it: "saleBuyFlag" true when the user is the seller. */
    private BizOrder orderView(SpotOrder spotOrder, long userId) {
        int role = role(spotOrder, userId);
        Order order = copy(spotOrder.order, Order.class);
        order.setUser(user(spotOrder.buyerUserId));
        order.setSellerUser(user(spotOrder.sellerUserId));
        order.setBuyerMerchant(merchantView(spotOrder.buyerUserId));
        order.setSellerMerchant(merchantView(spotOrder.sellerUserId));
        order.setSaleBuyFlag(role == ROLE_SELLER);
        order.setOrderStatusStr(statusText(spotOrder));
        order.setCancelStatus(cancelStatus(spotOrder));
        order.setArbitrationStatus(arbitrationStatus(spotOrder));
        order.setActions(actions(spotOrder, role));
        order.setListItemAction(OrderAction.GOTO_ORDER_DETAIL);
        order.setBuyerReviewedStatus(spotOrder.buyerReviewed ? 1 : 0);
        order.setSellerReviewedStatus(spotOrder.sellerReviewed ? 1 : 0);

        BizOrder bizOrder = new BizOrder();
        bizOrder.setOrder(order);
        long dealer = role == ROLE_BUYER ? spotOrder.sellerUserId : spotOrder.buyerUserId;
        Merchant dealerMerchant = merchantView(dealer);
        bizOrder.setDealerId(dealer);
        bizOrder.setDealerName(dealerMerchant.getMerchantName());
        bizOrder.setDealerPhone(dealerMerchant.getMerchantMobile());
        bizOrder.setDealerPosition(role == ROLE_BUYER ? "卖家" : "买家");
        bizOrder.setMyPosition(role == ROLE_BUYER ? "我是买家" : role == ROLE_SELLER ? "我是卖家" : role == ROLE_AGENT ? "我是代理" : "");
        bizOrder.setIsDel(deletedFor(spotOrder, role));
        return bizOrder;
    }

    private static boolean deletedFor(SpotOrder spotOrder, int role) {
        return role == ROLE_BUYER ? spotOrder.buyerDel : role == ROLE_SELLER ? spotOrder.sellerDel : role == ROLE_AGENT && spotOrder.agentDel;
    }

    /**
     * Whether the order belongs to the list the app asks for (PullOrderRequest "type"): 0 all, 1 to
     * pay, 2 to ship, 11 to receive, 10 to confirm, 4 to review, 7 in arbitration, 12 deleted, 14
     * not yet cleared (as seller); as agent: 5 all, 6 to handle, 9 handled, 13 deleted.
     */
    private boolean inList(SpotOrder spotOrder, long userId, int type) {
        int role = role(spotOrder, userId);
        int status = status(spotOrder);
        if (role == 0) {
            return false;
        }
        boolean party = role == ROLE_BUYER || role == ROLE_SELLER;
        boolean agent = role == ROLE_AGENT;
        switch (type) {
            case 0:
                return party && !deletedFor(spotOrder, role);
            case 1:
                return party && !deletedFor(spotOrder, role) && (status == 1000 || status == 1003);
            case 2:
                return party && !deletedFor(spotOrder, role) && (status == 2000 || status == 2003);
            case 11:
                return party && !deletedFor(spotOrder, role) && (status == 3000 || status == 4003);
            case 10:
                return party && !deletedFor(spotOrder, role) && (status == 4001 || status == 4002);
            case 4:
                return party && !deletedFor(spotOrder, role) && status == 7000
                        && (role == ROLE_BUYER ? !spotOrder.buyerReviewed : !spotOrder.sellerReviewed);
            case 7:
                return party && arbitrationStatus(spotOrder) != 0;
            case 12:
                return party && deletedFor(spotOrder, role);
            case 14:
                return role == ROLE_SELLER && status == 7000 && isGuaranteed(spotOrder) && !spotOrder.cleared;
            case 5:
                return agent && !spotOrder.agentDel;
            case 6:
                return agent && !spotOrder.agentDel && status == 3000 && cancelStatus(spotOrder) != 1000;
            case 9:
                return agent && !spotOrder.agentDel && (status >= 4000 && status != 4002 || status == 7000);
            case 13:
                return agent && spotOrder.agentDel;
            default:
                return false;
        }
    }

    private List<SpotOrder> newestFirst() {
        List<SpotOrder> list = new ArrayList<SpotOrder>(orders.values());
        Collections.reverse(list);
        return list;
    }

    private void registerOrders() {
        // PullOrderRequest: productType 2, type (which list), saleBuyFlag (true: as seller),
        // orderType (guaranteed / self-settled), page
        shared(Backend.STORE + "order/pull", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("productType", 1) == 2;
            }

            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                PullOrderRequest request = read(call, PullOrderRequest.class);
                List<BizOrder> list = new ArrayList<BizOrder>();
                for (SpotOrder spotOrder : newestFirst()) {
                    if (!inList(spotOrder, userId, request.getType())) {
                        continue;
                    }
                    if (request.getSaleBuyFlag() != null
                            && request.getSaleBuyFlag() != (role(spotOrder, userId) == ROLE_SELLER)) {
                        continue;
                    }
                    if (request.getOrderType() != null && !request.getOrderType().equals(spotOrder.order.getOrderType())) {
                        continue;
                    }
                    list.add(orderView(spotOrder, userId));
                }
                return page(list, request.getPage(), 20);
            }
        });

        // TypeIDPagingRequest: type = product type: orders with a refund or cancel request
        shared(Backend.STORE + "order/pull/abnormal", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("productType", 1) == 2;
            }

            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                List<BizOrder> list = new ArrayList<BizOrder>();
                for (SpotOrder spotOrder : newestFirst()) {
                    int role = role(spotOrder, userId);
                    if ((role == ROLE_BUYER || role == ROLE_SELLER) && cancelStatus(spotOrder) != 0) {
                        list.add(orderView(spotOrder, userId));
                    }
                }
                return page(list, call.integer("page", 0), 20);
            }
        });

        shared(Backend.STORE + "order/pull/detail", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                SpotOrder spotOrder = party(call, call.number("idText", 0), ROLE_BUYER, ROLE_SELLER, ROLE_AGENT);
                return json(orderView(spotOrder, call.login().userId));
            }
        });

        shared(Backend.STORE + "order/state/history", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                SpotOrder spotOrder = party(call, call.number("idText", 0), ROLE_BUYER, ROLE_SELLER, ROLE_AGENT);
                List<OrderStatusHistory> list = new ArrayList<OrderStatusHistory>(spotOrder.history);
                Collections.reverse(list);
                return json(list);
            }
        });

        // TypeIDRequest: type 2: the counts behind the shop page's badges
        shared(Backend.STORE + "order/status/summary", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("type", 1) == 2;
            }

            @Override
            public Object answer(Call call) throws Refusal {
                long userId = call.login().userId;
                OrderStatusSummary summary = new OrderStatusSummary();
                int toPay = 0, toDeliver = 0, toReceive = 0, toConfirm = 0, toComment = 0, unCleared = 0, refund = 0,
                        arbitration = 0, toHandle = 0;
                for (SpotOrder spotOrder : orders.values()) {
                    toPay += inList(spotOrder, userId, 1) ? 1 : 0;
                    toDeliver += inList(spotOrder, userId, 2) ? 1 : 0;
                    toReceive += inList(spotOrder, userId, 11) ? 1 : 0;
                    toConfirm += inList(spotOrder, userId, 10) ? 1 : 0;
                    toComment += inList(spotOrder, userId, 4) ? 1 : 0;
                    unCleared += inList(spotOrder, userId, 14) ? 1 : 0;
                    arbitration += inList(spotOrder, userId, 7) && arbitrationStatus(spotOrder) != 3 ? 1 : 0;
                    toHandle += inList(spotOrder, userId, 6) ? 1 : 0;
                    int role = role(spotOrder, userId);
                    int cancel = cancelStatus(spotOrder);
                    refund += (role == ROLE_BUYER || role == ROLE_SELLER) && (cancel == 1000 || cancel == 1001) ? 1 : 0;
                }
                summary.setToPayCount(toPay);
                summary.setToDeliverCount(toDeliver);
                summary.setToDeliveryCheck(toReceive);
                summary.setToConfirmCheckCount(toConfirm);
                summary.setToConfirmCount(toConfirm);
                summary.setToCommentCount(toComment);
                summary.setUnClearedCount(unCleared);
                summary.setToRefundCount(refund);
                summary.setInArbition(arbitration);
                summary.setUnProcessForAgentCount(toHandle);
                return json(summary);
            }
        });

        // PutOrderRequest: items[0] (productId, count), deliveryId (buying from a 出售 listing),
        // sellerPaymentId (selling to a 求购 listing), agentAddressId (the agent's address)
        shared(Backend.STORE + "order/put", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                JsonArray items = call.array("items");
                return items.size() > 0 && items.get(0).isJsonObject() && items.get(0).getAsJsonObject().has("productId")
                        && isListing(items.get(0).getAsJsonObject().get("productId").getAsLong());
            }

            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                SpotOrder spotOrder = putOrder(account.userId, read(call, PutOrderRequest.class));
                return json(orderView(spotOrder, account.userId));
            }
        });

        // IDRequest: idText = order id: the ways to pay it, with the amounts
        route(Backend.STORE + "supported_payment/pull", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                SpotOrder spotOrder = party(call, idText(call, "订单不存在"), ROLE_BUYER);
                Order order = spotOrder.order;
                List<SupportedPayments> list = new ArrayList<SupportedPayments>();
                for (JsonElement element : data.getAsJsonArray("supportedPayments")) {
                    JsonObject source = element.getAsJsonObject();
                    SupportedPayments payment = new SupportedPayments();
                    payment.setPaymentId(source.get("paymentId").getAsLong());
                    payment.setPaymentName(source.get("paymentName").getAsString());
                    payment.setPaymentChargeRate(source.get("paymentChargeRate").getAsFloat());
                    payment.setPaymentMinCharge(source.get("paymentMinCharge").getAsInt());
                    payment.setPaymentMaxCharge(source.get("paymentMaxCharge").getAsInt());
                    BigDecimal base = order.getGoodsTotal().add(order.getAgentFee());
                    BigDecimal charge = BigDecimal.ZERO;
                    if (payment.getPaymentChargeRate() > 0) {
                        charge = base.multiply(BigDecimal.valueOf(payment.getPaymentChargeRate())).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                        charge = charge.max(BigDecimal.valueOf(payment.getPaymentMinCharge())).min(BigDecimal.valueOf(payment.getPaymentMaxCharge()));
                    }
                    payment.setChargeFee(charge.floatValue());
                    payment.setGoodsTotalMoney(order.getGoodsTotal().floatValue());
                    payment.setAgentFee(order.getAgentFee().floatValue());
                    payment.setOrderTotal(base.add(charge).floatValue());
                    list.add(payment);
                }
                return json(list);
            }
        });

        // ModifyOrderRequest: order (orderId, paymentProofPictures). The stand-in platform checks
        // the proof at once: a transfer screenshot pays the order.
        route(Backend.STORE + "order/status/upload_payment_proof", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form == null || form.getOrderId() == null ? 0 : form.getOrderId(), ROLE_BUYER);
                requireStatus(spotOrder, "订单不在待付款状态", IxdaFenOrderStateFSM.NOT_PAIED_STATE, IxdaFenOrderStateFSM.BUYER_UPLOADED_PAY_PROOF_STATE);
                if (blank(form.getPaymentProofPictures())) {
                    throw new Refusal(Refusal.FAILED, "请上传付款截图");
                }
                spotOrder.order.setPaymentProofPictures(form.getPaymentProofPictures());
                spotOrder.order.setPaymentModuleCode("bank");
                spotOrder.order.setPaymentType(3);
                note(spotOrder, "买家上传了付款凭证");
                moveTo(spotOrder, IxdaFenOrderStateFSM.PAIED_STATE, "付款已确认，等待卖家发货");
                return null;
            }
        });

        // StoreApi.deliverOrder: order (orderId, shippingModuleCode = tracking number). The custody
        // market's markOrderDelivered shares the path; custody orders go to its route.
        shared(Backend.STORE + "order/status/delivery", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_SELLER);
                requireStatus(spotOrder, "订单不在待发货状态", IxdaFenOrderStateFSM.PAIED_STATE, IxdaFenOrderStateFSM.WAIT_FOR_DELIVERY_STATE);
                if (blank(form.getShippingModuleCode())) {
                    throw new Refusal(Refusal.FAILED, "请输入快递单号");
                }
                spotOrder.order.setShippingModuleCode(form.getShippingModuleCode().trim());
                trackingPage(form.getShippingModuleCode());
                moveTo(spotOrder, IxdaFenOrderStateFSM.DELIVERED_STATE, spotOrder.agentUserId != null
                        ? "卖家已发货给代理，快递单号 " + form.getShippingModuleCode().trim()
                        : "卖家已发货，快递单号 " + form.getShippingModuleCode().trim());
                return null;
            }
        });

        // ModifyOrderRequest: order (orderId, orderProducts[0] qualified/unqualified quantity and
        // agentRemark, agentToBuyerDeliveryCode, agentToSellerDeliveryCode)
        route(Backend.STORE + "order/status/agent_check", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_AGENT);
                requireStatus(spotOrder, "订单不在待验货状态", IxdaFenOrderStateFSM.DELIVERED_STATE);
                int qualified = checkResult(spotOrder, form);
                spotOrder.order.setAgentToBuyerDeliveryCode(form.getAgentToBuyerDeliveryCode());
                spotOrder.order.setAgentToSellerDeliveryCode(form.getAgentToSellerDeliveryCode());
                trackingPage(form.getAgentToBuyerDeliveryCode());
                trackingPage(form.getAgentToSellerDeliveryCode());
                spotOrder.order.setAgentChecked(true);
                if (qualified == 0) {
                    moveTo(spotOrder, IxdaFenOrderStateFSM.FAILED_DUE_GOODS_NOT_QUANLIFIED, "代理验货：全部不合格，货品退回卖家");
                    restoreStock(spotOrder, quantity(spotOrder));
                } else {
                    moveTo(spotOrder, IxdaFenOrderStateFSM.AGENT_CHECKED_DELIVERY_STATE, "代理验货完成，合格 " + qualified + "，等待买家确认收货");
                }
                return null;
            }
        });

        // the same, by the buyer of an order without an agent
        route(Backend.STORE + "order/status/buyer_check", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_BUYER);
                if (spotOrder.agentUserId != null) {
                    throw new Refusal(Refusal.FAILED, "此订单由代理验货");
                }
                requireStatus(spotOrder, "订单不在待验货状态", IxdaFenOrderStateFSM.DELIVERED_STATE, IxdaFenOrderStateFSM.CHECK_RESULT_REJECT_BY_SELLER_STATE);
                int qualified = checkResult(spotOrder, form);
                spotOrder.order.setAgentToSellerDeliveryCode(form.getAgentToSellerDeliveryCode());
                trackingPage(form.getAgentToSellerDeliveryCode());
                moveTo(spotOrder, IxdaFenOrderStateFSM.BUYER_CHECKED_STATE, "买家验货完成，合格 " + qualified + "，等待卖家确认");
                return null;
            }
        });

        route(Backend.STORE + "order/status/buyer_confirm_delivery", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                SpotOrder spotOrder = party(call, idText(call, "订单不存在"), ROLE_BUYER);
                requireStatus(spotOrder, "订单不在待确认状态", IxdaFenOrderStateFSM.AGENT_CHECKED_DELIVERY_STATE);
                succeed(spotOrder, "买家已确认收货，交易成功");
                return null;
            }
        });

        route(Backend.STORE + "order/status/seller_confirm_check_result", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                SpotOrder spotOrder = party(call, idText(call, "订单不存在"), ROLE_SELLER);
                requireStatus(spotOrder, "订单不在待确认状态", IxdaFenOrderStateFSM.BUYER_CHECKED_STATE);
                if (qualified(spotOrder) == 0) {
                    moveTo(spotOrder, IxdaFenOrderStateFSM.FAILED_DUE_GOODS_NOT_QUANLIFIED, "卖家确认验货结果：全部不合格，订单失败");
                    restoreStock(spotOrder, quantity(spotOrder));
                } else {
                    succeed(spotOrder, "卖家确认了验货结果，交易成功");
                }
                return null;
            }
        });

        // ModifyOrderRequest: order (orderId, sellerRejectReason)
        route(Backend.STORE + "order/status/seller_reject_check_result", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_SELLER);
                requireStatus(spotOrder, "订单不在待确认状态", IxdaFenOrderStateFSM.BUYER_CHECKED_STATE);
                spotOrder.order.setSellerRejectReason(form.getSellerRejectReason());
                moveTo(spotOrder, IxdaFenOrderStateFSM.CHECK_RESULT_REJECT_BY_SELLER_STATE, "卖家驳回了验货结果，等待买家再次验货");
                return null;
            }
        });

        route(Backend.STORE + "order/delete", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                SpotOrder spotOrder = party(call, idText(call, "订单不存在"), ROLE_BUYER, ROLE_SELLER, ROLE_AGENT);
                if (!isFinished(spotOrder)) {
                    throw new Refusal(Refusal.FAILED, "进行中的订单不能删除");
                }
                setDeleted(spotOrder, role(spotOrder, account.userId), true);
                return null;
            }
        });

        route(Backend.STORE + "order/recover", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                SpotOrder spotOrder = party(call, idText(call, "订单不存在"), ROLE_BUYER, ROLE_SELLER, ROLE_AGENT);
                setDeleted(spotOrder, role(spotOrder, account.userId), false);
                return null;
            }
        });
    }

    private static void setDeleted(SpotOrder spotOrder, int role, boolean deleted) {
        if (role == ROLE_BUYER) {
            spotOrder.buyerDel = deleted;
        } else if (role == ROLE_SELLER) {
            spotOrder.sellerDel = deleted;
        } else {
            spotOrder.agentDel = deleted;
        }
    }

    private static OrderProduct product(SpotOrder spotOrder) {
        return spotOrder.order.getOrderProducts().get(0);
    }

    private static int quantity(SpotOrder spotOrder) {
        Integer quantity = product(spotOrder).getProductQuantity();
        return quantity == null ? 0 : quantity;
    }

    private static int qualified(SpotOrder spotOrder) {
        Integer qualified = product(spotOrder).getQualifiedQuantity();
        return qualified == null ? 0 : qualified;
    }

    /** Stores an inspection result sent with the order's first product; the qualified count. */
    private int checkResult(SpotOrder spotOrder, Order form) throws Refusal {
        if (form.getOrderProducts() == null || form.getOrderProducts().isEmpty()) {
            throw new Refusal(Refusal.FAILED, "请填写验货结果");
        }
        OrderProduct result = form.getOrderProducts().get(0);
        int qualified = result.getQualifiedQuantity() == null ? -1 : result.getQualifiedQuantity();
        if (qualified < 0 || qualified > quantity(spotOrder)) {
            throw new Refusal(Refusal.FAILED, "合格数量不正确");
        }
        OrderProduct product = product(spotOrder);
        product.setQualifiedQuantity(qualified);
        product.setUnqualifiedQuantity(quantity(spotOrder) - qualified);
        product.setAgentRemark(result.getAgentRemark());
        return qualified;
    }

    /** The order succeeds; goods found unqualified go back to the listing. */
    private void succeed(SpotOrder spotOrder, String note) {
        moveTo(spotOrder, IxdaFenOrderStateFSM.SUCCESS_STATE, note);
        Integer unqualified = product(spotOrder).getUnqualifiedQuantity();
        if (unqualified != null && unqualified > 0) {
            restoreStock(spotOrder, unqualified);
        }
    }

    private void restoreStock(SpotOrder spotOrder, int count) {
        Listing listing = listings.get(spotOrder.listingId);
        if (listing != null) {
            ProductAvailability availability = listing.product.getProductAvailability();
            availability.setQuantity(availability.getQuantity() + count);
        }
    }

    private SpotOrder putOrder(long userId, PutOrderRequest request) throws Refusal {
        if (request.getItems() == null || request.getItems().isEmpty()) {
            throw new Refusal(Refusal.FAILED, "请选择现货");
        }
        OrderItem item = request.getItems().get(0);
        Listing listing = listing(item.getProductId() == null ? 0 : item.getProductId());
        Product product = listing.product;
        ProductAvailability availability = product.getProductAvailability();
        if (merchant(userId).buyerState != STATE_APPROVED) {
            throw new Refusal(Refusal.FAILED, "请先开通现货交易权限");
        }
        if (listing.ownerUserId == userId) {
            throw new Refusal(Refusal.FAILED, "不能对自己发布的现货下单");
        }
        if (listing.locked) {
            throw new Refusal(Refusal.FAILED, "此现货已被锁定");
        }
        if (availability.getDateAvailable().getTime() < System.currentTimeMillis()) {
            throw new Refusal(Refusal.FAILED, "此现货已过期");
        }
        int count = item.getCount();
        if (count <= 0) {
            throw new Refusal(Refusal.FAILED, "请正确输入数量");
        }
        if (count > availability.getQuantity()) {
            throw new Refusal(Refusal.FAILED, "数量超过了可成交数量");
        }
        if (!Boolean.TRUE.equals(availability.getSeparable()) && count != availability.getQuantity()) {
            throw new Refusal(Refusal.FAILED, "商家要求一起走，请填写商品最大数量");
        }
        if (Boolean.TRUE.equals(availability.getSeparable()) && availability.getMinQuantity() != null
                && availability.getMinQuantity() > 0 && count % availability.getMinQuantity() != 0) {
            throw new Refusal(Refusal.FAILED, "数量须是" + availability.getMinQuantity() + "的倍数");
        }
        boolean buying = Boolean.TRUE.equals(product.getSaleBuyFlag());
        long buyerId = buying ? userId : listing.ownerUserId;
        long sellerId = buying ? listing.ownerUserId : userId;
        UserDelivery buyerDelivery;
        Payment sellerPayment;
        if (buying) {
            if (request.getDeliveryId() == null) {
                throw new Refusal(Refusal.FAILED, "请选择收货地址");
            }
            buyerDelivery = ownDelivery(userId, request.getDeliveryId());
            sellerPayment = findPayment(listing.sellerPaymentId);
        } else {
            if (request.getSellerPaymentId() == null) {
                throw new Refusal(Refusal.FAILED, "请选择收款账户");
            }
            sellerPayment = ownPayment(userId, request.getSellerPaymentId());
            buyerDelivery = findDelivery(listing.buyerDeliveryId, null);
        }
        Long agentDeliveryId = request.getAgentAddressId() != null ? request.getAgentAddressId() : listing.agentDeliveryId;
        SpotMerchant agent = agentDeliveryId == null ? null : agentOf(agentDeliveryId);
        if (agentDeliveryId != null && agent == null) {
            throw new Refusal(Refusal.FAILED, "请选择代理商");
        }
        if (agent != null && (agent.userId == buyerId || agent.userId == sellerId)) {
            throw new Refusal(Refusal.FAILED, "代理商不能是交易一方");
        }

        availability.setQuantity(availability.getQuantity() - count);

        Order order = new Order();
        order.setOrderId(store.nextId());
        order.setOrderCode("SG" + order.getOrderId());
        order.setProductType(2L);
        order.setOrderType(availability.getTransactionType());
        order.setUserId(buyerId);
        order.setSellerUserId(sellerId);
        order.setMerchantId(sellerId);
        order.setDatePurchased(new Date());
        order.setDatePurchasedStr(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(order.getDatePurchased()));
        order.setOrderStatus(IxdaFenOrderStateFSM.NOT_PAIED_STATE.getStateCode());
        order.setCancelStatus(0);
        order.setArbitrationStatus(0);

        OrderProduct orderProduct = new OrderProduct();
        orderProduct.setOrderProductId(store.nextId());
        orderProduct.setBaikeMetaId(product.getBaikeMetaId());
        orderProduct.setProductName(product.getProductDesc().getName());
        orderProduct.setProductTitle(product.getProductDesc().getTitle());
        orderProduct.setProductPrice(availability.getProductPrice());
        orderProduct.setProductQuantity(count);
        orderProduct.setProductRemark(availability.getRemark());
        orderProduct.setPictures(product.getPictures());
        orderProduct.setFreeShipping(availability.getFreeShipping());
        orderProduct.setCategory(product.getCategory());
        orderProduct.setAttributeForDisp(product.getAttributeForDisp());
        List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
        orderProducts.add(orderProduct);
        order.setOrderProducts(orderProducts);

        BigDecimal goods = BigDecimal.valueOf(availability.getProductPrice()).multiply(BigDecimal.valueOf(count))
                .setScale(2, RoundingMode.HALF_UP);
        BigDecimal agentFee = BigDecimal.ZERO;
        if (agent != null) {
            agentFee = goods.multiply(BigDecimal.valueOf(agent.agencyExpensesRate)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            agentFee = agentFee.max(BigDecimal.valueOf(agent.minAgentFee)).min(BigDecimal.valueOf(agent.maxAgentFee))
                    .setScale(2, RoundingMode.HALF_UP);
        }
        order.setGoodsTotal(goods);
        order.setAgentFee(agentFee);
        order.setOrderTotal(goods.add(agentFee));
        order.setChargeFee(BigDecimal.ZERO);

        if (buyerDelivery != null) {
            order.setDeliveryFirstName(buyerDelivery.getDeliveryFirstName());
            order.setDeliveryTelephone(buyerDelivery.getDeliveryTelephone());
            order.setDeliveryState(buyerDelivery.getDeliveryState());
            order.setDeliveryCity(buyerDelivery.getDeliveryCity());
            order.setDeliveryDistrict(buyerDelivery.getDeliveryDistrict());
            order.setDeliveryStreetAddress(buyerDelivery.getDeliveryStreetAddress());
        }
        UserDelivery sellerDelivery = defaultDelivery(sellerId);
        if (sellerDelivery != null) {
            order.setBillingFirstName(sellerDelivery.getDeliveryFirstName());
            order.setBillingTelephone(sellerDelivery.getDeliveryTelephone());
            order.setBillingState(sellerDelivery.getDeliveryState());
            order.setBillingCity(sellerDelivery.getDeliveryCity());
            order.setBillingDistrict(sellerDelivery.getDeliveryDistrict());
            order.setBillingStreetAddress(sellerDelivery.getDeliveryStreetAddress());
        }
        if (sellerPayment != null) {
            order.setSellerPayment(sellerPayment);
            order.setSellerPaymentChannel(sellerPayment.getPaymentChannel());
            order.setSellerPaymentChannelName(sellerPayment.getChannelName());
            order.setSellerPaymentChannelAddress(sellerPayment.getChannelAddress());
            order.setSellerPaymentAccountName(sellerPayment.getAccountName());
            order.setSellerPaymentAccountCardNumber(sellerPayment.getCardNumber());
        }
        if (agent != null) {
            UserDelivery agentDelivery = findDelivery(agentDeliveryId, null);
            order.setAgentUserId(agent.userId);
            order.setAgentMerchantId(agent.userId);
            order.setAgentName(agent.merchantName);
            order.setAgentFirstName(agentDelivery.getDeliveryFirstName());
            order.setAgentTelephone(agentDelivery.getDeliveryTelephone());
            order.setAgentState(agentDelivery.getDeliveryState());
            order.setAgentCity(agentDelivery.getDeliveryCity());
            order.setAgentDistrict(agentDelivery.getDeliveryDistrict());
            order.setAgentStreetAddress(agentDelivery.getDeliveryStreetAddress());
        }

        SpotOrder spotOrder = new SpotOrder();
        spotOrder.order = order;
        spotOrder.buyerUserId = buyerId;
        spotOrder.sellerUserId = sellerId;
        spotOrder.agentUserId = agent == null ? null : agent.userId;
        spotOrder.listingId = product.getProductId();
        orders.put(order.getOrderId(), spotOrder);
        note(spotOrder, "下单成功，等待买家付款");
        return spotOrder;
    }

    // ------------------------------------------------------------------ cancel, refund, arbitration

    private void registerComplaints() {
        // ModifyOrderRequest: order (orderId, cancelRemark). A guaranteed order is cancelled at
        // once; a self-settled one waits for the seller's answer.
        route(Backend.STORE + "order/status/buyer_cancel_before_paid", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_BUYER);
                if (status(spotOrder) != IxdaFenOrderStateFSM.NOT_PAIED_STATE.getStateCode()
                        || cancelStatus(spotOrder) == CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "只有待付款的订单可以撤单");
                }
                if (blank(form.getCancelRemark())) {
                    throw new Refusal(Refusal.FAILED, "请填写撤单说明");
                }
                spotOrder.order.setCancelRemark(form.getCancelRemark());
                spotOrder.order.setSellerRejectReason(null);
                if (isGuaranteed(spotOrder)) {
                    cancelled(spotOrder, "买家撤单，订单已撤销");
                } else {
                    spotOrder.order.setCancelStatus(CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode());
                    note(spotOrder, "买家申请撤单，等待卖家处理");
                }
                return null;
            }
        });

        route(Backend.STORE + "order/status/seller_agree_cancel", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_SELLER);
                if (cancelStatus(spotOrder) != CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "没有待处理的撤单申请");
                }
                cancelled(spotOrder, "卖家同意撤单，订单已撤销");
                return null;
            }
        });

        // ModifyOrderRequest: order (orderId, sellerRejectReason)
        route(Backend.STORE + "order/status/seller_reject_cancel", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_SELLER);
                if (cancelStatus(spotOrder) != CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "没有待处理的撤单申请");
                }
                if (blank(form.getSellerRejectReason())) {
                    throw new Refusal(Refusal.FAILED, "请填写驳回理由");
                }
                spotOrder.order.setSellerRejectReason(form.getSellerRejectReason());
                spotOrder.order.setCancelStatus(CancelStateFSM.SELLER_REJECT_CANCEL_STATE.getStateCode());
                note(spotOrder, "卖家驳回了撤单申请");
                return null;
            }
        });

        route(Backend.STORE + "order/status/buyer_cancel_cancel", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_BUYER);
                int cancel = cancelStatus(spotOrder);
                if (cancel != CancelStateFSM.BUYER_APPLY_CANCEL_STATE.getStateCode()
                        && cancel != CancelStateFSM.SELLER_REJECT_CANCEL_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "没有可以取消的撤单申请");
                }
                spotOrder.order.setCancelStatus(0);
                note(spotOrder, "买家取消了撤单申请");
                return null;
            }
        });

        // ModifyOrderRequest: order (orderId, cancelRemark, refundTotal), for a paid order
        shared(Backend.STORE + "order/refund/buyer/apply", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_BUYER);
                int status = status(spotOrder);
                if (status < IxdaFenOrderStateFSM.PAIED_STATE.getStateCode() || isFinished(spotOrder)
                        || status == IxdaFenOrderStateFSM.BUYER_CHECKED_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "此订单不能申请退款");
                }
                int cancel = cancelStatus(spotOrder);
                if (cancel == CancelStateFSM.BUYER_APPLIED_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "退款申请正在处理中");
                }
                if (blank(form.getCancelRemark())) {
                    throw new Refusal(Refusal.FAILED, "请填写退款说明");
                }
                BigDecimal refund = form.getRefundTotal();
                if (refund == null || refund.signum() <= 0 || refund.compareTo(spotOrder.order.getOrderTotal()) > 0) {
                    throw new Refusal(Refusal.FAILED, "退款金额不正确");
                }
                spotOrder.order.setCancelRemark(form.getCancelRemark());
                spotOrder.order.setRefundTotal(refund);
                spotOrder.order.setSellerRejectReason(null);
                spotOrder.order.setCancelStatus(CancelStateFSM.BUYER_APPLIED_STATE.getStateCode());
                note(spotOrder, "买家申请退款 ￥" + money(refund));
                return null;
            }
        });

        shared(Backend.STORE + "order/refund/seller/agree", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                SpotOrder spotOrder = party(call, refundOrderId(call), ROLE_SELLER);
                if (cancelStatus(spotOrder) != CancelStateFSM.BUYER_APPLIED_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "没有待处理的退款申请");
                }
                spotOrder.order.setCancelStatus(CancelStateFSM.CANCEL_SUCCESS_STATE.getStateCode());
                spotOrder.order.setRefundProcessed(true);
                moveTo(spotOrder, IxdaFenOrderStateFSM.FAIL_DUE_TO_BUYER_CANCEL_STATE, "卖家同意退款，交易关闭");
                restoreStock(spotOrder, quantity(spotOrder));
                return null;
            }
        });

        // ModifyOrderRequest: order (orderId, sellerRejectReason)
        shared(Backend.STORE + "order/refund/seller/reject", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                SpotOrder spotOrder = party(call, refundOrderId(call), ROLE_SELLER);
                if (cancelStatus(spotOrder) != CancelStateFSM.BUYER_APPLIED_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "没有待处理的退款申请");
                }
                String reason = rejectReason(call);
                if (blank(reason)) {
                    throw new Refusal(Refusal.FAILED, "请填写驳回理由");
                }
                spotOrder.order.setSellerRejectReason(reason);
                spotOrder.order.setCancelStatus(CancelStateFSM.SELLER_REJECT_STATE.getStateCode());
                note(spotOrder, "卖家驳回了退款申请");
                return null;
            }
        });

        // ModifyOrderRequest: order (orderId): the buyer withdraws the refund request
        shared(Backend.STORE + "order/refund/buyer/cancel", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_BUYER);
                int cancel = cancelStatus(spotOrder);
                if (cancel != CancelStateFSM.BUYER_APPLIED_STATE.getStateCode() && cancel != CancelStateFSM.SELLER_REJECT_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "没有可以取消的退款申请");
                }
                spotOrder.order.setCancelStatus(0);
                note(spotOrder, "买家取消了退款申请");
                return null;
            }
        });

        // ModifyOrderRequest: order (orderId, arbitrationReason, arbitrationRemarkPictures)
        route(Backend.STORE + "order/arbitration/apply", new Handler() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                Order form = read(call, ModifyOrderRequest.class).getOrder();
                SpotOrder spotOrder = party(call, form.getOrderId(), ROLE_BUYER, ROLE_SELLER);
                int role = role(spotOrder, account.userId);
                if (arbitrationStatus(spotOrder) != 0) {
                    throw new Refusal(Refusal.FAILED, "此订单已申请过仲裁");
                }
                if (!actions(spotOrder, role).contains(OrderAction.BUYER_APPLY_ARBITRITION_ACTION)) {
                    throw new Refusal(Refusal.FAILED, "此订单不能申请仲裁");
                }
                if (blank(form.getArbitrationReason())) {
                    throw new Refusal(Refusal.FAILED, "请填写仲裁原因");
                }
                spotOrder.order.setArbitrationReason(form.getArbitrationReason().trim());
                spotOrder.order.setArbitrationRemarkPictures(form.getArbitrationRemarkPictures());
                spotOrder.order.setArbitrationApplier(role);
                spotOrder.order.setArbitrationStatus(role == ROLE_BUYER
                        ? ArbitrationStateFSM.BUYER_APPLIED_ARBITRATION_STATE.getStateCode()
                        : ArbitrationStateFSM.SELLER_APPLIED_ARBITRATION_STATE.getStateCode());
                note(spotOrder, (role == ROLE_BUYER ? "买家" : "卖家") + "申请了仲裁");
                return null;
            }
        });
    }

    private long refundOrderId(Call call) {
        long id = call.number("idText", 0);
        JsonObject order = call.object("order");
        if (id <= 0 && order != null && order.has("orderId")) {
            id = order.get("orderId").getAsLong();
        }
        return id;
    }

    private static String rejectReason(Call call) {
        JsonObject order = call.object("order");
        return order != null && order.has("sellerRejectReason") && !order.get("sellerRejectReason").isJsonNull()
                ? order.get("sellerRejectReason").getAsString() : null;
    }

    private void cancelled(SpotOrder spotOrder, String note) {
        spotOrder.order.setCancelStatus(CancelStateFSM.BUYER_CANCELED_STATE.getStateCode());
        moveTo(spotOrder, IxdaFenOrderStateFSM.FAILED_DUE_BUYER_CANCEL_STATE, note);
        restoreStock(spotOrder, quantity(spotOrder));
    }

    // ------------------------------------------------------------------ reviews

    private void registerReviews() {
        // ReviewRequest: idText = order id, stars, reviewComment
        shared(Backend.STORE + "order/review/post", new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return isSpotOrder(call);
            }

            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                SpotOrder spotOrder = party(call, idText(call, "订单不存在"), ROLE_BUYER, ROLE_SELLER);
                if (status(spotOrder) != IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode()) {
                    throw new Refusal(Refusal.FAILED, "交易成功后才能评价");
                }
                boolean buyer = role(spotOrder, account.userId) == ROLE_BUYER;
                if (buyer ? spotOrder.buyerReviewed : spotOrder.sellerReviewed) {
                    throw new Refusal(Refusal.FAILED, "已经评价过了");
                }
                float stars = (float) call.number("stars", 0);
                if (call.text("stars") != null) {
                    stars = Float.parseFloat(call.text("stars"));
                }
                if (stars <= 0 || stars > 5) {
                    throw new Refusal(Refusal.FAILED, "请选择评分");
                }
                Review review = new Review();
                review.orderId = spotOrder.order.getOrderId();
                review.fromUserId = account.userId;
                review.toUserId = buyer ? spotOrder.sellerUserId : spotOrder.buyerUserId;
                review.toSeller = buyer;
                review.stars = stars;
                review.comment = call.text("reviewComment");
                review.time = System.currentTimeMillis();
                reviews.add(review);
                if (buyer) {
                    spotOrder.buyerReviewed = true;
                } else {
                    spotOrder.sellerReviewed = true;
                }
                return null;
            }
        });
        reviewList("order/review/tobuyer/pull", false);
        reviewList("order/review/toseller/pull", true);
        reviewSummary("order/review/buyer/summary", false);
        reviewSummary("order/review/seller/summary", true);
    }

    private void reviewList(String path, final boolean toSeller) {
        // TypeIDPagingRequest: type 2, idText = the reviewed user
        shared(Backend.STORE + path, new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("type", 1) == 2;
            }

            @Override
            public Object answer(Call call) {
                long userId = call.number("idText", 0);
                List<Object> list = new ArrayList<Object>();
                for (int i = reviews.size() - 1; i >= 0; i--) {
                    Review review = reviews.get(i);
                    if (review.toUserId != userId || review.toSeller != toSeller) {
                        continue;
                    }
                    SpotOrder spotOrder = orders.get(review.orderId);
                    ProductDescription description = new ProductDescription();
                    description.setName(product(spotOrder).getProductName());
                    description.setTitle(product(spotOrder).getProductTitle());
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(review.time));
                    if (toSeller) {
                        ProductReview item = new ProductReview();
                        item.setUser(user(review.fromUserId));
                        item.setProductDescription(description);
                        item.setReviewsRating(review.stars);
                        item.setReviewDescription(review.comment);
                        item.setReviewDateStr(date);
                        list.add(item);
                    } else {
                        UserReview item = new UserReview();
                        item.setUser(user(review.fromUserId));
                        item.setProductDescription(description);
                        item.setReviewsRating(review.stars);
                        item.setReviewDescription(review.comment);
                        item.setReviewDateStr(date);
                        list.add(item);
                    }
                }
                List<JsonElement> items = new ArrayList<JsonElement>();
                for (Object item : list) {
                    items.add(json(item));
                }
                return page(items, call.integer("page", 0), 20);
            }
        });
    }

    private void reviewSummary(String path, final boolean toSeller) {
        shared(Backend.STORE + path, new SharedHandler() {
            @Override
            public boolean isSpot(Call call) {
                return call.integer("type", 1) == 2;
            }

            @Override
            public Object answer(Call call) {
                long userId = call.number("idText", 0);
                int[] counts = new int[6];
                int total = 0;
                float sum = 0;
                for (Review review : reviews) {
                    if (review.toUserId == userId && review.toSeller == toSeller) {
                        counts[Math.max(1, Math.min(5, Math.round(review.stars)))]++;
                        total++;
                        sum += review.stars;
                    }
                }
                RatingSummary summary = new RatingSummary();
                summary.setReviewCount(total);
                summary.setReviewsRating(total == 0 ? 0f : sum / total);
                summary.setFiveStarCount(counts[5]);
                summary.setFourStarCount(counts[4]);
                summary.setThreeStarCount(counts[3]);
                summary.setTwoStarCount(counts[2]);
                summary.setOneStarCount(counts[1]);
                return json(summary);
            }
        });
    }

    // ------------------------------------------------------------------ web pages

    /**
     * The parcel tracking page (ApiUrls.DELIVERY_PAGES_URL, "delivery/pages/NUMBER") of a tracking
     * number, served once an order carries that number: where the parcel goes and the order's
     * steps so far.
     */
    private void trackingPage(final String code) {
        if (blank(code)) {
            return;
        }
        backend.raw(Backend.STORE + "delivery/pages/" + code.trim(), new Backend.RawRoute() {
            @Override
            public Backend.Reply answer(String path, Map<String, String> headers, byte[] body) throws IOException {
                return trackingReply(code.trim());
            }
        });
    }

    synchronized Backend.Reply trackingReply(String code) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>快递查询</title></head><body>");
        html.append("<h3>快递单号 ").append(escape(code)).append("</h3>");
        boolean found = false;
        for (SpotOrder spotOrder : orders.values()) {
            Order order = spotOrder.order;
            String what = code.equals(order.getShippingModuleCode())
                    ? (spotOrder.agentUserId != null ? "卖家发往代理 " + order.getAgentName() : "卖家发往买家")
                    : code.equals(order.getAgentToBuyerDeliveryCode()) ? "代理发往买家"
                    : code.equals(order.getAgentToSellerDeliveryCode()) ? "退回卖家" : null;
            if (what == null || code.length() == 0) {
                continue;
            }
            found = true;
            html.append("<p>订单 ").append(order.getOrderId()).append("：").append(escape(product(spotOrder).getProductName()))
                    .append("，").append(what).append("</p><ul>");
            for (OrderStatusHistory entry : spotOrder.history) {
                html.append("<li>").append(entry.getCreateDateStr()).append(" ").append(escape(entry.getComments())).append("</li>");
            }
            html.append("</ul>");
        }
        if (!found) {
            html.append("<p>暂无此单号的物流信息</p>");
        }
        html.append("</body></html>");
        return new Backend.Reply(200, "text/html; charset=UTF-8", html.toString().getBytes("UTF-8"));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ the platform's operators

    /** Approves both spot permissions of a user (what the platform's reviewers would do). */
    public synchronized void grantPermissions(long userId) {
        SpotMerchant merchant = merchant(userId);
        merchant.buyerState = STATE_APPROVED;
        merchant.sellerState = STATE_APPROVED;
        if (merchant.merchantName == null) {
            merchant.merchantName = userName(userId);
        }
    }

    /**
     * The platform's arbitration: closes the case with a result text; the buyer winning fails the
     * order (the money goes back to the buyer), otherwise the order succeeds.
     */
    public synchronized void decideArbitration(long orderId, boolean buyerWins, String result) throws Refusal {
        SpotOrder spotOrder = spotOrder(orderId);
        if (arbitrationStatus(spotOrder) != 1 && arbitrationStatus(spotOrder) != 2) {
            throw new Refusal(Refusal.FAILED, "此订单没有在仲裁中");
        }
        spotOrder.order.setArbitrationStatus(3);
        spotOrder.order.setArbitrationResult(result);
        if (buyerWins) {
            spotOrder.order.setCancelStatus(CancelStateFSM.CANCEL_SUCCESS_STATE.getStateCode());
            moveTo(spotOrder, IxdaFenOrderStateFSM.FAIL_DUE_TO_BUYER_CANCEL_STATE, "仲裁结果：支持买家，交易关闭");
            restoreStock(spotOrder, quantity(spotOrder));
        } else {
            spotOrder.order.setCancelStatus(0);
            succeed(spotOrder, "仲裁结果：支持卖家，交易成功");
        }
    }

    /** The platform closes an order left unpaid past its time (the system's cancel). */
    public synchronized void closeUnpaid(long orderId) throws Refusal {
        SpotOrder spotOrder = spotOrder(orderId);
        requireStatus(spotOrder, "订单不在待付款状态", IxdaFenOrderStateFSM.NOT_PAIED_STATE);
        moveTo(spotOrder, IxdaFenOrderStateFSM.FAIL_DUE_TO_SYSTEM_CANCEL_STATE, "超时未付款，系统关闭订单");
        restoreStock(spotOrder, quantity(spotOrder));
    }

    /** The platform pays a seller the guaranteed orders that succeeded; how many were cleared. */
    public synchronized int clearOrders(long sellerUserId) {
        int count = 0;
        for (SpotOrder spotOrder : orders.values()) {
            if (spotOrder.sellerUserId == sellerUserId && !spotOrder.cleared && isGuaranteed(spotOrder)
                    && status(spotOrder) == IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode()) {
                spotOrder.cleared = true;
                count++;
            }
        }
        return count;
    }

    /** The state of an order (for tests): its status, cancel status and arbitration status. */
    public synchronized int[] orderState(long orderId) throws Refusal {
        SpotOrder spotOrder = spotOrder(orderId);
        return new int[]{status(spotOrder), cancelStatus(spotOrder), arbitrationStatus(spotOrder)};
    }

    /** Whether the user has moved the order to the recycle bin (for tests). */
    public synchronized boolean deletedBy(long orderId, long userId) throws Refusal {
        SpotOrder spotOrder = spotOrder(orderId);
        return deletedFor(spotOrder, role(spotOrder, userId));
    }

    /** The ids of the orders, oldest first (for tests). */
    public synchronized List<Long> orderIds() {
        return new ArrayList<Long>(orders.keySet());
    }

    /** A listing's remaining quantity, or -1 when it is gone (for tests). */
    public synchronized int listingQuantity(long productId) {
        Listing listing = listings.get(productId);
        return listing == null || listing.removed ? -1 : listing.product.getProductAvailability().getQuantity();
    }

    /** A listing's price, where it is pinned (0 not) and whether it is locked, 1 or 0 (for tests). */
    public synchronized double[] listingState(long productId) throws Refusal {
        Listing listing = listing(productId);
        return new double[]{listing.product.getProductAvailability().getProductPrice(), listing.topType, listing.locked ? 1 : 0};
    }

    /** A listing's pictures, as published (for tests). */
    public synchronized String listingPictures(long productId) throws Refusal {
        return listing(productId).product.getPictures();
    }

    /** The ids of the listings a user published, oldest first (for tests). */
    public synchronized List<Long> listingIds(long ownerUserId) {
        List<Long> ids = new ArrayList<Long>();
        for (Listing listing : listings.values()) {
            if (listing.ownerUserId == ownerUserId && !listing.removed) {
                ids.add(listing.product.getProductId());
            }
        }
        return ids;
    }

    /** A user's addresses and payout accounts (for tests). */
    public synchronized List<UserDelivery> addressesOf(long userId) {
        return new ArrayList<UserDelivery>(deliveriesOf(userId));
    }

    public synchronized List<Payment> payoutAccountsOf(long userId) {
        return new ArrayList<Payment>(paymentsOf(userId));
    }

    /**
     * Publishes a guaranteed listing of a meta for a user, as the publish screen would (for tests
     * that start from a listing), to be bought by any quantity: a "出售" one is paid to the user's
     * default payout account, a "求购" one delivered to the default address (each made here when
     * the user has none); the option value, when given, is the listing's value of that option of
     * the category; the agent, when given, inspects the goods. Gives the listing's id.
     */
    /** A user's default address, made (in 广州市) when the user has none (for tests). */
    public synchronized UserDelivery ensureAddress(long userId) {
        if (defaultDelivery(userId) == null) {
            Store.Account account = store.account(userId);
            UserDelivery delivery = new UserDelivery();
            delivery.setDeliveryFirstName(account.userName);
            delivery.setDeliveryTelephone(account.phone);
            delivery.setDeliveryState("广东省");
            delivery.setDeliveryCity("广州市");
            delivery.setDeliveryDistrict("天河区");
            delivery.setDeliveryStreetAddress("天河路" + userId + "号");
            addDelivery(userId, delivery);
        }
        return defaultDelivery(userId);
    }

    public synchronized long publishListing(long userId, long metaId, boolean sell, double price, int quantity,
            Long optionValueId, Long agentUserId) throws Refusal {
        Store.Account account = store.account(userId);
        HostProductPricesRequest request = new HostProductPricesRequest();
        request.setSaleBuyFlag(sell);
        if (sell) {
            Payment payment = defaultPayment(userId);
            if (payment == null) {
                payment = new Payment();
                payment.setPaymentChannel(CHANNEL_BANK);
                payment.setChannelName("招商银行");
                payment.setChannelAddress("上海分行");
                payment.setAccountName(account.userName);
                payment.setCardNumber("62258800" + userId);
                payment.setPaymentId(store.nextId());
                payment.setDefaultPayment(true);
                paymentsOf(userId).add(payment);
            }
            request.setSellerPaymentId(payment.getPaymentId());
        }
        request.setBuyDeliveryId(ensureAddress(userId).getDeliveryId());
        ProductAvailability form = new ProductAvailability();
        form.setProductMetaId(metaId);
        form.setProductPrice(price);
        form.setQuantity(quantity);
        form.setSeparable(true);
        form.setMinQuantity(1);
        form.setDateAvailable(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        if (agentUserId != null) {
            form.setUseAgent(true);
            request.setAgentDeliveryId(defaultDelivery(agentUserId).getDeliveryId());
        }
        List<ProductAvailability> forms = new ArrayList<ProductAvailability>();
        forms.add(form);
        request.setAvailabilities(forms);
        if (optionValueId != null) {
            GoodsCategory category = topCategory(metas.get(metaId).getCateLevel1());
            for (GoodsOptionItem option : category.getCateOptions()) {
                for (GoodsOptionItem value : option.getSubOptions()) {
                    if (optionValueId.equals(value.getItemId())) {
                        GoodsOptionItem chosen = copy(option, GoodsOptionItem.class);
                        List<GoodsOptionItem> values = new ArrayList<GoodsOptionItem>();
                        values.add(value);
                        chosen.setSubOptions(values);
                        List<GoodsOptionItem> options = new ArrayList<GoodsOptionItem>();
                        options.add(chosen);
                        request.setOptions(options);
                    }
                }
            }
        }
        publish(account, request);
        List<Long> ids = listingIds(userId);
        return ids.get(ids.size() - 1);
    }

    /**
     * A buyer's order of a "出售" listing, as the ordering dialog places it (to the buyer's default
     * address, with the agent when given), and when asked paid by a bank transfer whose proof the
     * platform accepted (for tests that start from an order). Gives the order's id.
     */
    public synchronized long placeOrder(long buyerUserId, long listingId, int count, Long agentUserId, boolean paid)
            throws Refusal {
        OrderItem item = new OrderItem();
        item.setProductId(listingId);
        item.setCount(count);
        List<OrderItem> items = new ArrayList<OrderItem>();
        items.add(item);
        PutOrderRequest request = new PutOrderRequest();
        request.setItems(items);
        request.setDeliveryId(ensureAddress(buyerUserId).getDeliveryId());
        if (agentUserId != null) {
            request.setAgentAddressId(defaultDelivery(agentUserId).getDeliveryId());
        }
        SpotOrder spotOrder = putOrder(buyerUserId, request);
        if (paid) {
            spotOrder.order.setPaymentProofPictures(backend.baseUrl() + "/img/transfer.png");
            spotOrder.order.setPaymentModuleCode("bank");
            spotOrder.order.setPaymentType(3);
            note(spotOrder, "买家上传了付款凭证");
            moveTo(spotOrder, IxdaFenOrderStateFSM.PAIED_STATE, "付款已确认，等待卖家发货");
        }
        return spotOrder.order.getOrderId();
    }

    /** A user's spot buyer and seller states (for tests). */
    public synchronized byte[] permissions(long userId) {
        SpotMerchant merchant = merchant(userId);
        return new byte[]{merchant.buyerState, merchant.sellerState};
    }
}
