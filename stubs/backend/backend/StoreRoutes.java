/*
 * Stand-in for the app's store server (store-frontend) as the custody market ("priradex",
 * StoreApi2) uses it: the custody routes of the backend stand-in. Not the real server: the data
 * lives in memory, the custody notices and their products come from store-data.json.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The custody market: custody notices and their host-stock products (reference data), the
 * merchants with their review states, the offers users publish, the orders placed on them with
 * their state machine, refunds, reviews, clearing statements and margins. Everything answered is
 * computed from the request and what is stored here.
 * <p>
 * States (Merchant.hostStockState, hostStockMarginsState, buyerState): 0 none, 2 in review,
 * 5 approved, 6 rejected. Applications wait in review until {@link #approveMerchant},
 * {@link #approveBuyer} or {@link #approveMargin} is called (the stand-in's operator; tests reach
 * it with {@link #of}).
 * <p>
 * Orders: 1 to pay (the buyer fills in the custodian and the payment proof), 2 the seller checks
 * the payment, 3 to host (the seller uploads the custody result with its proof), 4 the buyer
 * confirms, 5 done; 6 refunded. A refund (cancelStatus 1000) can be applied for in states 1, 3
 * and 4; the seller agrees (4000, state 6) or rejects it with a reason (3000), the buyer may
 * withdraw it (2000); the order then goes on where it was.
 */
public class StoreRoutes {
    private static final String FILE = "store-data.json";
    private static final int PAGE_SIZE = 20;
    private static final long DAY = 24L * 3600 * 1000;
    /** Per cent of the delivered amount the platform keeps from the seller. */
    private static final float CHARGE_RATE = 0.5f;

    static final byte NONE = 0;
    static final byte REVIEWING = 2;
    static final byte APPROVED = 5;

    static final int TO_PAY = 1;
    static final int TO_CHECK_PAYMENT = 2;
    static final int TO_HOST = 3;
    static final int TO_CONFIRM = 4;
    static final int SUCCESS = 5;
    static final int REFUNDED = 6;

    static final int REFUND_APPLIED = 1000;
    static final int REFUND_WITHDRAWN = 2000;
    static final int REFUND_REJECTED = 3000;
    static final int REFUND_AGREED = 4000;

    private static final Map<Backend, StoreRoutes> INSTANCES = new WeakHashMap<Backend, StoreRoutes>();

    /** The custody market of a running stand-in. */
    public static StoreRoutes of(Backend backend) {
        synchronized (INSTANCES) {
            return INSTANCES.get(backend);
        }
    }

    /** One host-stock product of a custody notice. */
    static class Meta {
        long id;
        long noticeId;
        int exchangeId;
        int marketId;
        String code;
        String name;
        String marketName;
        int stage;
        JsonObject json;
    }

    /** One custody notice of an exchange. */
    static class Notice {
        long id;
        int exchangeId;
        String marketName;
        boolean allowAlert;
        final List<Meta> metas = new ArrayList<Meta>();
    }

    /** What a user applied for and was granted. */
    static class MerchantRec {
        long userId;
        long merchantId;
        String name;
        String mobile;
        String idCard;
        String idCardFront;
        JsonArray payments = new JsonArray();
        byte hostStockState = NONE;
        byte marginsState = NONE;
        byte buyerState = NONE;
        BigDecimal marginsAmount;
        String marginProof;
    }

    /** An offer: to sell (saleBuyFlag true) or to buy a host-stock product. */
    static class Offer {
        long productId;
        long ownerId;
        Meta meta;
        boolean sale;
        double price;
        int quantity;
        int quantityTotal;
        int minQuantity;
        int transactionType;
        String remark;
        long dateAvailable;
        long created;
        boolean sticky;
        boolean removed;
    }

    /** An order placed on an offer. */
    static class Deal {
        long orderId;
        long orderProductId;
        Offer offer;
        long buyerId;
        long sellerId;
        int quantity;
        double price;
        int status;
        long created;
        long finished;
        String buyerRemark;
        String buyerRemarkPictures;
        String sellerRemark;
        String sellerRemarkPictures;
        Integer deliveryQuantity;
        Integer cancelStatus;
        String cancelReason;
        String cancelReasonDesc;
        String cancelRemark;
        String rejectReason;
        long refundApplier;
        boolean buyerReviewed;
        boolean sellerReviewed;
        final List<JsonObject> history = new ArrayList<JsonObject>();
    }

    /** A rating one party of an order gave the other. */
    static class Review {
        long orderId;
        long fromId;
        long toId;
        boolean ofSeller;
        float stars;
        String comment;
        long time;
        String productName;
        String productTitle;
    }

    private final Store store;
    private final List<Notice> notices = new ArrayList<Notice>();
    private final Map<Long, Meta> metas = new LinkedHashMap<Long, Meta>();
    private final Map<Long, MerchantRec> merchants = new LinkedHashMap<Long, MerchantRec>();
    private final Map<Long, Offer> offers = new LinkedHashMap<Long, Offer>();
    private final Map<Long, Deal> deals = new LinkedHashMap<Long, Deal>();
    private final List<Review> reviews = new ArrayList<Review>();
    private final Set<String> alerts = new HashSet<String>();
    private final Map<String, List<String[]>> dictionaries = new LinkedHashMap<String, List<String[]>>();
    private final long startedAt = System.currentTimeMillis();

    StoreRoutes(Backend backend) {
        this.store = backend.store();
        load();
        List<String[]> reasons = new ArrayList<String[]>();
        reasons.add(new String[]{"1", "卖家未按约定完成包托"});
        reasons.add(new String[]{"2", "协商一致退款"});
        reasons.add(new String[]{"3", "其他原因"});
        dictionaries.put("trade_refund_reason", reasons);
        synchronized (INSTANCES) {
            INSTANCES.put(backend, this);
        }

        // ----- exchanges, notices, host-stock products

        backend.json(Backend.FRONTEND + "exchange/pull/baotuo_enabled", new Route() {
            @Override
            public Object answer(Call call) {
                JsonArray list = new JsonArray();
                for (JsonObject exchange : store.market.exchanges()) {
                    if (exchange.has("baotuoEnabled") && exchange.get("baotuoEnabled").getAsBoolean()) {
                        list.add(exchange.deepCopy());
                    }
                }
                return list;
            }
        });

        // IDsRequest: ids = the exchanges chosen (all when not sent)
        backend.json(Backend.STORE + "host_stock_products/pull/all", new Route() {
            @Override
            public Object answer(Call call) {
                return marketProducts(call, exchanges(call, "ids"), null);
            }
        });

        // TypeIDsRequest: ids = exchanges, searchKey = part of a name, a code or an exchange name
        backend.json(Backend.STORE + "host_stock_products/pull", new Route() {
            @Override
            public Object answer(Call call) {
                return marketProducts(call, exchanges(call, "ids"), call.text("searchKey"));
            }
        });

        // TypeIDRequest: idText = the notice whose alert is switched
        backend.json(Backend.STORE + "host_stock_products/alert/open", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                return switchAlert(call, true);
            }
        });
        backend.json(Backend.STORE + "host_stock_products/alert/close", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                return switchAlert(call, false);
            }
        });

        // IDPagingRequest: idText = notice
        backend.json(Backend.STORE + "host_stock_products/pull/by_notice", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    for (Notice notice : notices) {
                        if (String.valueOf(notice.id).equals(call.text("idText"))) {
                            for (Meta meta : notice.metas) {
                                list.add(meta.json.deepCopy());
                            }
                        }
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // PullProductRequest: type = 0 listed, not opened / 1 opened / 2 not listed, exchanges
        backend.json(Backend.STORE + "host_stock_products/pull/history", new Route() {
            @Override
            public Object answer(Call call) {
                Set<Integer> chosen = exchanges(call, "exchanges");
                int stage = call.integer("type", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    for (Meta meta : metas.values()) {
                        if (meta.stage == stage && (chosen == null || chosen.contains(meta.exchangeId))
                                && (!call.has("idText") || String.valueOf(meta.id).equals(call.text("idText")))) {
                            list.add(meta.json.deepCopy());
                        }
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // ----- merchants and permissions

        // IDRequest: idText = user; no data when the user never applied
        backend.json(Backend.STORE + "merchant/pull/by_user_id", new Route() {
            @Override
            public Object answer(Call call) {
                synchronized (StoreRoutes.this) {
                    MerchantRec rec = merchants.get(call.number("idText", 0));
                    return rec == null ? null : merchantJson(rec);
                }
            }
        });

        // TypeIDRequest: type = the service applied for
        backend.json(Backend.STORE + "merchant/pull/application_desc", new Route() {
            @Override
            public Object answer(Call call) {
                return "申请出售方权限需实名认证：填写手机号并验证，上传身份证正面照片，"
                        + "并至少填写一个收款账户（支付宝或银行卡）。提交后由平台审核，审核通过即可发布出售报价。";
            }
        });

        // MerchantIdentificationRequest: vCode, merchant {merchantMobile, merchantIdCard,
        // merchantName}, identification {idCard, idCardFront}, payments
        backend.json(Backend.STORE + "merchant/apply", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonObject merchant = call.object("merchant");
                JsonObject identification = call.object("identification");
                String mobile = merchant == null ? null : text(merchant, "merchantMobile");
                if (mobile == null) {
                    throw new Refusal(Refusal.FAILED, "请填写手机号");
                }
                if (!store.checkSmsCode(mobile, call.text("vCode"))) {
                    throw new Refusal(Refusal.FAILED, "验证码错误");
                }
                String idCard = identification == null ? null : text(identification, "idCard");
                String front = identification == null ? null : text(identification, "idCardFront");
                if (idCard == null || front == null) {
                    throw new Refusal(Refusal.FAILED, "请填写身份证号并上传身份证照片");
                }
                if (call.array("payments").size() == 0) {
                    throw new Refusal(Refusal.FAILED, "请至少填写一个收款账户");
                }
                store.useSmsCode(mobile);
                synchronized (StoreRoutes.this) {
                    MerchantRec rec = merchant(account.userId);
                    if (rec.hostStockState == APPROVED) {
                        throw new Refusal(Refusal.FAILED, "你已拥有出售方权限");
                    }
                    rec.mobile = mobile;
                    rec.idCard = idCard;
                    rec.idCardFront = front;
                    rec.name = text(merchant, "merchantName") != null ? text(merchant, "merchantName") : account.userName;
                    rec.payments = call.array("payments").deepCopy();
                    rec.hostStockState = REVIEWING;
                }
                return null;
            }
        });

        // VCodeCheckRequest: idText = phone, vCode
        backend.json(Backend.STORE + "buyer/apply", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                String phone = call.required("idText", "请填写手机号");
                if (!store.checkSmsCode(phone, call.text("vCode"))) {
                    throw new Refusal(Refusal.FAILED, "验证码错误");
                }
                store.useSmsCode(phone);
                synchronized (StoreRoutes.this) {
                    MerchantRec rec = merchant(account.userId);
                    if (rec.mobile == null) {
                        rec.mobile = phone;
                    }
                    if (rec.buyerState != APPROVED) {
                        rec.buyerState = REVIEWING;
                    }
                }
                return null;
            }
        });

        // TypeIDRequest: idText = the transfer screenshot's URL, type = 1
        backend.json(Backend.STORE + "margins/apply", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                String proof = call.required("idText", "请上传转账截图");
                synchronized (StoreRoutes.this) {
                    MerchantRec rec = merchants.get(account.userId);
                    if (rec == null || rec.hostStockState != APPROVED) {
                        throw new Refusal(Refusal.FAILED, "请先开通出售方权限");
                    }
                    rec.marginProof = proof;
                    rec.marginsState = REVIEWING;
                }
                return null;
            }
        });

        // TypeIDRequest: type = 1 custody
        backend.json(Backend.STORE + "recommend/merchant/pull_by_type", new Route() {
            @Override
            public Object answer(Call call) {
                JsonArray list = new JsonArray();
                synchronized (StoreRoutes.this) {
                    int position = 0;
                    for (MerchantRec rec : merchants.values()) {
                        if (rec.hostStockState != APPROVED) {
                            continue;
                        }
                        JsonObject rm = new JsonObject();
                        rm.addProperty("recMerchantId", rec.merchantId);
                        rm.addProperty("merchantId", rec.merchantId);
                        rm.addProperty("userId", rec.userId);
                        rm.addProperty("position", ++position);
                        rm.addProperty("recType", call.integer("type", 1));
                        rm.addProperty("recStatus", 1);
                        Offer latest = null;
                        for (Offer offer : offers.values()) {
                            if (offer.ownerId == rec.userId && !offer.removed && offer.sale
                                    && (latest == null || offer.created >= latest.created)) {
                                latest = offer;
                            }
                        }
                        if (latest != null) {
                            rm.addProperty("recProductId", latest.productId);
                            rm.addProperty("recProductName", latest.meta.name);
                            rm.addProperty("recProductTitle", latest.meta.marketName);
                            rm.addProperty("recProductPrice", latest.price);
                        }
                        rm.addProperty("promotionFlag", rec.marginsState == APPROVED);
                        rm.add("userObj", user(rec.userId));
                        list.add(rm);
                    }
                }
                return list;
            }
        });

        // ----- offers

        // HostProductPricesRequest: saleBuyFlag, availabilities [{productMetaId, productPrice,
        // quantity, minQuantity, transactionType, remark, dateAvailable}]
        backend.json(Backend.STORE + "host_stock_products/publish", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                boolean sale = call.flag("saleBuyFlag");
                JsonArray list = call.array("availabilities");
                if (list.size() == 0) {
                    throw new Refusal(Refusal.FAILED, "请选择藏品");
                }
                synchronized (StoreRoutes.this) {
                    checkRole(account.userId, sale);
                    List<Offer> made = new ArrayList<Offer>();
                    for (JsonElement element : list) {
                        JsonObject avail = element.getAsJsonObject();
                        Meta meta = metas.get(number(avail, "productMetaId"));
                        if (meta == null) {
                            throw new Refusal(Refusal.FAILED, "藏品不存在");
                        }
                        Offer offer = new Offer();
                        offer.productId = store.nextId();
                        offer.ownerId = account.userId;
                        offer.meta = meta;
                        offer.sale = sale;
                        offer.created = System.currentTimeMillis();
                        offer.dateAvailable = meta.json.get("defaultAvaiDate").getAsLong();
                        fill(offer, avail, meta.name);
                        offer.quantityTotal = offer.quantity;
                        made.add(offer);
                    }
                    for (Offer offer : made) {
                        offers.put(offer.productId, offer);
                    }
                }
                return null;
            }
        });

        // HostProductPricesRequest: availabilities [{productId, ...}]
        backend.json(Backend.STORE + "product/edit", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonArray list = call.array("availabilities");
                if (list.size() == 0) {
                    throw new Refusal(Refusal.FAILED, "没有修改的报价");
                }
                synchronized (StoreRoutes.this) {
                    for (JsonElement element : list) {
                        JsonObject avail = element.getAsJsonObject();
                        Offer offer = ownOffer(account, number(avail, "productId"));
                        int sold = offer.quantityTotal - offer.quantity;
                        fill(offer, avail, offer.meta.name);
                        offer.quantityTotal = offer.quantity + sold;
                    }
                }
                return null;
            }
        });

        // IDRequest: idText = product
        backend.json(Backend.STORE + "product/remove", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    ownOffer(account, call.number("idText", 0)).removed = true;
                }
                return null;
            }
        });

        // PullProductRequest: saleBuyFlag, exchanges, type = 1 custody
        backend.json(Backend.STORE + "product/pull", new Route() {
            @Override
            public Object answer(Call call) {
                Set<Integer> chosen = exchanges(call, "exchanges");
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    for (Offer offer : sorted(null)) {
                        if ((!call.has("saleBuyFlag") || offer.sale == call.flag("saleBuyFlag"))
                                && (chosen == null || chosen.contains(offer.meta.exchangeId))) {
                            list.add(productJson(offer));
                        }
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // PullProductRequest: idText = host-stock product, saleBuyFlag, sorts [{fieldName,
        // descOrder}] ("buyer_review_avg": by the merchant's rating)
        backend.json(Backend.STORE + "product/pull/by_meta", new Route() {
            @Override
            public Object answer(Call call) {
                long metaId = call.number("idText", 0);
                List<Offer> found = new ArrayList<Offer>();
                synchronized (StoreRoutes.this) {
                    for (Offer offer : sorted(null)) {
                        if (offer.meta.id == metaId
                                && (!call.has("saleBuyFlag") || offer.sale == call.flag("saleBuyFlag"))) {
                            found.add(offer);
                        }
                    }
                    JsonArray sorts = call.array("sorts");
                    if (sorts.size() > 0) {
                        JsonObject sort = sorts.get(0).getAsJsonObject();
                        final boolean desc = sort.has("descOrder") && sort.get("descOrder").getAsBoolean();
                        Collections.sort(found, new Comparator<Offer>() {
                            @Override
                            public int compare(Offer a, Offer b) {
                                int c = Float.compare(rating(a.ownerId, false), rating(b.ownerId, false));
                                return desc ? -c : c;
                            }
                        });
                    }
                    List<JsonObject> list = new ArrayList<JsonObject>();
                    for (Offer offer : found) {
                        list.add(productJson(offer));
                    }
                    return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
                }
            }
        });

        // PullProductRequest: idText = the merchant's user, saleBuyFlag
        backend.json(Backend.STORE + "product/pull/by_merchant", new Route() {
            @Override
            public Object answer(Call call) {
                long owner = call.number("idText", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    for (Offer offer : sorted(owner)) {
                        if (!call.has("saleBuyFlag") || offer.sale == call.flag("saleBuyFlag")) {
                            list.add(productJson(offer));
                        }
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // IDRequest: idText = product; no data once it was removed
        backend.json(Backend.STORE + "product/pull/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                synchronized (StoreRoutes.this) {
                    Offer offer = offers.get(call.number("idText", 0));
                    if (offer == null) {
                        throw new Refusal(Refusal.GONE, "报价不存在");
                    }
                    return offer.removed ? null : productJson(offer);
                }
            }
        });

        // ----- orders

        // PutOrderRequest: items [{productId, count}]
        backend.json(Backend.STORE + "order/put", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonArray items = call.array("items");
                if (items.size() == 0) {
                    throw new Refusal(Refusal.FAILED, "请选择下单的报价");
                }
                JsonObject item = items.get(0).getAsJsonObject();
                int count = (int) number(item, "count");
                synchronized (StoreRoutes.this) {
                    Offer offer = offers.get(number(item, "productId"));
                    if (offer == null || offer.removed) {
                        throw new Refusal(Refusal.FAILED, "报价已被删除");
                    }
                    if (offer.ownerId == account.userId) {
                        throw new Refusal(Refusal.FAILED, "不能对自己的报价下单");
                    }
                    if (offer.dateAvailable < System.currentTimeMillis()) {
                        throw new Refusal(Refusal.FAILED, "报价已过期");
                    }
                    if (count < offer.minQuantity) {
                        throw new Refusal(Refusal.FAILED, "下单数量不能小于最小下单量");
                    }
                    if (count > offer.quantity) {
                        throw new Refusal(Refusal.FAILED, "下单数量不能大于剩余数量");
                    }
                    // ordering a sell offer buys, ordering a buy offer sells
                    checkRole(account.userId, !offer.sale);
                    Deal deal = new Deal();
                    deal.orderId = store.nextId();
                    deal.orderProductId = store.nextId();
                    deal.offer = offer;
                    deal.buyerId = offer.sale ? account.userId : offer.ownerId;
                    deal.sellerId = offer.sale ? offer.ownerId : account.userId;
                    deal.quantity = count;
                    deal.price = offer.price;
                    deal.created = System.currentTimeMillis();
                    offer.quantity -= count;
                    deals.put(deal.orderId, deal);
                    move(deal, TO_PAY, "买家下单，等待买家付款并填写托管方信息");
                    return bizOrder(deal, account.userId);
                }
            }
        });

        // PullOrderRequest: type = 0 all / 1 to pay / 2 to host / 3 to confirm / 4 to rate,
        // saleBuyFlag = null all / false where I buy / true where I sell, productType = 1
        backend.json(Backend.STORE + "order/pull", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                int tab = call.integer("type", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    for (Deal deal : myDeals(account.userId)) {
                        boolean sells = deal.sellerId == account.userId;
                        if (call.has("saleBuyFlag") && sells != call.flag("saleBuyFlag")) {
                            continue;
                        }
                        if (tab == 0 || tabOf(deal, account.userId) == tab) {
                            list.add(bizOrder(deal, account.userId));
                        }
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // PullOrderRequest: productType = 1; the orders a refund was asked for
        backend.json(Backend.STORE + "order/pull/abnormal", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    for (Deal deal : myDeals(account.userId)) {
                        if (deal.cancelStatus != null) {
                            list.add(bizOrder(deal, account.userId));
                        }
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // TypeIDRequest: type = 1 custody
        backend.json(Backend.STORE + "order/status/summary", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                int[] counts = new int[5];
                int refunds = 0;
                synchronized (StoreRoutes.this) {
                    for (Deal deal : myDeals(account.userId)) {
                        counts[tabOf(deal, account.userId)]++;
                        if (deal.cancelStatus != null && deal.cancelStatus == REFUND_APPLIED) {
                            refunds++;
                        }
                    }
                }
                JsonObject summary = new JsonObject();
                summary.addProperty("toPayCount", counts[1]);
                summary.addProperty("toDeliverCount", counts[2]);
                summary.addProperty("toConfirmCount", counts[3]);
                summary.addProperty("toCommentCount", counts[4]);
                summary.addProperty("toRefundCount", refunds);
                return summary;
            }
        });

        backend.json(Backend.STORE + "order/pull/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    return bizOrder(myDeal(call, account), account.userId);
                }
            }
        });

        backend.json(Backend.STORE + "order/pull/refund/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    Deal deal = myDeal(call, account);
                    JsonObject bo = new JsonObject();
                    bo.add("order", orderJson(deal, account.userId));
                    Store.Account applier = store.account(deal.refundApplier);
                    bo.addProperty("initiator", applier == null ? "" : applier.userName);
                    bo.addProperty("commented", deal.buyerId == account.userId ? deal.buyerReviewed : deal.sellerReviewed);
                    return bo;
                }
            }
        });

        backend.json(Backend.STORE + "order/state/history", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    Deal deal = myDeal(call, account);
                    JsonArray list = new JsonArray();
                    for (int i = 0; i < deal.history.size(); i++) {
                        JsonObject entry = deal.history.get(i).deepCopy();
                        entry.addProperty("finished", i < deal.history.size() - 1 || deal.status >= SUCCESS);
                        list.add(entry);
                    }
                    return list;
                }
            }
        });

        // ModifyOrderRequest: order {orderId, buyerRemark, buyerRemarkPictures}
        backend.json(Backend.STORE + "order/status/buyer_remark", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonObject order = order(call);
                synchronized (StoreRoutes.this) {
                    Deal deal = deal(order, account.userId, true, TO_PAY, TO_CHECK_PAYMENT);
                    String remark = text(order, "buyerRemark");
                    String pictures = text(order, "buyerRemarkPictures");
                    if (remark == null) {
                        throw new Refusal(Refusal.FAILED, "请填写托管方信息");
                    }
                    if (pictures == null) {
                        throw new Refusal(Refusal.FAILED, "请上传付款凭证");
                    }
                    deal.buyerRemark = remark;
                    deal.buyerRemarkPictures = pictures;
                    if (deal.status == TO_PAY) {
                        move(deal, TO_CHECK_PAYMENT, "买家已付款并填写托管方信息，等待卖家确认收款");
                    }
                }
                return null;
            }
        });

        // ModifyOrderRequest: order {orderId}
        backend.json(Backend.STORE + "order/status/confirm_buyer_paied", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    Deal deal = deal(order(call), account.userId, false, TO_CHECK_PAYMENT);
                    move(deal, TO_HOST, "卖家已确认收款，等待卖家完成包托");
                }
                return null;
            }
        });

        // ModifyOrderRequest: order {orderId, sellerRemark, sellerRemarkPictures,
        // orderProducts [{deliveryQuanlity}]}
        backend.json(Backend.STORE + "order/status/upload_baotuo_result", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonObject order = order(call);
                synchronized (StoreRoutes.this) {
                    Deal deal = deal(order, account.userId, false, TO_HOST, TO_CONFIRM);
                    JsonArray products = order.has("orderProducts") && order.get("orderProducts").isJsonArray()
                            ? order.getAsJsonArray("orderProducts") : new JsonArray();
                    long delivered = products.size() == 0 ? -1 : number(products.get(0).getAsJsonObject(), "deliveryQuanlity");
                    if (delivered <= 0) {
                        throw new Refusal(Refusal.FAILED, "入库数量必须大于0");
                    }
                    if (delivered > deal.quantity) {
                        throw new Refusal(Refusal.FAILED, "入库数量不能大于下单数量");
                    }
                    String pictures = text(order, "sellerRemarkPictures");
                    if (pictures == null) {
                        throw new Refusal(Refusal.FAILED, "请上传包托管结果凭证图片");
                    }
                    deal.deliveryQuantity = (int) delivered;
                    deal.sellerRemark = text(order, "sellerRemark");
                    deal.sellerRemarkPictures = pictures;
                    if (deal.status == TO_HOST) {
                        move(deal, TO_CONFIRM, "卖家已上传包托结果，入库" + delivered + "件，等待买家确认");
                    }
                }
                return null;
            }
        });

        // ModifyOrderRequest: order {orderId}
        backend.json(Backend.STORE + "order/status/buyer_confirm_success", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    Deal deal = deal(order(call), account.userId, true, TO_CONFIRM);
                    deal.finished = System.currentTimeMillis();
                    move(deal, SUCCESS, "买家已确认，交易成功");
                }
                return null;
            }
        });

        // ModifyOrderRequest: order {orderId, cancelReason, cancelRemark}
        backend.json(Backend.STORE + "order/refund/buyer/apply", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonObject order = order(call);
                synchronized (StoreRoutes.this) {
                    Deal deal = deal(order, account.userId, true, TO_PAY, TO_HOST, TO_CONFIRM);
                    if (deal.cancelStatus != null && deal.cancelStatus == REFUND_APPLIED) {
                        throw new Refusal(Refusal.FAILED, "退款申请正在处理中");
                    }
                    String reason = text(order, "cancelReason");
                    if (reason == null) {
                        throw new Refusal(Refusal.FAILED, "请选择退款原因");
                    }
                    deal.cancelReason = reason;
                    deal.cancelReasonDesc = dictionaryDesc("trade_refund_reason", reason);
                    deal.cancelRemark = text(order, "cancelRemark");
                    deal.cancelStatus = REFUND_APPLIED;
                    deal.refundApplier = account.userId;
                    deal.rejectReason = null;
                    note(deal, "买家申请退款：" + deal.cancelReasonDesc);
                }
                return null;
            }
        });

        backend.json(Backend.STORE + "order/refund/buyer/cancel", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    Deal deal = refunding(order(call), account.userId, true);
                    deal.cancelStatus = REFUND_WITHDRAWN;
                    note(deal, "买家撤销了退款申请");
                }
                return null;
            }
        });

        backend.json(Backend.STORE + "order/refund/seller/agree", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (StoreRoutes.this) {
                    Deal deal = refunding(order(call), account.userId, false);
                    deal.cancelStatus = REFUND_AGREED;
                    deal.finished = System.currentTimeMillis();
                    deal.offer.quantity += deal.quantity;
                    move(deal, REFUNDED, "卖家同意退款，订单关闭");
                }
                return null;
            }
        });

        // ModifyOrderRequest: order {orderId, sellerRejectReason}
        backend.json(Backend.STORE + "order/refund/seller/reject", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonObject order = order(call);
                String reason = text(order, "sellerRejectReason");
                if (reason == null) {
                    throw new Refusal(Refusal.FAILED, "请填写拒绝原因");
                }
                synchronized (StoreRoutes.this) {
                    Deal deal = refunding(order, account.userId, false);
                    deal.cancelStatus = REFUND_REJECTED;
                    deal.rejectReason = reason;
                    note(deal, "卖家拒绝退款：" + reason);
                }
                return null;
            }
        });

        // ReviewRequest: idText = order, stars, reviewComment
        backend.json(Backend.STORE + "order/review/post", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                String comment = call.required("reviewComment", "评价内容不能为空");
                double stars = Double.parseDouble(call.text("stars") == null ? "0" : call.text("stars"));
                if (stars <= 0 || stars > 5) {
                    throw new Refusal(Refusal.FAILED, "评价分数应在半颗星到五颗星之间");
                }
                synchronized (StoreRoutes.this) {
                    Deal deal = myDeal(call, account);
                    if (deal.status != SUCCESS && deal.status != REFUNDED) {
                        throw new Refusal(Refusal.FAILED, "交易完成后才能评价");
                    }
                    boolean buyer = deal.buyerId == account.userId;
                    if (buyer ? deal.buyerReviewed : deal.sellerReviewed) {
                        throw new Refusal(Refusal.FAILED, "你已评价过该订单");
                    }
                    Review review = new Review();
                    review.orderId = deal.orderId;
                    review.fromId = account.userId;
                    review.toId = buyer ? deal.sellerId : deal.buyerId;
                    review.ofSeller = buyer;
                    review.stars = (float) stars;
                    review.comment = comment;
                    review.time = System.currentTimeMillis();
                    review.productName = deal.offer.meta.name;
                    review.productTitle = deal.offer.meta.marketName;
                    reviews.add(review);
                    if (buyer) {
                        deal.buyerReviewed = true;
                    } else {
                        deal.sellerReviewed = true;
                    }
                    note(deal, (buyer ? "买家" : "卖家") + "已评价");
                }
                return null;
            }
        });

        // TypeIDPagingRequest: idText = the rated user
        backend.json(Backend.STORE + "order/review/tobuyer/pull", new Route() {
            @Override
            public Object answer(Call call) {
                return new Codec.Page(reviewsOf(call.number("idText", 0), false), call.integer("page", 0), PAGE_SIZE);
            }
        });
        backend.json(Backend.STORE + "order/review/toseller/pull", new Route() {
            @Override
            public Object answer(Call call) {
                return new Codec.Page(reviewsOf(call.number("idText", 0), true), call.integer("page", 0), PAGE_SIZE);
            }
        });
        backend.json(Backend.STORE + "order/review/buyer/summary", new Route() {
            @Override
            public Object answer(Call call) {
                return ratingSummary(call.number("idText", 0), false);
            }
        });
        backend.json(Backend.STORE + "order/review/seller/summary", new Route() {
            @Override
            public Object answer(Call call) {
                return ratingSummary(call.number("idText", 0), true);
            }
        });

        // TypeIDsRequest: ids = exchanges (type 1), type = 1 custody; the finished orders
        backend.json(Backend.STORE + "order/pull/success/history", new Route() {
            @Override
            public Object answer(Call call) {
                Set<Integer> chosen = exchanges(call, "ids");
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    List<Deal> done = new ArrayList<Deal>();
                    for (Deal deal : deals.values()) {
                        if (deal.status == SUCCESS && (chosen == null || chosen.contains(deal.offer.meta.exchangeId))) {
                            done.add(deal);
                        }
                    }
                    Collections.sort(done, new Comparator<Deal>() {
                        @Override
                        public int compare(Deal a, Deal b) {
                            return Long.compare(b.finished, a.finished);
                        }
                    });
                    for (Deal deal : done) {
                        list.add(orderJson(deal, 0));
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // ----- clearing

        // TypeIDPagingRequest: idText = the merchant's user; per product, what was sold
        backend.json(Backend.STORE + "order/trade/statistics/pull", new Route() {
            @Override
            public Object answer(Call call) {
                long seller = call.number("idText", 0);
                Map<Long, double[]> byMeta = new LinkedHashMap<Long, double[]>();
                Map<Long, Meta> metaOf = new LinkedHashMap<Long, Meta>();
                synchronized (StoreRoutes.this) {
                    for (Deal deal : deals.values()) {
                        if (deal.sellerId != seller || deal.status != SUCCESS) {
                            continue;
                        }
                        double[] sums = byMeta.get(deal.offer.meta.id);
                        if (sums == null) {
                            sums = new double[4];
                            byMeta.put(deal.offer.meta.id, sums);
                            metaOf.put(deal.offer.meta.id, deal.offer.meta);
                        }
                        int delivered = deal.deliveryQuantity != null ? deal.deliveryQuantity : deal.quantity;
                        sums[0] += delivered;
                        sums[1] += delivered * deal.price;
                        sums[2] += deal.quantity;
                    }
                }
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (Map.Entry<Long, double[]> entry : byMeta.entrySet()) {
                    double[] sums = entry.getValue();
                    Meta meta = metaOf.get(entry.getKey());
                    JsonObject ts = new JsonObject();
                    ts.addProperty("productName", meta.name);
                    ts.addProperty("productTitle", meta.marketName);
                    ts.addProperty("averagePrice", round(sums[0] == 0 ? 0 : sums[1] / sums[0]));
                    ts.addProperty("finalTurnover", round(sums[1]));
                    ts.addProperty("passRate", (float) (sums[2] == 0 ? 0 : sums[0] / sums[2]));
                    ts.addProperty("productQuantityTotal", (int) sums[2]);
                    list.add(ts);
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // IDPagingRequest: idText = the merchant's user; one statement per day before today
        backend.json(Backend.STORE + "trade/clearing/history/pull", new Route() {
            @Override
            public Object answer(Call call) {
                long seller = call.number("idText", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                synchronized (StoreRoutes.this) {
                    for (Map.Entry<Long, List<Deal>> day : clearedDays(seller).entrySet()) {
                        BigDecimal turnover = BigDecimal.ZERO;
                        BigDecimal charges = BigDecimal.ZERO;
                        for (Deal deal : day.getValue()) {
                            turnover = turnover.add(delivered(deal));
                            charges = charges.add(fee(deal));
                        }
                        JsonObject log = new JsonObject();
                        log.addProperty("clearupLogId", day.getKey() / DAY);
                        log.addProperty("targetId", seller);
                        log.addProperty("tradeCount", day.getValue().size());
                        log.addProperty("tradeTurnoverTotal", turnover);
                        log.addProperty("serviceChargesTotal", charges);
                        log.addProperty("returnAmount", turnover.subtract(charges));
                        log.addProperty("clearStartDate", day.getKey());
                        log.addProperty("clearEndDate", day.getKey() + DAY - 1);
                        log.addProperty("clearStartDateStr", format(day.getKey(), "yyyy-MM-dd 00:00"));
                        log.addProperty("clearEndDateStr", format(day.getKey(), "yyyy-MM-dd 23:59"));
                        log.addProperty("period", format(day.getKey(), "yyyy-MM-dd"));
                        log.addProperty("state", 1);
                        log.addProperty("downloadUrl", call.backend.baseUrl() + Backend.STORE + "trade/clearing/"
                                + seller + "/" + format(day.getKey(), "yyyyMMdd") + ".xls");
                        list.add(log);
                    }
                }
                return new Codec.Page(list, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // ----- dictionaries (IDRequest: idText = the dictionary's name)
        backend.json(Backend.FRONTEND + "dict/query", new Route() {
            @Override
            public Object answer(Call call) {
                JsonArray list = new JsonArray();
                synchronized (StoreRoutes.this) {
                    List<String[]> entries = dictionaries.get(call.text("idText"));
                    if (entries != null) {
                        for (String[] entry : entries) {
                            JsonObject dict = new JsonObject();
                            dict.addProperty("dictName", call.text("idText"));
                            dict.addProperty("dictKeyValue", entry[0]);
                            dict.addProperty("dictKeyDesc", entry[1]);
                            list.add(dict);
                        }
                    }
                }
                return list;
            }
        });
    }

    // ----- the stand-in's operator

    /** Grants a pending (or any) seller application. */
    public synchronized void approveMerchant(long userId) {
        merchant(userId).hostStockState = APPROVED;
    }

    /** Grants a pending buyer application. */
    public synchronized void approveBuyer(long userId) {
        merchant(userId).buyerState = APPROVED;
    }

    /** Accepts the margin a merchant paid, for the amount the transfer showed. */
    public synchronized void approveMargin(long userId, BigDecimal amount) {
        MerchantRec rec = merchant(userId);
        rec.marginsState = APPROVED;
        rec.marginsAmount = rec.marginsAmount == null ? amount : rec.marginsAmount.add(amount);
    }

    /** The states of a user: {seller, margin, buyer}, 0 when the user never applied. */
    public synchronized byte[] states(long userId) {
        MerchantRec rec = merchants.get(userId);
        return rec == null ? new byte[3] : new byte[]{rec.hostStockState, rec.marginsState, rec.buyerState};
    }

    /** The user's flags of the User entity: hsMct (may sell), buyerMct (may buy). */
    public synchronized JsonObject userFlags(long userId) {
        MerchantRec rec = merchants.get(userId);
        JsonObject flags = new JsonObject();
        flags.addProperty("hsMct", rec != null && rec.hostStockState == APPROVED);
        flags.addProperty("buyerMct", rec != null && rec.buyerState == APPROVED);
        return flags;
    }

    /** The offers of a user that are not removed, as {productId, saleBuyFlag, price, quantity}. */
    public synchronized List<JsonObject> offersOf(long userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Offer offer : sorted(userId)) {
            JsonObject o = new JsonObject();
            o.addProperty("productId", offer.productId);
            o.addProperty("productMetaId", offer.meta.id);
            o.addProperty("saleBuyFlag", offer.sale);
            o.addProperty("price", offer.price);
            o.addProperty("quantity", offer.quantity);
            o.addProperty("minQuantity", offer.minQuantity);
            o.addProperty("remark", offer.remark);
            list.add(o);
        }
        return list;
    }

    /** The orders a user takes part in, as the order detail answers them to that user. */
    public synchronized List<JsonObject> ordersOf(long userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Deal deal : myDeals(userId)) {
            list.add(bizOrder(deal, userId));
        }
        return list;
    }

    /** Publishes an offer of a user as host_stock_products/publish does; gives its id. */
    public synchronized long addOffer(long userId, long metaId, boolean sale, double price, int quantity) {
        Offer offer = new Offer();
        offer.productId = store.nextId();
        offer.ownerId = userId;
        offer.meta = metas.get(metaId);
        offer.sale = sale;
        offer.price = price;
        offer.quantity = quantity;
        offer.quantityTotal = quantity;
        offer.minQuantity = 1;
        offer.created = System.currentTimeMillis();
        offer.dateAvailable = offer.meta.json.get("defaultAvaiDate").getAsLong();
        merchant(userId);
        offers.put(offer.productId, offer);
        return offer.productId;
    }

    /** Places an order of a user on an offer as order/put does; gives its id. */
    public synchronized long addOrder(long userId, long productId, int count) {
        Offer offer = offers.get(productId);
        Deal deal = new Deal();
        deal.orderId = store.nextId();
        deal.orderProductId = store.nextId();
        deal.offer = offer;
        deal.buyerId = offer.sale ? userId : offer.ownerId;
        deal.sellerId = offer.sale ? offer.ownerId : userId;
        deal.quantity = count;
        deal.price = offer.price;
        deal.created = System.currentTimeMillis();
        offer.quantity -= count;
        merchant(userId);
        deals.put(deal.orderId, deal);
        move(deal, TO_PAY, "买家下单，等待买家付款并填写托管方信息");
        return deal.orderId;
    }

    /** Carries an order through payment and custody to success, all of it delivered. */
    public synchronized void completeOrder(long orderId) {
        Deal deal = deals.get(orderId);
        deal.buyerRemark = "托管账户 " + deal.buyerId;
        deal.buyerRemarkPictures = "proof.jpg";
        move(deal, TO_CHECK_PAYMENT, "买家已付款并填写托管方信息，等待卖家确认收款");
        move(deal, TO_HOST, "卖家已确认收款，等待卖家完成包托");
        deal.deliveryQuantity = deal.quantity;
        deal.sellerRemarkPictures = "result.jpg";
        move(deal, TO_CONFIRM, "卖家已上传包托结果，入库" + deal.quantity + "件，等待买家确认");
        deal.finished = System.currentTimeMillis();
        move(deal, SUCCESS, "买家已确认，交易成功");
    }

    /** Whether the user has the alert of a custody notice on. */
    public synchronized boolean alertOpen(long userId, long noticeId) {
        return alerts.contains(userId + ":" + noticeId);
    }

    /** The ratings a user received, newest first. */
    public synchronized List<JsonObject> reviewsReceived(long userId, boolean asSeller) {
        return reviewsOf(userId, asSeller);
    }

    // ----- reference data

    private void load() {
        JsonObject root;
        try {
            InputStream in = StoreRoutes.class.getResourceAsStream(FILE);
            if (in == null) {
                in = new FileInputStream(new File("stubs/backend/backend", FILE));
            }
            try {
                root = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("store data not readable: " + FILE, e);
        }
        for (JsonElement n : root.getAsJsonArray("notices")) {
            JsonObject nj = n.getAsJsonObject();
            Notice notice = new Notice();
            notice.id = nj.get("noticeId").getAsLong();
            notice.exchangeId = nj.get("exchangeId").getAsInt();
            notice.allowAlert = nj.get("allowAlert").getAsBoolean();
            JsonObject exchange = store.market.exchange(notice.exchangeId);
            notice.marketName = exchange == null ? "" : exchange.get("shortName").getAsString();
            int marketId = nj.get("marketId").getAsInt();
            for (JsonElement m : nj.getAsJsonArray("metas")) {
                JsonObject mj = m.getAsJsonObject();
                Meta meta = new Meta();
                meta.id = mj.get("hostStockProductId").getAsLong();
                meta.noticeId = notice.id;
                meta.exchangeId = notice.exchangeId;
                meta.marketId = marketId;
                meta.code = mj.get("stockCode").getAsString();
                meta.name = mj.get("stockName").getAsString();
                meta.marketName = notice.marketName;
                meta.stage = mj.get("stage").getAsInt();
                meta.json = metaJson(meta, mj, marketId);
                notice.metas.add(meta);
                metas.put(meta.id, meta);
            }
            notices.add(notice);
        }
    }

    /** A HostStockProductMeta; day offsets of the data file count from the stand-in's start. */
    private JsonObject metaJson(Meta meta, JsonObject mj, int marketId) {
        JsonObject json = new JsonObject();
        json.addProperty("hostStockProductId", meta.id);
        json.addProperty("marketId", marketId);
        json.addProperty("stockCode", meta.code);
        json.addProperty("stockName", meta.name);
        json.addProperty("marketName", meta.marketName);
        json.addProperty("noticeId", meta.noticeId);
        double shengou = mj.get("shengouPrice").getAsDouble();
        double baotuo = mj.get("baotuoPrice").getAsDouble();
        json.addProperty("shengouPrice", shengou);
        json.addProperty("shengouPriceStr", String.format(Locale.US, "%.2f", shengou));
        json.addProperty("baotuoPrice", baotuo);
        json.addProperty("baotuoPriceStr", String.format(Locale.US, "%.2f", baotuo));
        json.addProperty("tuoguanCost", mj.get("tuoguanCost").getAsString());
        long yuyueSt = day(mj, "yuyueStartDay");
        long yuyueEnd = day(mj, "yuyueEndDay");
        long tuoguanSt = day(mj, "tuoguanStartDay");
        long tuoguanEnd = day(mj, "tuoguanEndDay");
        json.addProperty("yuyueStDate", yuyueSt);
        json.addProperty("yuyueEndDate", yuyueEnd);
        json.addProperty("yuyueEndDateStr", format(yuyueEnd, "yyyy-MM-dd"));
        json.addProperty("yuyuePeriod", format(yuyueSt, "MM-dd") + "至" + format(yuyueEnd, "MM-dd"));
        json.addProperty("tuoguanStDate", tuoguanSt);
        json.addProperty("tuoguanEndDate", tuoguanEnd);
        json.addProperty("tuoguanEndDateStr", format(tuoguanEnd, "yyyy-MM-dd"));
        json.addProperty("tuoguanPeriod", format(tuoguanSt, "MM-dd") + "至" + format(tuoguanEnd, "MM-dd"));
        // offers stay valid 30 days from now unless their publisher says otherwise
        json.addProperty("defaultAvaiDate", startedAt + 30 * DAY);
        if (mj.has("publishDay")) {
            long published = day(mj, "publishDay");
            json.addProperty("publishDate", published);
            json.addProperty("publishDateStr", format(published, "yyyy-MM-dd"));
        }
        if (mj.has("kaibanDay")) {
            long kaiban = day(mj, "kaibanDay");
            json.addProperty("kaibanDate", kaiban);
            json.addProperty("kaibanDateStr", format(kaiban, "yyyy-MM-dd"));
            json.addProperty("kaibanPrice", mj.get("kaibanPrice").getAsDouble());
        }
        JsonObject stock = store.market.stock(marketId, meta.code);
        if (stock != null) {
            json.addProperty("newestPrice", stock.get("price").getAsDouble());
        }
        return json;
    }

    private long day(JsonObject mj, String name) {
        return startedAt + mj.get(name).getAsLong() * DAY;
    }

    /** MarketHostStockProduct per notice, of the chosen exchanges, with metas matching the key. */
    private List<JsonObject> marketProducts(Call call, Set<Integer> chosen, String key) {
        Store.Account account = call.account();
        List<JsonObject> list = new ArrayList<JsonObject>();
        synchronized (this) {
            for (Notice notice : notices) {
                if (chosen != null && !chosen.contains(notice.exchangeId)) {
                    continue;
                }
                JsonArray found = new JsonArray();
                for (Meta meta : notice.metas) {
                    if (key == null || key.trim().length() == 0 || meta.name.contains(key.trim())
                            || meta.code.contains(key.trim()) || meta.marketName.contains(key.trim())) {
                        found.add(meta.json.deepCopy());
                    }
                }
                if (found.size() == 0) {
                    continue;
                }
                JsonObject product = new JsonObject();
                product.addProperty("noticeId", notice.id);
                product.addProperty("marketName", notice.marketName);
                product.addProperty("allowAlert", notice.allowAlert);
                product.addProperty("alertOpen", account != null && alerts.contains(account.userId + ":" + notice.id));
                product.add("hostStockProductMetas", found);
                list.add(product);
            }
        }
        return list;
    }

    private Object switchAlert(Call call, boolean open) throws Refusal {
        Store.Account account = call.login();
        long noticeId = call.number("idText", 0);
        synchronized (this) {
            Notice notice = null;
            for (Notice n : notices) {
                if (n.id == noticeId) {
                    notice = n;
                }
            }
            if (notice == null || !notice.allowAlert) {
                throw new Refusal(Refusal.FAILED, "该公告不支持预约提醒");
            }
            if (open) {
                alerts.add(account.userId + ":" + noticeId);
            } else {
                alerts.remove(account.userId + ":" + noticeId);
            }
        }
        return null;
    }

    /** The exchange ids of a list field, or null (all) when it was not sent. */
    private static Set<Integer> exchanges(Call call, String field) {
        if (!call.has(field)) {
            return null;
        }
        Set<Integer> ids = new HashSet<Integer>();
        for (JsonElement id : call.array(field)) {
            try {
                ids.add(Integer.parseInt(id.getAsString().trim()));
            } catch (NumberFormatException e) {
                // not an exchange id: matches nothing
            }
        }
        return ids;
    }

    // ----- merchants

    private MerchantRec merchant(long userId) {
        MerchantRec rec = merchants.get(userId);
        if (rec == null) {
            rec = new MerchantRec();
            rec.userId = userId;
            rec.merchantId = store.nextId();
            Store.Account account = store.account(userId);
            rec.name = account == null ? null : account.userName;
            merchants.put(userId, rec);
        }
        return rec;
    }

    /** Publishing or ordering as seller needs the seller permission, as buyer the buyer one. */
    private void checkRole(long userId, boolean asSeller) throws Refusal {
        MerchantRec rec = merchants.get(userId);
        if (asSeller && (rec == null || rec.hostStockState != APPROVED)) {
            throw new Refusal(Refusal.FAILED, "你还没有包托管出售方权限");
        }
        if (!asSeller && (rec == null || rec.buyerState != APPROVED)) {
            throw new Refusal(Refusal.FAILED, "你还没有包托管求购方权限");
        }
    }

    private JsonObject user(long userId) {
        Store.Account account = store.account(userId);
        JsonObject user = account == null ? new JsonObject() : account.toUser();
        if (account == null) {
            user.addProperty("userId", userId);
        }
        JsonObject flags = userFlags(userId);
        for (Map.Entry<String, JsonElement> flag : flags.entrySet()) {
            user.add(flag.getKey(), flag.getValue());
        }
        return user;
    }

    private JsonObject merchantJson(MerchantRec rec) {
        JsonObject m = new JsonObject();
        m.addProperty("merchantId", rec.merchantId);
        m.addProperty("userId", rec.userId);
        m.add("user", user(rec.userId));
        m.addProperty("merchantName", rec.name);
        m.addProperty("merchantMobile", rec.mobile);
        m.addProperty("merchantIdCard", rec.idCard);
        m.addProperty("hostStockState", rec.hostStockState);
        m.addProperty("hostStockMarginsState", rec.marginsState);
        m.addProperty("ixdaFenState", 0);
        m.addProperty("buyerState", rec.buyerState);
        m.addProperty("sgBuyerState", 0);
        m.addProperty("passHSMerchantReview", rec.hostStockState == APPROVED);
        m.addProperty("passHSMarginReview", rec.marginsState == APPROVED);
        BigDecimal margins = rec.marginsAmount == null ? BigDecimal.ZERO : rec.marginsAmount;
        m.addProperty("hostStockMarginsAmount", margins);
        m.addProperty("hsMarginsAmountStr", margins.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元");
        m.addProperty("buyerReviewAvg", rating(rec.userId, false));
        m.addProperty("sellerReviewAvg", rating(rec.userId, true));
        m.addProperty("sgBuyerReviewAvg", 0f);
        m.addProperty("sgSellerReviewAvg", 0f);
        BigDecimal turnover = BigDecimal.ZERO;
        BigDecimal cleared = BigDecimal.ZERO;
        int trades = 0;
        int placed = 0;
        long today = dayStart(System.currentTimeMillis());
        for (Deal deal : deals.values()) {
            if (deal.sellerId != rec.userId) {
                continue;
            }
            placed++;
            if (deal.status == SUCCESS) {
                trades++;
                turnover = turnover.add(delivered(deal));
                if (deal.finished < today) {
                    cleared = cleared.add(delivered(deal).subtract(fee(deal)));
                }
            }
        }
        BigDecimal owed = BigDecimal.ZERO;
        for (Deal deal : deals.values()) {
            if (deal.sellerId == rec.userId && deal.status == SUCCESS && deal.finished >= today) {
                owed = owed.add(delivered(deal).subtract(fee(deal)));
            }
        }
        m.addProperty("sellerTurnoverStr", turnover.setScale(2, RoundingMode.HALF_UP).toPlainString());
        m.addProperty("tradeCountStr", trades + "次");
        m.addProperty("passRateStr", placed == 0 ? "0.0%" : String.format(Locale.US, "%.1f%%", 100.0 * trades / placed));
        m.addProperty("clearedValueStr", cleared.setScale(2, RoundingMode.HALF_UP).toPlainString());
        m.addProperty("needToClearValueStr", owed.setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonArray identifications = new JsonArray();
        if (rec.idCard != null) {
            JsonObject id = new JsonObject();
            id.addProperty("identifyService", 3);
            id.addProperty("identifyUserId", rec.userId);
            id.addProperty("idCard", rec.idCard);
            id.addProperty("idCardFront", rec.idCardFront);
            identifications.add(id);
        }
        m.add("identifications", identifications);
        m.add("payments", rec.payments.deepCopy());
        return m;
    }

    /** The average stars a user received as seller (or as buyer), 0 with none. */
    private float rating(long userId, boolean asSeller) {
        float sum = 0;
        int count = 0;
        for (Review review : reviews) {
            if (review.toId == userId && review.ofSeller == asSeller) {
                sum += review.stars;
                count++;
            }
        }
        return count == 0 ? 0f : sum / count;
    }

    private List<JsonObject> reviewsOf(long userId, boolean asSeller) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        synchronized (this) {
            for (int i = reviews.size() - 1; i >= 0; i--) {
                Review review = reviews.get(i);
                if (review.toId != userId || review.ofSeller != asSeller) {
                    continue;
                }
                JsonObject r = new JsonObject();
                r.add("user", user(review.fromId));
                JsonObject desc = new JsonObject();
                desc.addProperty("name", review.productName);
                desc.addProperty("title", review.productTitle);
                r.add("productDescription", desc);
                r.addProperty("reviewsRating", review.stars);
                r.addProperty("reviewDescription", review.comment);
                r.addProperty("reviewDateStr", format(review.time, "yyyy-MM-dd HH:mm"));
                list.add(r);
            }
        }
        return list;
    }

    private JsonObject ratingSummary(long userId, boolean asSeller) {
        int[] stars = new int[6];
        int count = 0;
        synchronized (this) {
            for (Review review : reviews) {
                if (review.toId == userId && review.ofSeller == asSeller) {
                    stars[Math.max(1, Math.min(5, Math.round(review.stars)))]++;
                    count++;
                }
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("reviewsRating", rating(userId, asSeller));
        summary.addProperty("reviewCount", count);
        summary.addProperty("fiveStarCount", stars[5]);
        summary.addProperty("fourStarCount", stars[4]);
        summary.addProperty("threeStarCount", stars[3]);
        summary.addProperty("twoStarCount", stars[2]);
        summary.addProperty("oneStarCount", stars[1]);
        return summary;
    }

    // ----- offers

    private void fill(Offer offer, JsonObject avail, String name) throws Refusal {
        if (!avail.has("productPrice") || avail.get("productPrice").isJsonNull()) {
            throw new Refusal(Refusal.FAILED, "请填写" + name + "的报价");
        }
        double price = avail.get("productPrice").getAsDouble();
        int quantity = (int) number(avail, "quantity");
        int minQuantity = (int) number(avail, "minQuantity");
        if (price <= 0) {
            throw new Refusal(Refusal.FAILED, name + "的报价必须大于0");
        }
        if (quantity <= 0) {
            throw new Refusal(Refusal.FAILED, name + "的数量必须大于0");
        }
        if (minQuantity <= 0 || minQuantity > quantity) {
            throw new Refusal(Refusal.FAILED, name + "的最小下单数量必须大于0且不大于总数量");
        }
        offer.price = price;
        offer.quantity = quantity;
        offer.minQuantity = minQuantity;
        offer.transactionType = avail.has("transactionType") && !avail.get("transactionType").isJsonNull()
                ? avail.get("transactionType").getAsInt() : 0;
        offer.remark = text(avail, "remark");
        if (avail.has("dateAvailable") && !avail.get("dateAvailable").isJsonNull()) {
            offer.dateAvailable = avail.get("dateAvailable").getAsLong();
        }
    }

    private Offer ownOffer(Store.Account account, long productId) throws Refusal {
        Offer offer = offers.get(productId);
        if (offer == null || offer.removed) {
            throw new Refusal(Refusal.FAILED, "报价不存在");
        }
        if (offer.ownerId != account.userId) {
            throw new Refusal(Refusal.FAILED, "只能修改自己的报价");
        }
        return offer;
    }

    /** The offers not removed (of one owner when given), the pinned first, then the newest. */
    private List<Offer> sorted(Long owner) {
        List<Offer> list = new ArrayList<Offer>();
        for (Offer offer : offers.values()) {
            if (!offer.removed && (owner == null || offer.ownerId == owner)) {
                list.add(offer);
            }
        }
        Collections.sort(list, new Comparator<Offer>() {
            @Override
            public int compare(Offer a, Offer b) {
                if (a.sticky != b.sticky) {
                    return a.sticky ? -1 : 1;
                }
                return Long.compare(b.created, a.created);
            }
        });
        return list;
    }

    private JsonObject productJson(Offer offer) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", offer.productId);
        p.addProperty("productMetaId", offer.meta.id);
        p.add("productMeta", offer.meta.json.deepCopy());
        MerchantRec rec = merchant(offer.ownerId);
        p.add("merchant", merchantJson(rec));
        JsonObject desc = new JsonObject();
        desc.addProperty("name", offer.meta.name);
        desc.addProperty("title", offer.meta.marketName);
        p.add("productDesc", desc);
        JsonObject avail = new JsonObject();
        avail.addProperty("productAvailId", offer.productId);
        avail.addProperty("productId", offer.productId);
        avail.addProperty("productMetaId", offer.meta.id);
        avail.addProperty("dateAvailable", offer.dateAvailable);
        avail.addProperty("dateAvailableStr", format(offer.dateAvailable, "yyyy-MM-dd HH:mm"));
        avail.addProperty("quantity", offer.quantity);
        avail.addProperty("quantityTotal", offer.quantityTotal);
        avail.addProperty("minQuantity", offer.minQuantity);
        avail.addProperty("productPrice", offer.price);
        avail.addProperty("remark", offer.remark);
        avail.addProperty("transactionType", offer.transactionType);
        avail.addProperty("status", offer.quantity > 0);
        p.add("productAvailability", avail);
        p.add("productAttributes", new JsonArray());
        p.addProperty("saleBuyFlag", offer.sale);
        p.addProperty("transactionType", offer.transactionType);
        p.addProperty("transactionTypeDesc", offer.transactionType == 0 ? "平台担保" : "自行付款");
        p.addProperty("sticky", offer.sticky);
        return p;
    }

    // ----- orders

    private List<Deal> myDeals(long userId) {
        List<Deal> list = new ArrayList<Deal>();
        for (Deal deal : deals.values()) {
            if (deal.buyerId == userId || deal.sellerId == userId) {
                list.add(deal);
            }
        }
        Collections.sort(list, new Comparator<Deal>() {
            @Override
            public int compare(Deal a, Deal b) {
                return Long.compare(b.created, a.created);
            }
        });
        return list;
    }

    /** The list tab an order is in for a user: 1 to pay, 2 to host, 3 to confirm, 4 to rate, else 0. */
    private int tabOf(Deal deal, long userId) {
        switch (deal.status) {
            case TO_PAY:
                return 1;
            case TO_CHECK_PAYMENT:
            case TO_HOST:
                return 2;
            case TO_CONFIRM:
                return 3;
            case SUCCESS:
                boolean rated = deal.buyerId == userId ? deal.buyerReviewed : deal.sellerReviewed;
                return rated ? 0 : 4;
            default:
                return 0;
        }
    }

    private static JsonObject order(Call call) throws Refusal {
        JsonObject order = call.object("order");
        if (order == null || !order.has("orderId")) {
            throw new Refusal(Refusal.FAILED, "订单不存在");
        }
        return order;
    }

    private Deal myDeal(Call call, Store.Account account) throws Refusal {
        Deal deal = deals.get(call.number("idText", 0));
        if (deal == null || (deal.buyerId != account.userId && deal.sellerId != account.userId)) {
            throw new Refusal(Refusal.GONE, "订单不存在");
        }
        return deal;
    }

    /** The order of the request, where the user is the buyer (or the seller), in one of the states. */
    private Deal deal(JsonObject order, long userId, boolean asBuyer, int... states) throws Refusal {
        Deal deal = deals.get(number(order, "orderId"));
        if (deal == null || (asBuyer ? deal.buyerId : deal.sellerId) != userId) {
            throw new Refusal(Refusal.FAILED, "订单不存在");
        }
        for (int state : states) {
            if (deal.status == state) {
                if (deal.cancelStatus != null && deal.cancelStatus == REFUND_APPLIED) {
                    throw new Refusal(Refusal.FAILED, "订单正在退款中");
                }
                return deal;
            }
        }
        throw new Refusal(Refusal.FAILED, "订单状态已改变，请刷新");
    }

    private Deal refunding(JsonObject order, long userId, boolean asBuyer) throws Refusal {
        Deal deal = deals.get(number(order, "orderId"));
        if (deal == null || (asBuyer ? deal.buyerId : deal.sellerId) != userId) {
            throw new Refusal(Refusal.FAILED, "订单不存在");
        }
        if (deal.cancelStatus == null || deal.cancelStatus != REFUND_APPLIED) {
            throw new Refusal(Refusal.FAILED, "没有待处理的退款申请");
        }
        return deal;
    }

    private void move(Deal deal, int status, String comment) {
        deal.status = status;
        note(deal, comment);
    }

    private void note(Deal deal, String comment) {
        JsonObject entry = new JsonObject();
        entry.addProperty("comments", comment);
        entry.addProperty("createDateStr", format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        deal.history.add(entry);
    }

    private static String statusText(Deal deal) {
        if (deal.cancelStatus != null && deal.cancelStatus == REFUND_APPLIED) {
            return "退款中";
        }
        switch (deal.status) {
            case TO_PAY:
                return "待付款";
            case TO_CHECK_PAYMENT:
                return "待确认收款";
            case TO_HOST:
                return "待包托";
            case TO_CONFIRM:
                return "待确认";
            case SUCCESS:
                return "交易成功";
            case REFUNDED:
                return "已退款";
            default:
                return "";
        }
    }

    private static JsonObject action(String name, String url, int style) {
        JsonObject a = new JsonObject();
        a.addProperty("actionName", name);
        a.addProperty("actionUrl", url);
        a.addProperty("clickable", true);
        a.addProperty("style", style);
        return a;
    }

    /** What the user can do with the order now; the first is the main one. */
    private JsonArray actions(Deal deal, long userId) {
        JsonArray list = new JsonArray();
        boolean buyer = deal.buyerId == userId;
        boolean seller = deal.sellerId == userId;
        if (deal.cancelStatus != null && deal.cancelStatus == REFUND_APPLIED) {
            if (buyer) {
                list.add(action("撤销退款", "goto_buyer_refund_cancel", 3));
            }
            if (seller) {
                list.add(action("同意退款", "handle_apply_of_refund", 1));
                list.add(action("拒绝退款", "seller_reject_apply", 3));
            }
            return list;
        }
        switch (deal.status) {
            case TO_PAY:
                if (buyer) {
                    list.add(action("填写托管方信息", "fill_in_tuoguanfang_info", 1));
                    list.add(action("申请退款", "buyer_cancel", 3));
                }
                break;
            case TO_CHECK_PAYMENT:
                if (seller) {
                    list.add(action("确认收款", "confirm_receipt", 1));
                }
                break;
            case TO_HOST:
                if (seller) {
                    list.add(action("上传包托结果", "fill_in_tuoguan_info", 1));
                }
                if (buyer) {
                    list.add(action("申请退款", "buyer_cancel", 3));
                }
                break;
            case TO_CONFIRM:
                if (buyer) {
                    list.add(action("确认交易成功", "buyer_confirm_success", 1));
                    list.add(action("申请退款", "buyer_cancel", 3));
                }
                break;
            case SUCCESS:
                if (buyer ? !deal.buyerReviewed : !deal.sellerReviewed) {
                    list.add(action("评价", "comment", 1));
                }
                break;
            case REFUNDED:
                list.add(action("退款详情", "go_to_refund_detail", 3));
                break;
            default:
                break;
        }
        if (buyer && deal.cancelStatus != null && deal.cancelStatus == REFUND_REJECTED && deal.status != SUCCESS) {
            list.add(action("查看拒绝原因", "check_refund_reject_reason", 3));
        }
        return list;
    }

    private static BigDecimal total(Deal deal) {
        return BigDecimal.valueOf(deal.price).multiply(BigDecimal.valueOf(deal.quantity)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal delivered(Deal deal) {
        int count = deal.deliveryQuantity != null ? deal.deliveryQuantity : deal.quantity;
        return BigDecimal.valueOf(deal.price).multiply(BigDecimal.valueOf(count)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal fee(Deal deal) {
        return delivered(deal).multiply(BigDecimal.valueOf(CHARGE_RATE)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /** The Order as the user sees it (user 0: anyone, no actions). */
    private JsonObject orderJson(Deal deal, long userId) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", deal.orderId);
        o.addProperty("userId", deal.buyerId);
        o.addProperty("sellerUserId", deal.sellerId);
        o.addProperty("merchantId", merchant(deal.sellerId).merchantId);
        o.addProperty("productType", 1);
        o.addProperty("datePurchased", deal.created);
        o.addProperty("datePurchasedStr", format(deal.created, "yyyy-MM-dd HH:mm"));
        if (deal.finished > 0) {
            o.addProperty("orderDateFinished", deal.finished);
        }
        o.addProperty("orderType", deal.offer.transactionType);
        o.addProperty("orderTotal", total(deal));
        o.addProperty("orderStatus", deal.status);
        o.addProperty("orderStatusStr", statusText(deal));
        o.addProperty("saleBuyFlag", deal.offer.sale);
        o.addProperty("chargeRate", CHARGE_RATE);
        o.addProperty("chargeFee", fee(deal));
        JsonArray products = new JsonArray();
        JsonObject op = new JsonObject();
        op.addProperty("orderProductId", deal.orderProductId);
        op.addProperty("productName", deal.offer.meta.name);
        op.addProperty("productTitle", deal.offer.meta.marketName);
        op.addProperty("productPrice", deal.price);
        op.addProperty("productQuantity", deal.quantity);
        if (deal.deliveryQuantity != null) {
            op.addProperty("deliveryQuanlity", deal.deliveryQuantity);
        } else if (deal.status == SUCCESS) {
            op.addProperty("deliveryQuanlity", deal.quantity);
        }
        op.addProperty("productRemark", deal.offer.remark);
        products.add(op);
        o.add("orderProducts", products);
        o.add("user", user(deal.buyerId));
        o.add("sellerUser", user(deal.sellerId));
        o.add("merchant", merchantJson(merchant(deal.sellerId)));
        o.addProperty("buyerRemark", deal.buyerRemark);
        o.addProperty("buyerRemarkPictures", deal.buyerRemarkPictures);
        o.addProperty("sellerRemark", deal.sellerRemark);
        o.addProperty("sellerRemarkPictures", deal.sellerRemarkPictures);
        if (deal.cancelStatus != null) {
            o.addProperty("cancelStatus", deal.cancelStatus);
            o.addProperty("cancelReason", deal.cancelReason);
            o.addProperty("cancelReasonDesc", deal.cancelReasonDesc);
            o.addProperty("cancelRemark", deal.cancelRemark);
            o.addProperty("sellerRejectReason", deal.rejectReason);
            o.addProperty("refundTotal", total(deal));
        }
        o.addProperty("buyerReviewedStatus", deal.buyerReviewed ? 1 : 0);
        o.addProperty("sellerReviewedStatus", deal.sellerReviewed ? 1 : 0);
        if (userId != 0) {
            o.add("actions", actions(deal, userId));
            if (deal.buyerRemark != null) {
                o.add("buyerRemarkAction", action(deal.buyerId == userId && deal.status == TO_PAY
                        ? "修改" : "查看", deal.buyerId == userId && deal.status == TO_PAY
                        ? "fill_in_tuoguanfang_info" : "check_tuoguanfang_info", 3));
            }
            if (deal.sellerRemarkPictures != null) {
                o.add("sellerRemarkAction", action("查看", "check_tuoguan_info", 3));
            }
        }
        return o;
    }

    private JsonObject bizOrder(Deal deal, long userId) {
        JsonObject bo = new JsonObject();
        bo.add("order", orderJson(deal, userId));
        boolean buyer = deal.buyerId == userId;
        long dealer = buyer ? deal.sellerId : deal.buyerId;
        Store.Account other = store.account(dealer);
        MerchantRec rec = merchants.get(dealer);
        bo.addProperty("dealerId", dealer);
        bo.addProperty("dealerName", other == null ? "" : other.userName);
        bo.addProperty("dealerPhone", rec != null && rec.mobile != null ? rec.mobile : other == null ? null : other.phone);
        bo.addProperty("dealerPosition", buyer ? "卖方" : "买方");
        bo.addProperty("myPosition", buyer ? "我是买方" : "我是卖方");
        return bo;
    }

    /** The finished orders of a seller before today, by the day they finished. */
    private Map<Long, List<Deal>> clearedDays(long seller) {
        Map<Long, List<Deal>> days = new LinkedHashMap<Long, List<Deal>>();
        long today = dayStart(System.currentTimeMillis());
        List<Deal> done = new ArrayList<Deal>();
        for (Deal deal : deals.values()) {
            if (deal.sellerId == seller && deal.status == SUCCESS && deal.finished < today) {
                done.add(deal);
            }
        }
        Collections.sort(done, new Comparator<Deal>() {
            @Override
            public int compare(Deal a, Deal b) {
                return Long.compare(b.finished, a.finished);
            }
        });
        for (Deal deal : done) {
            long day = dayStart(deal.finished);
            List<Deal> list = days.get(day);
            if (list == null) {
                list = new ArrayList<Deal>();
                days.put(day, list);
            }
            list.add(deal);
        }
        return days;
    }

    /** Sets back when orders finished: how clearing looks after the days pass (for tests). */
    public synchronized void finishedDaysAgo(long orderId, int days) {
        Deal deal = deals.get(orderId);
        if (deal != null && deal.finished > 0) {
            deal.finished -= days * DAY;
        }
    }

    // ----- dictionaries

    /** Adds a dictionary that dict/query answers: entries of {key, description}. */
    public synchronized void dictionary(String name, List<String[]> entries) {
        dictionaries.put(name, new ArrayList<String[]>(entries));
    }

    private String dictionaryDesc(String name, String key) {
        List<String[]> entries = dictionaries.get(name);
        if (entries != null) {
            for (String[] entry : entries) {
                if (entry[0].equals(key)) {
                    return entry[1];
                }
            }
        }
        return key;
    }

    // ----- helpers

    private static String text(JsonObject object, String name) {
        if (object == null || !object.has(name) || object.get(name).isJsonNull()) {
            return null;
        }
        String value = object.get(name).getAsString();
        return value.trim().length() == 0 ? null : value;
    }

    private static long number(JsonObject object, String name) {
        String value = text(object, name);
        if (value == null) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static long dayStart(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
