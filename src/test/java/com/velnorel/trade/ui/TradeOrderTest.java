package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.widget.TradeFloatHeaderContentView;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import backend.Backend;
import backend.Call;
import backend.Refusal;
import backend.Route;
import backend.TradeBook;

/**
 * Jobs 2, 5 and 6: buy a stock picked on the buy page (price from the quote, the maximum quantity
 * from the trade server) and confirm; the holdings page shows the position and the assets; sell
 * from the holdings likewise; the "more" page's queries show the orders and the deals. A quantity
 * above the maximum and an empty price are refused. Under the buy form (job 49) the order book of
 * a market priced in tenths and the deals pie.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderTest extends TradeRun {
    @Test
    public void jsonExchange_buyHoldSellAndQuery() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "华南文交", "880001", "111111");
        TradeBook.Account account = TradeRun.serverAccount("south", "880001");
        // the trade page's content, measured before it is handed its scroll view
        new TradeFloatHeaderContentView(main).measure(0, 0);

        // buy: pick 700101; the best ask comes in as the price, the maximum from the cash
        View buy = TradeTab.page(main, "买入");
        TradeRun.pickStock(buy, "700101", "山水画册");
        TradeRun.awaitText(buy, "5293");
        assertEquals("18.89", TradeRun.text(buy, "price_et"));

        TradeRun.type(buy, "quantity_et", "6000");
        assertEquals("买入量不能大于最大买入量5293", TradeRun.lastToast());
        assertEquals("", TradeRun.text(buy, "quantity_et"));
        TradeRun.type(buy, "price_et", "");
        TradeRun.type(buy, "quantity_et", "100");
        TradeRun.click(buy, "confirm_btn");
        assertEquals("请输入大于0的正确价格", TradeRun.lastToast());

        TradeRun.type(buy, "price_et", "18.89");
        TradeRun.awaitText(buy, "5293");
        TradeRun.type(buy, "quantity_et", "100");
        TradeRun.confirmOrder(buy, "确定买入");
        assertEquals(100, account.holdings.get("700101").qty);

        // the deal in the holdings and the assets: 1889.00 left the cash, 2000 x 9.42 + 100 x 18.89
        holdings(main, "山水画册", "1889.00", "98111.00", "20729.00", "118840.00");

        // sell: a tap on a holding picks it; the best bid comes in as the price
        View sell = TradeTab.page(main, "卖出");
        TradeRun.awaitText(sell, "青瓷小品");
        TradeRun.tap(sell, "青瓷小品");
        TradeRun.awaitText(sell, "2000");
        assertEquals("9.41", TradeRun.text(sell, "price_et"));
        TradeRun.type(sell, "quantity_et", "500");
        TradeRun.confirmOrder(sell, "确定卖出");
        assertEquals(1500, account.holdings.get("700102").qty);

        queries(main, "[查询, 当日委托, 当日成交, 历史成交, 资金, 银行转账, 转账流水]", "山水画册", "青瓷小品", "全部成交");

        // the sell page's quote answered after an account change (it clears the picked stock)
        QuoteAllEvent quote = EventBus.getDefault().getStickyEvent(QuoteAllEvent.class);
        EventBus.getDefault().post(new TradeAccountEvent(EventBus.getDefault().getStickyEvent(TradeAccountEvent.class).getAccount()));
        EventBus.getDefault().post(new QuoteAllEvent(4, quote.getHandlerObj(), quote.getQuoteAll()));
        assertEquals("", TradeRun.subscriberErrors());

        // a quote without its market's info, then one answered after the trade tab is gone
        final Route quoteAll = backend.route(Backend.MARKET + "quote/stock/all");
        final CountDownLatch left = new CountDownLatch(1);
        backend.json(Backend.MARKET + "quote/stock/all", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject all = (JsonObject) quoteAll.answer(call);
                all.remove("marketInfo");
                return all;
            }
        });
        buy = TradeTab.page(main, "买入");
        TradeRun.pickStock(buy, "700102", "青瓷小品");
        TradeRun.awaitText(buy, "9.43");
        backend.json(Backend.MARKET + "quote/stock/all", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return quoteAll.answer(call);
            }
        });
        sell = TradeTab.page(main, "卖出");
        TradeRun.tap(sell, "山水画册");
        main.getSupportFragmentManager().beginTransaction().remove(TradeTab.tradeTab(main)).commitNow();
        left.countDown();
        AppRun.settleAnswers(backend);
        AppRun.runClock(60000);
        backend.json(Backend.MARKET + "quote/stock/all", quoteAll);
    }

    @Test
    public void mebsExchange_buyHoldSellAndQuery() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "东方邮币", "660001", "111111");

        // 60 at 132.6 take 20 at 132.5 and 30 at 132.6 (6628.00); 10 stay open (1326.00 frozen)
        View buy = TradeTab.page(main, "买入");
        TradeRun.pickStock(buy, "600001", "生肖猴大版");
        // the best ask comes in as the price, the maximum from the cash
        TradeRun.awaitText(buy, "1509");
        assertEquals("132.5", TradeRun.text(buy, "price_et"));
        // the order book under the form: five levels each side, a price step (0.1) apart
        View book = TradeRun.view(buy, "extending_data_layout");
        TradeRun.awaitText(book, "132.9");
        assertTrue(TradeRun.texts(book).toString(), TradeRun.texts(book).containsAll(Arrays.asList(
                "132.8", "132.7", "132.6", "132.5", "132.3", "132.2", "132.1", "132.0", "131.9")));
        // its deals tab: the pie of deal sizes, a colour a slice, and its legend
        TradeRun.click(book, "cj_btn");
        TradeRun.awaitText(book, "特大");
        PieChart pie = (PieChart) TradeRun.view(book, "pieChart");
        assertEquals(8, new HashSet<Integer>(pie.getData().getDataSet().getColors()).size());
        TradeRun.type(buy, "price_et", "132.6");
        TradeRun.type(buy, "quantity_et", "60");
        TradeRun.confirmOrder(buy, "确定买入");
        TradeBook.Order order = TradeRun.serverAccount("east", "660001").orders.get(0);
        assertEquals(TradeBook.ST_PART_DEALT, order.status);

        // 50 x 214.10 + 50 x 132.60
        holdings(main, "生肖猴大版", "6630.00", "192046.00", "17335.00", "210707.00");

        View sell = TradeTab.page(main, "卖出");
        TradeRun.awaitText(sell, "熊猫金卡");
        // a tap on a holding while the list is filtered to another one
        TradeRun.type(sell, "search_et", "熊猫");
        TradeRun.tap(sell, "生肖猴大版");
        assertEquals("", TradeRun.subscriberErrors());
        TradeRun.type(sell, "search_et", "");
        ((View) TradeRun.view(sell, "search_et").getParent()).performClick();
        TradeRun.tap(sell, "熊猫金卡");
        TradeRun.awaitText(sell, "50");
        TradeRun.type(sell, "quantity_et", "60");
        assertEquals("卖出量不能大于最大卖出量50", TradeRun.lastToast());
        // 30 at the best bid (214.1) take the 20 bid there; 10 stay open
        TradeRun.type(sell, "quantity_et", "30");
        TradeRun.confirmOrder(sell, "确定卖出");

        queries(main, "[查询, 当日委托, 当日成交, 历史成交, 资金, 出入金, 转账流水, 修改资金密码]", "生肖猴大版", "熊猫金卡",
                "部分成交");
    }

    /** The holdings page: the position's row and the assets (available, market value, total). */
    private static void holdings(MainActivity main, String name, String value, String usable, String marketValue,
            String total) {
        View holdings = TradeTab.page(main, "持仓");
        ListView list = (ListView) TradeRun.view(holdings, "listView");
        TradeRun.awaitRow(list, name);
        assertTrue(TradeRun.rows(list).toString(), TradeRun.rows(list).contains(value));
        assertEquals(usable, TradeRun.text(holdings, "usable_tv"));
        assertEquals(marketValue, TradeRun.text(holdings, "amount_market_value_tv"));
        assertEquals(total, TradeRun.text(holdings, "amount_money_tv"));
    }

    /**
     * The "more" page's functions (as the exchange's server lists them); from there today's
     * orders (both, one with the status), today's deals and the deal history.
     */
    private static void queries(MainActivity main, String functions, String bought, String sold, String status) {
        View more = TradeTab.page(main, "更多");
        TradeRun.awaitText(more, "当日委托");
        assertEquals(functions, TradeRun.texts(more).toString());
        Activity orders = TradeRun.tapAndFollow(main, "当日委托");
        TradeRun.awaitText(orders, bought);
        assertTrue(TradeRun.texts(orders).contains(sold));
        assertTrue(TradeRun.texts(orders).contains(status));
        orders.finish();

        Activity deals = TradeRun.tapAndFollow(main, "当日成交");
        TradeRun.awaitText(deals, bought);
        assertTrue(TradeRun.texts(deals).toString(), TradeRun.texts(deals).contains(sold));
        deals.finish();

        Activity history = TradeRun.tapAndFollow(main, "历史成交");
        TradeRun.awaitText(history, bought);
        assertTrue(TradeRun.texts(history).contains(sold));
    }
}
