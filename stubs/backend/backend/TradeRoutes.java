/*
 * Stand-in for the trade server (trade-frontend) and, through MebsExchange, the exchanges' own
 * MEBS servers: the trade routes of the backend stand-in.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnorel.trade.model.BizFundFacadeVo;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.trade.common.vo.BankCodeVo;
import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;
import com.zx.datamodels.trade.common.vo.CancelEntrustVo;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.common.vo.DealInfoVo;
import com.zx.datamodels.trade.common.vo.FundInfoVo;
import com.zx.datamodels.trade.common.vo.MaximumBuyVo;
import com.zx.datamodels.trade.common.vo.NormalEntrustVo;
import com.zx.datamodels.trade.common.vo.OrderInfoVo;
import com.zx.datamodels.trade.common.vo.RevocableOrderVo;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;
import com.zx.datamodels.trade.entity.TradeExchCat;
import com.zx.datamodels.trade.entity.TradeFunc;
import com.zx.datamodels.trade.entity.TradeFuncCat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade server (the JSON "trade-frontend"), which the app reaches through
 * ApiHelper/VolleyClient.post at {@code <trade host>/trade-frontend/...}: the list of exchanges
 * that trade through the app, the password encryption for the MEBS exchanges, logout of several
 * accounts, and for each "direct" exchange ({@code {tradeSys}/...}) login, orders, cancels,
 * positions, funds, deals and bank transfers. Also registers the MEBS exchanges
 * ({@link MebsExchange}) at the URLs their srvURLMap names. Everything is computed by
 * {@link TradeBook} from the request and the stored state; an unknown or expired trade token is
 * answered with the exchanges' -201, which the shared DataResponse.buildError turns into errorNo
 * "101" (the app's "token expired").
 */
public class TradeRoutes implements Route {
    private static final String[] DIRECT_OPS = {"check_user_passwd", "check_user", "logout", "modify_passwd",
            "bank_code_query", "open_position_query", "fund_info_query", "fund_facade", "order_query",
            "revocable_order_query", "cancel_entrust", "normal_entrust", "maximum_buy_query", "deal_query",
            "deliver_query", "inbank_operate", "bank_transfer_water_query", "stock/snap", "pull/funcs"};

    private final TradeBook book;

    TradeRoutes(Backend backend) {
        book = new TradeBook(backend.store().market);
        backend.json(Backend.TRADE + "trade/pull/trade_enabled", this);
        backend.json(Backend.TRADE + "trade/app/encrypt", this);
        backend.json(Backend.TRADE + "logout/all", this);
        // the order form's commodity list and look-up for the JSON exchanges (the MEBS ones read
        // their own commodity list at login)
        backend.json(Backend.MARKET + "quote/trade/market/stocks/all", this);
        backend.json(Backend.MARKET + "quote/trade/market/stocks", this);
        MebsExchange mebs = new MebsExchange(book);
        for (TradeBook.Desk desk : book.desks()) {
            if ("client".equals(desk.tradeType)) {
                backend.json(Backend.TRADE + desk.tradeSys + "/pull/funcs", this);
                for (String url : MebsExchange.srvUrlMap("", desk.tradeName).values()) {
                    if (url.startsWith("/")) {
                        backend.raw(url, mebs);
                    }
                }
            } else {
                for (String op : DIRECT_OPS) {
                    backend.json(Backend.TRADE + desk.tradeSys + "/" + op, this);
                }
            }
        }
    }

    @Override
    public Object answer(Call call) throws Refusal {
        synchronized (book) {
            if (call.path.startsWith(Backend.MARKET)) {
                return tradeSnaps(book, call.path.endsWith("/all"), call.fields);
            }
            try {
                DataResponse<?> resp = route(book, call.path.substring(Backend.TRADE.length()), call.fields, call.backend.baseUrl());
                return new Codec.Message(resp.getData(), resp.getMsg(), resp.getDataVer());
            } catch (TradeBook.TradeException e) {
                // the trade server's own error mapping (e.g. -201 to 101, "token expired")
                DataResponse<?> error = DataResponse.buildError(e.code, e.getMessage());
                throw new Refusal(error.getCode(), error.getMsg(), error.getErrorNo());
            }
        }
    }

    private DataResponse<?> route(TradeBook book, String path, JsonObject req, String baseUrl) throws TradeBook.TradeException {
        if ("trade/pull/trade_enabled".equals(path)) {
            return DataResponse.buildSuccess(exchangeCats(book, baseUrl), 1);
        }
        if ("trade/app/encrypt".equals(path)) {
            return DataResponse.buildSuccess(TradeBook.encrypt(str(req, "market"), str(req, "accountContent"), str(req, "password")));
        }
        if ("logout/all".equals(path)) {
            if (req.has("tradeTokens") && req.get("tradeTokens").isJsonArray()) {
                for (JsonElement e : req.getAsJsonArray("tradeTokens")) {
                    JsonObject t = e.getAsJsonObject();
                    TradeBook.Desk desk = book.deskBySys(str(t, "tradeSys"));
                    if (desk != null) {
                        book.logout(desk, str(t, "userToken"));
                    }
                }
            }
            return DataResponse.buildSuccess("");
        }
        int slash = path.indexOf('/');
        TradeBook.Desk desk = book.deskBySys(path.substring(0, slash));
        String op = path.substring(slash + 1);
        if (desk == null) {
            throw new TradeBook.TradeException(TradeBook.ERR_ARGUMENT, "交易所不存在");
        }
        if ("pull/funcs".equals(op)) {
            return DataResponse.buildSuccess(funcs(desk));
        }
        if (!"direct".equals(desk.tradeType)) {
            throw new TradeBook.TradeException(TradeBook.ERR_ARGUMENT, "该交易所请使用客户端交易");
        }
        if ("check_user_passwd".equals(op)) {
            TradeBook.Session s = book.login(desk, str(req, "accountContent"), str(req, "password"));
            CheckUserPasswdVo vo = new CheckUserPasswdVo();
            vo.setUserToken(s.key);
            vo.setAccountContent(s.account.id);
            vo.setClientName(s.account.name);
            return DataResponse.buildSuccess(vo);
        }
        if ("check_user".equals(op)) {
            return DataResponse.buildSuccess(book.isAlive(desk, str(req, "userToken")));
        }
        TradeBook.Session session = book.session(desk, str(req, "userToken"), null);
        TradeBook.Account acct = session.account;
        if ("logout".equals(op)) {
            book.logout(desk, session.key);
            return DataResponse.buildSuccess(Boolean.TRUE);
        }
        if ("modify_passwd".equals(op)) {
            book.changePassword(acct, str(req, "password"), str(req, "modifyPassword"), str(req, "repeatModifyPassword"));
            return DataResponse.buildSuccess(Boolean.TRUE, "交易密码修改成功");
        }
        if ("bank_code_query".equals(op)) {
            BankCodeVo vo = new BankCodeVo();
            vo.setBankNo(acct.bankNo);
            vo.setBankName(acct.bankName);
            vo.setMoneyType("0");
            vo.setBankPasswordRequire("+fund");
            List<BankCodeVo> list = new ArrayList<BankCodeVo>();
            list.add(vo);
            return DataResponse.buildSuccess(list);
        }
        if ("open_position_query".equals(op)) {
            return DataResponse.buildSuccess(positions(book, desk, acct));
        }
        if ("fund_info_query".equals(op)) {
            return DataResponse.buildSuccess(fundInfo(book, desk, acct));
        }
        if ("fund_facade".equals(op)) {
            BizFundFacadeVo vo = new BizFundFacadeVo();
            List<BizOpenPositionVo> positions = positions(book, desk, acct);
            FundInfoVo fund = fundInfo(book, desk, acct);
            double income = 0;
            for (BizOpenPositionVo p : positions) {
                income += p.getIncomeBalance();
            }
            fund.setIncomeBalance(TradeBook.round2(income));
            vo.setFundInfoVo(fund);
            vo.setOpenPositionVos(positions);
            return DataResponse.buildSuccess(vo);
        }
        if ("order_query".equals(op)) {
            List<OrderInfoVo> list = new ArrayList<OrderInfoVo>();
            for (TradeBook.Order o : book.todaysOrders(acct)) {
                OrderInfoVo vo = new OrderInfoVo();
                fillOrder(book, desk, acct, o, vo);
                list.add(vo);
            }
            return DataResponse.buildSuccess(list);
        }
        if ("revocable_order_query".equals(op)) {
            List<RevocableOrderVo> list = new ArrayList<RevocableOrderVo>();
            for (TradeBook.Order o : book.todaysOrders(acct)) {
                if (o.isOpen()) {
                    RevocableOrderVo vo = new RevocableOrderVo();
                    vo.setEntrustNo(String.valueOf(o.no));
                    vo.setOtcCode(o.code);
                    vo.setOtcName(name(desk, o.code));
                    vo.setBusinessType(o.side);
                    vo.setBusinessName(o.side == TradeBook.BUY ? "买" : "卖");
                    vo.setEntrustPrice(o.price);
                    vo.setEntrustAmount((int) o.qty);
                    vo.setBusinessPrice(o.price);
                    vo.setBusinessAmount(o.dealt);
                    vo.setEntrustStatus(String.valueOf(o.status));
                    vo.setEntrustStatusStr(o.statusName());
                    vo.setEntrustTime(TradeBook.timeInt(o.time));
                    list.add(vo);
                }
            }
            return DataResponse.buildSuccess(list);
        }
        if ("cancel_entrust".equals(op)) {
            TradeBook.Order o = book.cancel(acct, str(req, "entrustNo"));
            CancelEntrustVo vo = new CancelEntrustVo();
            vo.setEntrustNo(String.valueOf(o.no));
            vo.setTradeDate(TradeBook.dateInt(book.now()));
            return DataResponse.buildSuccess(vo, "撤单成功");
        }
        if ("normal_entrust".equals(op)) {
            TradeBook.Order o = book.submit(desk, acct, str(req, "otcCode"), num(req, "businessType").intValue(),
                    num(req, "entrustPrice").doubleValue(), num(req, "entrustAmount").longValue());
            NormalEntrustVo vo = new NormalEntrustVo();
            vo.setEntrustNo(String.valueOf(o.no));
            vo.setTradeDate(TradeBook.dateInt(o.time));
            return DataResponse.buildSuccess(vo, "委托成功");
        }
        if ("maximum_buy_query".equals(op)) {
            String code = str(req, "otcCode");
            book.commodity(desk, code);
            MaximumBuyVo vo = new MaximumBuyVo();
            vo.setEnableAmount(book.maxQuantity(acct, code, num(req, "entrustPrice").doubleValue(), num(req, "businessType").intValue()));
            vo.setPrevBalance(acct.cash);
            return DataResponse.buildSuccess(vo);
        }
        if ("deal_query".equals(op)) {
            int today = TradeBook.dateInt(book.now());
            return DataResponse.buildSuccess(deals(desk, book.deals(acct, today, today)));
        }
        if ("deliver_query".equals(op)) {
            return DataResponse.buildSuccess(deals(desk, book.deals(acct, num(req, "startDate").intValue(), num(req, "endDate").intValue())));
        }
        if ("inbank_operate".equals(op)) {
            // transferDirection "1" is bank to account, "2" account to bank
            int direction = "2".equals(str(req, "transferDirection")) ? 1 : "1".equals(str(req, "transferDirection")) ? 0 : -1;
            TradeBook.Transfer t = book.transfer(acct, direction, str(req, "bankNo"), num(req, "occurBalance").doubleValue(), str(req, "fundPassword"));
            return DataResponse.buildSuccess(String.valueOf(t.no), (t.direction == 0 ? "入金" : "出金") + "成功");
        }
        if ("bank_transfer_water_query".equals(op)) {
            List<BankTransferWaterVo> list = new ArrayList<BankTransferWaterVo>();
            for (TradeBook.Transfer t : book.transfers(acct, num(req, "startDate").intValue(), num(req, "endDate").intValue())) {
                BankTransferWaterVo vo = new BankTransferWaterVo();
                vo.setFundAccount(acct.id);
                vo.setBankNo(t.bankNo);
                vo.setBankName(t.bankName);
                vo.setEntrustNo(String.valueOf(t.no));
                vo.setBusinessType(String.valueOf(t.direction == 0 ? 1 : 2));
                vo.setBusinessName(t.direction == 0 ? "银行转证券" : "证券转银行");
                vo.setMoneyType("0");
                vo.setMoneyName("人民币");
                vo.setOccurBalance(t.amount);
                vo.setEntrustStatus("2");
                vo.setEntrustName("成功");
                vo.setTradeDate(TradeBook.dateInt(t.time));
                vo.setEntrustTime(TradeBook.timeInt(t.time));
                list.add(vo);
            }
            return DataResponse.buildSuccess(list);
        }
        if ("stock/snap".equals(op)) {
            return DataResponse.buildSuccess(snap(desk, book.commodity(desk, str(req, "otcCode"))));
        }
        throw new TradeBook.TradeException(TradeBook.ERR_ARGUMENT, "不支持的请求：" + op);
    }

    /**
     * The commodities of the exchange the request names (exchangeId) as the order form lists them:
     * with "all" those whose code, name or pinyin contains searchKey (all when it is empty),
     * otherwise those in codes followed by code.
     */
    private static List<TradeSnapVo> tradeSnaps(TradeBook book, boolean all, JsonObject req) {
        List<TradeSnapVo> list = new ArrayList<TradeSnapVo>();
        TradeBook.Desk desk = null;
        for (TradeBook.Desk d : book.desks()) {
            if (d.exchangeId == num(req, "exchangeId").intValue()) {
                desk = d;
            }
        }
        if (desk == null) {
            return list;
        }
        List<TradeBook.Commodity> found = new ArrayList<TradeBook.Commodity>();
        if (all) {
            String key = str(req, "searchKey");
            key = key == null ? "" : key.trim().toLowerCase();
            for (TradeBook.Commodity c : desk.commodities.values()) {
                if (key.length() == 0 || c.code.toLowerCase().contains(key) || c.name.toLowerCase().contains(key)
                        || (c.pinyin != null && c.pinyin.toLowerCase().contains(key))) {
                    found.add(c);
                }
            }
        } else {
            List<String> codes = new ArrayList<String>();
            if (req.has("codes") && req.get("codes").isJsonArray()) {
                for (JsonElement e : req.getAsJsonArray("codes")) {
                    codes.add(e.getAsString());
                }
            }
            if (str(req, "code") != null) {
                codes.add(str(req, "code"));
            }
            for (String code : codes) {
                TradeBook.Commodity c = desk.commodities.get(code);
                if (c != null) {
                    found.add(c);
                }
            }
        }
        for (TradeBook.Commodity c : found) {
            TradeSnapVo vo = new TradeSnapVo();
            vo.setCode(c.code);
            vo.setName(c.name);
            vo.setPinyin(c.pinyin);
            vo.setMarketId(desk.marketId);
            vo.setStatus(c.status);
            vo.setMinPrice(c.limitDown());
            vo.setMaxPrice(c.limitUp());
            vo.setFloatnum(c.tick);
            vo.setPreClosePrice(c.preClose);
            list.add(vo);
        }
        return list;
    }

    private List<TradeExchCat> exchangeCats(TradeBook book, String baseUrl) {
        Map<String, TradeExchCat> cats = new LinkedHashMap<String, TradeExchCat>();
        for (TradeBook.Desk d : book.desks()) {
            TradeExchCat cat = cats.get(d.category);
            if (cat == null) {
                cat = new TradeExchCat();
                cat.setCatName(d.category);
                cat.setExchs(new ArrayList<Exchange>());
                cats.put(d.category, cat);
            }
            Exchange x = new Exchange();
            x.setExchangeId(d.exchangeId);
            x.setMarketId(d.marketId);
            x.setName(d.name);
            x.setShortName(d.shortName);
            x.setNamePinyin(d.namePinyin);
            x.setShortNamePinyin(d.shortNamePinyin);
            x.setDesText(d.desText);
            x.setTradeSys(d.tradeSys);
            x.setTradeName(d.tradeName);
            x.setTradeType(d.tradeType);
            x.setTradeEnabled(Boolean.TRUE);
            x.setFrontUse(Boolean.TRUE);
            x.setTradePosition(cat.getExchs().size() + 1);
            if ("client".equals(d.tradeType)) {
                x.setGnntMarketId(d.gnntMarketId);
                x.setSrvURLMap(MebsExchange.srvUrlMap(baseUrl, d.tradeName));
            }
            cat.getExchs().add(x);
        }
        return new ArrayList<TradeExchCat>(cats.values());
    }

    private static List<TradeFuncCat> funcs(TradeBook.Desk desk) {
        List<TradeFuncCat> cats = new ArrayList<TradeFuncCat>();
        cats.add(funcCat("查询", func("当日委托", 601), func("当日成交", 602), func("历史成交", 604)));
        if ("client".equals(desk.tradeType)) {
            cats.add(funcCat("资金", func("出入金", 611), func("转账流水", 612), func("修改资金密码", 613)));
        } else {
            cats.add(funcCat("资金", func("银行转账", 611), func("转账流水", 612)));
        }
        return cats;
    }

    private static TradeFuncCat funcCat(String name, TradeFunc... funcs) {
        TradeFuncCat cat = new TradeFuncCat();
        cat.setCatName(name);
        List<TradeFunc> list = new ArrayList<TradeFunc>();
        for (TradeFunc f : funcs) {
            list.add(f);
        }
        cat.setFuncs(list);
        return cat;
    }

    private static TradeFunc func(String name, int objType) {
        TradeFunc f = new TradeFunc();
        f.setFuncName(name);
        f.setObjType(objType);
        return f;
    }

    private static List<BizOpenPositionVo> positions(TradeBook book, TradeBook.Desk desk, TradeBook.Account acct) {
        List<BizOpenPositionVo> list = new ArrayList<BizOpenPositionVo>();
        for (TradeBook.Holding h : acct.holdings.values()) {
            double last = book.lastPrice(desk, h.code, h.cost);
            BizOpenPositionVo vo = new BizOpenPositionVo();
            vo.setFundAccount(acct.id);
            vo.setMarketId(desk.marketId);
            vo.setOtcCode(h.code);
            vo.setOtcName(name(desk, h.code));
            vo.setHoldAmount((int) h.qty);
            vo.setEnableAmount((int) h.available());
            vo.setCostPrice(h.cost);
            vo.setLastPrice(last);
            double mv = TradeBook.round2(last * h.qty);
            vo.setMarketValue(mv);
            double income = TradeBook.round2(mv - h.cost * h.qty);
            vo.setIncomeBalance(income);
            vo.setIncomeBalanceRate(h.cost > 0 ? TradeBook.round2(income / (h.cost * h.qty) * 100) : 0);
            list.add(vo);
        }
        return list;
    }

    private static FundInfoVo fundInfo(TradeBook book, TradeBook.Desk desk, TradeBook.Account acct) {
        FundInfoVo vo = new FundInfoVo();
        double mv = book.marketValue(desk, acct);
        vo.setFundAccount(acct.id);
        vo.setFundAccountName(acct.name);
        vo.setMoneyType("0");
        vo.setBankNo(acct.bankNo);
        vo.setBankName(acct.bankName);
        vo.setCurrentBalance(TradeBook.round2(acct.cash + acct.frozen));
        vo.setEnableBalance(acct.cash);
        vo.setFrozenBalance(acct.frozen);
        vo.setFetchBalance(acct.cash);
        vo.setFetchCash(acct.cash);
        vo.setFundBalance(TradeBook.round2(acct.cash + acct.frozen));
        vo.setMarketValue(mv);
        vo.setAssetBalance(TradeBook.round2(acct.cash + acct.frozen + mv));
        return vo;
    }

    private static void fillOrder(TradeBook book, TradeBook.Desk desk, TradeBook.Account acct, TradeBook.Order o, OrderInfoVo vo) {
        vo.setEntrustNo(String.valueOf(o.no));
        vo.setOtcCode(o.code);
        vo.setOtcName(name(desk, o.code));
        vo.setBusinessType(o.side);
        vo.setBusinessName(o.side == TradeBook.BUY ? "买" : "卖");
        vo.setEntrustPrice(o.price);
        vo.setEntrustAmount((int) o.qty);
        vo.setBusinessPrice(book.averageDealPrice(acct, o));
        vo.setBusinessAmount(o.dealt);
        vo.setEntrustStatus(String.valueOf(o.status));
        vo.setEntrustStatusStr(o.statusName());
        vo.setEntrustTime(TradeBook.timeInt(o.time));
    }

    private static List<DealInfoVo> deals(TradeBook.Desk desk, List<TradeBook.Deal> deals) {
        List<DealInfoVo> list = new ArrayList<DealInfoVo>();
        for (TradeBook.Deal d : deals) {
            DealInfoVo vo = new DealInfoVo();
            vo.setEntrustNo(String.valueOf(d.orderNo));
            vo.setBusinessNo(d.no);
            vo.setOtcCode(d.code);
            vo.setOtcName(name(desk, d.code));
            vo.setBusinessName(d.side == TradeBook.BUY ? "买" : "卖");
            vo.setBusinessPrice(d.price);
            vo.setBusinessAmount((int) d.qty);
            vo.setBusinessBalance(TradeBook.round2(d.price * d.qty));
            vo.setTradeDate(TradeBook.dateInt(d.time));
            vo.setBusinessTime(TradeBook.timeInt(d.time));
            list.add(vo);
        }
        return list;
    }

    private static QuoteSnap snap(TradeBook.Desk desk, TradeBook.Commodity c) {
        QuoteSnap s = new QuoteSnap();
        s.setMarket(desk.marketId);
        s.setCode(c.code);
        s.setName(c.name);
        s.setPreClosePrice(c.preClose);
        s.setOpenPrice(c.open);
        s.setHighPrice(c.high);
        s.setLowPrice(c.low);
        s.setCurrentPrice(c.last);
        s.setTotalAmount(c.volume);
        s.setTotalMoney(c.turnover);
        s.setMaxPrice(c.limitUp());
        s.setMinPrice(c.limitDown());
        s.setStatus(c.status);
        double wave = TradeBook.round2(c.last - c.preClose);
        s.setWave(wave);
        s.setWaveRate(c.preClose > 0 ? TradeBook.round2(wave / c.preClose * 100) : 0);
        List<Double> bp = new ArrayList<Double>();
        List<Long> bq = new ArrayList<Long>();
        List<Double> sp = new ArrayList<Double>();
        List<Long> sq = new ArrayList<Long>();
        for (int i = 0; i < 5; i++) {
            bp.add(i < c.bids.size() ? c.bids.get(i).price : 0d);
            bq.add(i < c.bids.size() ? c.bids.get(i).qty : 0L);
            sp.add(i < c.asks.size() ? c.asks.get(i).price : 0d);
            sq.add(i < c.asks.size() ? c.asks.get(i).qty : 0L);
        }
        s.setBuyPrices(bp);
        s.setBuyAmounts(bq);
        s.setSellPrices(sp);
        s.setSellAmounts(sq);
        return s;
    }

    private static String name(TradeBook.Desk desk, String code) {
        TradeBook.Commodity c = desk.commodities.get(code);
        return c != null ? c.name : code;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Number num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (Exception ex) {
            return 0;
        }
    }
}
