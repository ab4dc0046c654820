/*
 * Drives a buy-or-sell order form with a stock picker, a price input, a quantity input with
 * fraction shortcuts, and a confirm button; tradeType from the arguments picks the side. On the
 * buy side the stock list comes from searches, and on the sell side it comes from held positions.
 * Selecting a stock sets the price bounds and posts a sticky TradeCodeInfoEvent. Each accepted
 * price asks the server for the largest tradable quantity, and typed quantities are trimmed
 * against it. Confirm validates through OrderValidator and submits from a dialog. Shared state is
 * selectedStock, maxQuantity and tradeSnapList, and EventBus handlers run only between
 * onContentReady and onDestroyView.
 */
package com.velnorel.trade.ui.trade;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.velnorel.trade.model.MarketWuDangModel;
import com.velnorel.trade.model.eventBus.EntrustSuccessEvent;
import com.velnorel.trade.model.eventBus.KeyboardListenerEvent;
import com.velnorel.trade.model.eventBus.OpenPositionEvent;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.QuoteSnapEvent;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.model.eventBus.TradeBizOpenPositionVoEvent;
import com.velnorel.trade.model.eventBus.TradeCodeInfoEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.velnorel.trade.ui.market.WuDangFragment;
import com.velnorel.trade.widget.TradePriceInputView;
import com.velnorel.trade.widget.TradeQuantityLevelView;
import com.velnorel.trade.widget.TradeSpinner;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.trade.common.vo.MaximumBuyVo;
import com.zx.datamodels.trade.common.vo.OpenPositionVo;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import app.account.ExpiredLoginCallback;
import app.account.OrderValidator;
import app.account.TradeSessionManager;
import app.adapter.StockSpinnerAdapter;
import app.api.QuoteApi;
import app.api.TradeApi;
import app.callback.ResponseCallback;
import app.dialog2.EntrustConfirmDialog;
import app.exchange.ExchangeRegistry;
import app.exchange.TradeSnapshotCache;
import app.inject.ViewInjector;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.StatEvents;
import app.util.ToastUtil;
import com.android.volley.Request;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks through its own onClick, which bindListeners attaches to the floor price,
 * ceiling price and confirm views. Quote, position and order events arrive over EventBus on the
 * main thread, so every field is read and written on that one thread.
 */
public class TradeOperationFragment extends BaseFragment
{

    /**
     * Filled by ViewInjector in findViews using the quoted id string, so every injected view is
     * null until findViews has run.
     */
    @ViewInject("spinner")
    private TradeSpinner stockSpinner;
    @ViewInject("mListView")
    private ListView stockListView;

    @ViewInject("trade_price_input_view")
    private TradePriceInputView priceInputView;

    @ViewInject("floor_price_btn")
    private View floorPriceBtn;
    @ViewInject("floor_price_tv")
    private TextView floorPriceTv;
    @ViewInject("ceiling_price_btn")
    private View ceilingPriceBtn;
    @ViewInject("ceiling_price_tv")
    private TextView ceilingPriceTv;

    @ViewInject("quantity_et_layout")
    private View quantityLayout;
    @ViewInject("quantity_et")
    private EditText quantityEt;
    @ViewInject("max_quantity_tv")
    private TextView maxQuantityTv;
    @ViewInject("max_quantity_label_tv")
    private TextView maxQuantityLabelTv;

    @ViewInject("trade_quantity_level_view")
    private TradeQuantityLevelView quantityLevelView;

    @ViewInject("confirm_btn")
    private TextView confirmBtn;

    /**
     * 交易类型 1.买入 2.卖出
     */
    private int tradeType;
    /**
     * Kept to recognise a sticky event delivered a second time by identity. Its type is also
     * reused when a deferred position is finally selected.
     */
    private OpenPositionEvent lastOpenPositionEvent;
    /**
     * Compared by identity so a re-delivered sticky account event does not reset the form twice.
     */
    private TradeAccountEvent lastAccountEvent;
    /**
     * Holds a requested position that arrived while tradeSnapList was empty. loadSnapsByCodes or
     * showStockList selects it after the list fills, then clears it.
     */
    private OpenPositionVo pendingOpenPosition;

    /**
     * Identity guard so the same sticky quote event is not applied twice.
     */
    private QuoteAllEvent lastQuoteEvent;
    private TradeExchangeEvent exchangeEvent;

    private Handler handler = new Handler();
    /**
     * The in-flight maximum-quantity query. It is cancelled before a new one starts, so an answer
     * for an older price cannot overwrite maxQuantity.
     */
    private Request maxBuyRequest;

    /**
     * 当前列表
     */
    private List<TradeSnapVo> tradeSnapList = new ArrayList<>();
    private StockSpinnerAdapter adapter;
    /**
     * 可交易数量
     */
    private long maxQuantity;
    /**
     * Holds the validated order price, not a money total. checkOrderInput sets it and the submit
     * call reads it.
     */
    private double amount;

    /**
     * The quantity that passed checkOrderInput. Only that validated value reaches the confirm
     * dialog and submission.
     */
    private long quantity;

    /**
     * 当前选中股票
     */
    private TradeSnapVo selectedStock;

    /**
     * When an order-book row is tapped, its price is put into the price input, formatted with the
     * selected stock's floatnum. Rows with price 0 and taps made before any stock is selected are
     * ignored. Setting the text runs the price watcher, which validates the value and queries the
     * maximum quantity.
     */
    private WuDangFragment.OnWuDangItemClickListener wuDangListener = new WuDangFragment.OnWuDangItemClickListener()
    {
        @Override
        public void onItemClick(MarketWuDangModel item)
        {
            StatEvents.logEventWithLabel(getActivity(), "click_trade_wudang_270", tradeType == 1 ? "" : "");
            if (selectedStock != null)
            {
                if (item.getPrice() != 0)
                {
                    priceInputView.setText(NumberFormatter.formatWithDecimalsOf(item.getPrice(), selectedStock.getFloatnum()));
                }
            }
        }
    };

    /**
     * Hands out the single listener instance so it can be wired into a WuDangFragment.
     */
    public WuDangFragment.OnWuDangItemClickListener getOnWuDangListener()
    {
        return wuDangListener;
    }

    /**
     * Stores the side under "extra_type". shouldLoadContent reads it back into tradeType.
     */
    public static TradeOperationFragment newInstance(int type)
    {
        TradeOperationFragment fragment = new TradeOperationFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registering here delivers the latest sticky account, quote and position events straight
     * away. It pairs with the unregister in onDestroyView, so no handler touches views after they
     * are gone.
     */
    @Override
    protected void onContentReady(boolean isCache)
    {
        super.onContentReady(isCache);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets tradeType before findViews styles the views. Missing arguments leave it 0, which takes
     * the sell-colour branch in findViews and maps to event type 0, so no quote or position event
     * is matched.
     */
    @Override
    protected boolean shouldLoadContent()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            tradeType = args.getInt("extra_type");
        }
        return true;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.trade_fragment_operation;
    }

    @Override
    protected void findViews()
    {
        // Must run first, because every line below dereferences the injected views.
        ViewInjector.injectViews(this, rootView);

        stockSpinner.setListView(stockListView);
        // Side 1 gets buy_color and the buy drawables. Every other value falls to the sell
        // styling.
        if (tradeType == 1)
        {
            int themeColor = getResources().getColor(R.color.buy_color);
            stockSpinner.setThemeColor(themeColor);
            priceInputView.setThemeColor(themeColor);

            quantityLevelView.setItemBg(R.drawable.trade_selector_trade_buy_quantity_level_bg);
            // Assumes the quantity box background is a GradientDrawable, otherwise the cast
            // throws. It gets a 1-pixel stroke in the side's theme colour.
            GradientDrawable quantityLayoutBg = (GradientDrawable) quantityLayout.getBackground();
            quantityLayoutBg.setStroke(1, themeColor);
            maxQuantityTv.setTextColor(themeColor);

            confirmBtn.setBackgroundResource(R.drawable.trade_selector_red_round_bg);
            confirmBtn.setText("");
            quantityEt.setHint("");
            maxQuantityLabelTv.setText("");
        }
        else
        {
            int themeColor = getResources().getColor(R.color.sell_color);
            stockSpinner.setThemeColor(themeColor);
            priceInputView.setThemeColor(themeColor);

            quantityLevelView.setItemBg(R.drawable.trade_selector_trade_sell_quantity_level_bg);
            GradientDrawable quantityLayoutBg = (GradientDrawable) quantityLayout.getBackground();
            quantityLayoutBg.setStroke(1, themeColor);
            maxQuantityTv.setTextColor(themeColor);

            confirmBtn.setBackgroundResource(R.drawable.trade_selector_sell_btn_round_bg);
            confirmBtn.setText("");
            quantityEt.setHint("");
            maxQuantityLabelTv.setText("");
        }

        // Root height is only known after layout, so the dropdown list is sized on the first
        // pre-draw. The listener removes itself, so this runs once. For example, a root 1100 px
        // tall gives a list height of 1100*4/6 = 733 and a top of 1100*9/55 - 2 = 178.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Assumes the list sits in a FrameLayout, otherwise the cast throws.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stockListView.getLayoutParams();

                params.height = rootView.getHeight() * 4 / 6;
                stockListView.setLayoutParams(params);

                stockListView.setY(rootView.getHeight() * 9 / 55 - 2);
                // Returning true lets this first frame draw with the new size.
                return true;
            }
        });

        adapter = new StockSpinnerAdapter(getActivity());
        adapter.setSpinner(stockSpinner);
        stockSpinner.setAdapter(adapter);
    }

    @Override
    protected void bindListeners()
    {

        // Tapping the max-quantity label or value moves focus to the quantity box, opens the soft
        // keyboard and announces it with KeyboardListenerEvent(true).
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                quantityEt.requestFocus();

                showSoftInput(quantityEt);

                EventBus.getDefault().post(new KeyboardListenerEvent(true));
            }
        };

        maxQuantityLabelTv.setOnClickListener(onClickListener);
        maxQuantityTv.setOnClickListener(onClickListener);

        // Posts the keyboard event only on finger lift. Returning false leaves the EditText free
        // to handle the touch itself, such as focus and cursor placement.
        priceInputView.getPriceEt().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    EventBus.getDefault().post(new KeyboardListenerEvent(true));
                }
                return false;
            }
        });

        quantityEt.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    EventBus.getDefault().post(new KeyboardListenerEvent(true));
                }
                return false;
            }
        });

        // Trims quantity input as it is typed. Text that exceeds maxQuantity or does not parse has
        // the characters just inserted removed again.
        quantityEt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (selectedStock == null)
                {
                    return;
                }

                String text = s.toString().trim();
                if (!TextUtils.isEmpty(text))
                {
                    // With no known maximum nothing can be checked, so the text is left as typed.
                    if (maxQuantity == 0)
                    {
                        return;
                    }

                    // -1 marks rejected input. It stays -1 when parsing fails, for example
                    // non-digits or a value too large for a long, and it is forced to -1 when the
                    // value exceeds maxQuantity.
                    long quantity = -1;

                    try
                    {
                        quantity = Long.parseLong(text);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }

                    if (quantity > maxQuantity)
                    {
                        if (tradeType == 2)
                        {
                            quantity = -1;
                            ToastUtil.showShortToast(getActivity(), "卖出量不能大于最大卖出量" + maxQuantity);
                        }
                        else
                        {
                            quantity = -1;
                            ToastUtil.showShortToast(getActivity(), "买入量不能大于最大买入量" + maxQuantity);
                        }
                    }

                    // For example, with maxQuantity 500, typing a fourth "0" after "500" gives s =
                    // "5000", start 3 and count 1. The rebuilt text is "500", and the cursor moves
                    // to its end.
                    if (quantity == -1)
                    {
                        String newText = null;

                        try
                        {
                            // Cuts out the range [start, start+count) that this change inserted.
                            // The setText call re-enters this watcher with the shorter text, which
                            // now passes.
                            newText = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (newText != null)
                        {
                            quantityEt.setText(newText);
                            quantityEt.setSelection(newText.length());
                        }
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Checks the price after each edit. An empty price clears the known maximum. A price with
        // too many decimals or above getMaxPrice has its new characters removed, and any other
        // price starts a maximum-quantity query.
        priceInputView.addTextWatcher(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (selectedStock == null)
                {
                    return;
                }

                String text = s.toString().trim();
                if (TextUtils.isEmpty(text))
                {
                    maxQuantity = 0;
                    maxQuantityTv.setText("- -");
                }
                else
                {
                    String[] datas = text.split("\\.");
                    // Allowed decimals are counted from the text form of floatnum. For example,
                    // 0.01 prints as "0.01", and its fraction part "01" allows 2 decimals.
                    String[] floatNumString = String.valueOf(selectedStock.getFloatnum()).split("\\.");

                    int floatNum = 0;
                    if (floatNumString.length > 1)
                    {
                        floatNum = floatNumString[1].length();
                    }
                    // A price that cannot be parsed, such as ".", stays 0. That passes both checks
                    // below, and requestMaxBuy then stops on the zero price.
                    double price = 0;
                    try
                    {
                        price = Double.parseDouble(text);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }

                    // For example, with floatnum 0.01, typing "5" after "12.34" gives a 3-digit
                    // fraction, so the "5" is removed and "12.34" stays. Only the ceiling case
                    // shows a toast.
                    if ((datas.length > 1 && datas[1].length() > floatNum) || price > selectedStock.getMaxPrice())
                    {
                        if (price > selectedStock.getMaxPrice())
                        {
                            ToastUtil.showShortToast(getActivity(), "委托价不能大于涨停价");
                        }
                        String newText = null;

                        try
                        {
                            newText = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (newText != null)
                        {
                            priceInputView.setText(newText);
                            priceInputView.setSelection(newText.length());
                        }
                    }
                    else
                    {
                        // Every accepted keystroke issues a query, and requestMaxBuy cancels the
                        // previous one.
                        requestMaxBuy(text);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Positions 0 to 4 fill maxQuantity times 1, 1/2, 2/3, 1/3 and 1/4, using integer
        // division. For example, a maximum of 7 gives 7, 3, 4, 2 and 1. A result of 0 returns
        // before logging, so nothing changes. The filled values never exceed the maximum, so the
        // quantity watcher keeps them.
        quantityLevelView.setOnItemClickListener(new TradeQuantityLevelView.ItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                String posString = "";
                switch (position)
                {
                case 0:

                    if (maxQuantity != 0)
                    {
                        quantityEt.setText(String.valueOf(maxQuantity));
                        posString = "";
                    }
                    else
                    {
                        return;
                    }

                    break;
                case 1:
                    if (maxQuantity / 2 != 0)
                    {
                        quantityEt.setText(String.valueOf(maxQuantity / 2));
                        posString = "";
                    }
                    else
                    {
                        return;
                    }

                    break;

                case 2:
                    if (maxQuantity * 2 / 3 != 0)
                    {
                        quantityEt.setText(String.valueOf(maxQuantity * 2 / 3));
                        posString = "";
                    }
                    else
                    {
                        return;
                    }

                    break;
                case 3:
                    if (maxQuantity / 3 != 0)
                    {
                        quantityEt.setText(String.valueOf(maxQuantity / 3));
                        posString = "";
                    }
                    else
                    {
                        return;
                    }

                    break;
                case 4:

                    if (maxQuantity / 4 != 0)
                    {
                        quantityEt.setText(String.valueOf(maxQuantity / 4));
                        posString = "";
                    }
                    else
                    {
                        return;
                    }
                    break;

                default:
                    break;
                }

                StatEvents.logEventWithLabel(getActivity(), "click_trade_cang_wei_270", (tradeType == 1 ? "" : "") + posString);
                // Setting the text puts the cursor at the start, so it is moved to the end for
                // further typing.
                quantityEt.setSelection(quantityEt.getText().length());
            }
        });

        // The buy side searches the exchange cache and the server. The sell side only filters the
        // position list it already holds.
        adapter.setListener(new StockSpinnerAdapter.SearchListener()
        {
            @Override
            public void onSearchChanged(String text)
            {
                if (tradeType == 1)
                {
                    searchStocks(text);
                }
                else
                {
                    filterStocks(text);
                }
                StatEvents.logEventWithLabel(getActivity(), "click_trade_spinner_search_270", tradeType == 1 ? "" : "");
            }
        });

        // Event types 3 and 4 mark buy and sell for the stock-info event. The post is sticky, so
        // subscribers that register later still receive the current stock.
        stockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                int type = 0;
                if (tradeType == 1)
                {
                    type = 3;
                }
                else if (tradeType == 2)
                {
                    type = 4;
                }

                // Fields are reset from the new stock before the event goes out, so subscribers
                // see a form that matches it.
                selectedStock = adapter.getItem(position);
                resetInputs();

                EventBus.getDefault().postSticky(new TradeCodeInfoEvent(type, selectedStock));
            }
        });

        floorPriceBtn.setOnClickListener(this);
        ceilingPriceBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

    }

    /**
     * Sell-side filter over tradeSnapList. Empty text restores the whole list and reselects the
     * current stock by equals, or clears the selection with -1. Other text keeps rows whose code
     * or name contains it exactly, or whose pinyin contains it ignoring case, and opens the
     * dropdown.
     */
    private void filterStocks(String text)
    {
        if (StringUtils.isEmpty(text))
        {
            adapter.clearItems();
            adapter.addItems(this.tradeSnapList);
            adapter.notifyDataSetChanged();

            int selectedIndex = -1;

            if (selectedStock != null)
            {
                selectedIndex = tradeSnapList.indexOf(selectedStock);
            }
            stockSpinner.setSelectedIndex(selectedIndex);

        }
        else
        {
            List<TradeSnapVo> list = new ArrayList<>();

            for (int i = 0; i < tradeSnapList.size(); i++)
            {
                TradeSnapVo snapVo = tradeSnapList.get(i);
                if (snapVo.getCode().contains(text) || snapVo.getName().contains(text) || (snapVo.getPinyin() != null && snapVo.getPinyin().toLowerCase().contains(text.toLowerCase())))
                {
                    list.add(snapVo);
                }
            }
            adapter.clearItems();
            adapter.addItems(list);
            adapter.notifyDataSetChanged();

            boolean isListShow = stockSpinner.isListShowing();
            if (!isListShow)
            {
                stockSpinner.showList();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteSnapEvent event)
    {

        if (tradeType == 1)
        {
            // 买入

        }
        else if (tradeType == 2)
        {
            // 卖出
        }
    }

    /**
     * Fills the price from a full quote. The event is ignored when it was already handled, when it
     * is tagged for another activity's hashCode, when its type differs from this side's 3 or 4, or
     * when no stock or snap is present. The buy side takes the first sell price and the sell side
     * the first buy price.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteAllEvent event)
    {
        if (lastQuoteEvent == event)
        {
            return;
        }
        if (getActivity().hashCode() != event.getHandlerObj())
        {
            return;
        }
        // Recorded before the type check, so a sticky event for the other side is also skipped on
        // redelivery.
        lastQuoteEvent = event;

        int type = 0;
        if (tradeType == 1)
        {
            type = 3;
        }
        else if (tradeType == 2)
        {
            type = 4;
        }
        if (type != event.getType())
        {
            return;
        }

        if (selectedStock == null || event.getQuoteAll() == null || event.getQuoteAll().getSnap() == null)
        {
            return;
        }

        QuoteAll all = event.getQuoteAll();

        double afterPrice = 0;

        if (tradeType == 1)
        {
            if (!CollectionUtils.isEmpty(all.getSnap().getSellPrices()))
            {
                Double firstPrice = all.getSnap().getSellPrices().get(0);
                if (NumberFormatter.valueOrZero(firstPrice) > 0)
                {
                    afterPrice = firstPrice;
                }
            }
        }
        else if (tradeType == 2)
        {
            if (!CollectionUtils.isEmpty(all.getSnap().getBuyPrices()))
            {
                Double firstPrice = all.getSnap().getBuyPrices().get(0);
                if (NumberFormatter.valueOrZero(firstPrice) > 0)
                {
                    afterPrice = firstPrice;
                }
            }
        }
        // When no positive first price exists, afterPrice stays 0 and a formatted zero is shown.
        // The price watcher then passes it to requestMaxBuy, which clears maxQuantity and stops on
        // the zero price.
        priceInputView.setText(NumberFormatter.formatWithDecimalsOf(afterPrice, selectedStock.getFloatnum()));
    }

    /**
     * 账号改变，重置各种状态，搜索新股票
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void accountChange(TradeAccountEvent event)
    {
        if (lastAccountEvent == event)
        {// 粘性事件，防止重复处理同一个event
            return;
        }
        lastAccountEvent = event;

        resetState();

        if (tradeType == 1)
        {
            searchStocks(null);
        }
    }

    /**
     * 重置各种状态
     */
    private void resetState()
    {
        quantityEt.setText("");
        maxQuantityTv.setText("- -");
        floorPriceTv.setText("- -");
        ceilingPriceTv.setText("- -");
        priceInputView.reset();

        stockSpinner.clearSelection();
        selectedStock = null;
        maxQuantity = 0;
        amount = 0;

        quantity = 0;

        priceInputView.setDecimalDigits(0.0);
    }

    /**
     * 选中指定的股票
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(OpenPositionEvent event)
    {
        int type = 0;
        if (tradeType == 1)
        {
            type = 3;
        }
        else if (tradeType == 2)
        {
            type = 4;
        }
        if (type != event.getType())
        {
            return;
        }

        if (lastOpenPositionEvent == event)
        {// 粘性事件，防止重复处理同一个event
            return;
        }

        lastOpenPositionEvent = event;

        OpenPositionVo pos = event.getOpenPositionVo();
        if (this.tradeSnapList.size() == 0)
        {
            pendingOpenPosition = pos;
        }
        else
        {
            selectPosition(type, pos);
        }

    }

    /**
     * 在列表中选中与持仓对应的股票
     */
    private void selectPosition(int type, OpenPositionVo pos)
    {
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (pos.getMarketId() == adapter.getItem(i).getMarketId() && pos.getOtcCode().equals(adapter.getItem(i).getCode()))
            {
                selectedStock = adapter.getItem(i);
                stockSpinner.setSelectedIndex(i);

                resetInputs();
                EventBus.getDefault().postSticky(new TradeCodeInfoEvent(type, selectedStock));
                break;
            }
        }
    }

    /**
     * 持仓股票改变，刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ownedStockChange(TradeBizOpenPositionVoEvent event)
    {
        if (tradeType != event.getType())
        {
            return;
        }

        List<BizOpenPositionVo> list = event.getBizOpenPositionVos();
        if (!CollectionUtils.isEmpty(list))
        {
            List<String> otcList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++)
            {
                otcList.add(list.get(i).getOtcCode());
            }
            loadSnapsByCodes(otcList);
        }
    }

    /**
     * 委托成功后，重新获取最大可交易量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void entrustSuccess(EntrustSuccessEvent event)
    {
        // Puts the same price back into the input. The price watcher then runs again and requests
        // a fresh maximum quantity.
        this.priceInputView.setText(priceInputView.getText());
    }

    /**
     * 请求当前最大交易量
     */
    private void requestMaxBuy(String price)
    {
        if (selectedStock == null)
        {
            return;
        }

        maxQuantity = 0;

        double priceD = 0;
        try
        {
            priceD = Double.parseDouble(price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (priceD == 0)
        {
            return;
        }
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();

        int bsflag = 0;
        if (tradeType == 1)
        {
            bsflag = 1;
        }
        else if (tradeType == 2)
        {
            bsflag = 2;
        }

        if (maxBuyRequest != null)
        {
            maxBuyRequest.cancel();
        }

        // Uses the current account and selected stock code at request time. The Volley request is
        // kept so the next call can cancel it.
        maxBuyRequest = TradeApi.queryMaximumBuy(getActivity(), account, selectedStock.getCode(), priceD, bsflag, new ExpiredLoginCallback(getActivity())
        {
            protected void handleResponse(com.zx.datamodels.common.response.DataResponse<MaximumBuyVo> data)
            {
                super.onSuccess(data);

                if (data.success())
                {
                    MaximumBuyVo vo = data.getData();

                    // On success the server's enableAmount becomes the limit for the quantity
                    // watcher and the fraction buttons.
                    maxQuantity = vo.getEnableAmount();

                    maxQuantityTv.setText(LongUtils.formatLongOrZero(maxQuantity));
                }
                else
                {
                    // On failure maxQuantity stays 0, and the server message is shown only when it
                    // is non-empty.
                    if (!StringUtils.isEmpty(data.getMsg()))
                    {
                        ToastUtil.showShortToast(getActivity(), data.getMsg());
                    }
                }
            };

            @Override
            protected void onSuccess(Object result)
            {
                handleResponse((com.zx.datamodels.common.response.DataResponse<MaximumBuyVo>) result);
            }
        });
    }

    /**
     * Sets price decimals, floor and ceiling from the selected stock, shows the two bounds, and
     * clears the maximum, price and quantity text. Without a selected stock it does nothing.
     */
    private void resetInputs()
    {
        if (selectedStock != null)
        {
            priceInputView.setDecimalDigits(selectedStock.getFloatnum());
            priceInputView.setFloorPrice(selectedStock.getMinPrice());
            priceInputView.setCeilingPrice(selectedStock.getMaxPrice());

            floorPriceTv.setText(NumberFormatter.formatWithDecimalsOf(selectedStock.getMinPrice(), selectedStock.getFloatnum()));
            ceilingPriceTv.setText(NumberFormatter.formatWithDecimalsOf(selectedStock.getMaxPrice(), selectedStock.getFloatnum()));

            maxQuantityTv.setText("");

            this.priceInputView.setText("");
            this.quantityEt.setText("");
        }

    }

    /**
     * 加载指定股票
     */
    private void loadSnapsByCodes(List<String> codes)
    {
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        if (account == null)
        {
            return;
        }

        QuoteApi.getTradeSnapsByCodes(getActivity(), account.getExchangeId(), null, codes, new ResponseCallback()
        {

            @Override
            protected void onSuccess(Object data)
            {
                handleResponse((com.zx.datamodels.common.response.DataResponse<List<TradeSnapVo>>) data);
            }

            protected void handleResponse(com.zx.datamodels.common.response.DataResponse<List<TradeSnapVo>> data)
            {
                if (data.success())
                {
                    List<TradeSnapVo> result = data.getData();

                    // A successful empty response still clears the list, so any sold-out positions
                    // disappear.
                    tradeSnapList.clear();

                    if (!CollectionUtils.isEmpty(result))
                    {
                        tradeSnapList.addAll(result);
                    }

                    adapter.clearItems();
                    adapter.addItems(tradeSnapList);
                    adapter.notifyDataSetChanged();

                    // A position parked by stockChange is selected now that the adapter has rows,
                    // then forgotten so it is applied only once.
                    if (pendingOpenPosition != null && lastOpenPositionEvent != null)
                    {
                        selectPosition(lastOpenPositionEvent.getType(), pendingOpenPosition);
                        pendingOpenPosition = null;
                    }
                }
            }
        });
    }

    /**
     * 搜索股票，先显示本地缓存的匹配结果，再请求服务器
     */
    private void searchStocks(final String text)
    {
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        if (account == null)
        {
            return;
        }

        Exchange ex = TradeSessionManager.getInstance().getExchange(account.getExchangeId());
        if (ExchangeRegistry.isClientExchange(ex))
        {
            List<TradeSnapVo> snaps = TradeSnapshotCache.getActiveSnapshots(ex.getTradeName());
            List<TradeSnapVo> matched = new ArrayList<>(snaps.size());

            if (!StringUtils.isEmpty(text))
            {
                String upperText = text.toUpperCase();

                for (TradeSnapVo vo : snaps)
                {
                    // 添加所有匹配结果
                    if (vo.getPinyin() != null && vo.getPinyin().toUpperCase().contains(upperText))
                    {
                        matched.add(vo);
                    }
                    else if (vo.getCode() != null && vo.getCode().toUpperCase().contains(upperText))
                    {
                        matched.add(vo);
                    }
                    else if (vo.getName() != null && vo.getName().toUpperCase().contains(upperText))
                    {
                        matched.add(vo);
                    }
                }
            }
            else
            {
                // With no search text every cached snapshot is listed.
                matched.addAll(snaps);
            }
            showStockList(text, matched);
        }
        QuoteApi.getTradeSnaps(getActivity(), account.getExchangeId(), text, new ResponseCallback()
        {

            @Override
            protected void onSuccess(Object data)
            {
                handleResponse((com.zx.datamodels.common.response.DataResponse<List<TradeSnapVo>>) data);
            }

            protected void handleResponse(com.zx.datamodels.common.response.DataResponse<List<TradeSnapVo>> data)
            {
                if (data.success())
                {
                    List<TradeSnapVo> result = data.getData();
                    showStockList(text, result);
                }

            }
        });
    }

    /**
     * 显示指定列表
     */
    private void showStockList(String text, List<TradeSnapVo> result)
    {
        tradeSnapList.clear();

        if (!CollectionUtils.isEmpty(result))
        {
            tradeSnapList.addAll(result);
        }

        adapter.clearItems();
        adapter.addItems(result);
        adapter.notifyDataSetChanged();

        if (pendingOpenPosition != null && lastOpenPositionEvent != null)
        {
            selectPosition(lastOpenPositionEvent.getType(), pendingOpenPosition);
            pendingOpenPosition = null;
        }

        int selectedIndex = -1;

        if (TextUtils.isEmpty(text) && selectedStock != null)
        {
            selectedIndex = indexOfStock(tradeSnapList, selectedStock);
        }
        stockSpinner.setSelectedIndex(selectedIndex);

        if (!TextUtils.isEmpty(text))
        {
            boolean isListShow = stockSpinner.isListShowing();
            if (!isListShow)
            {
                stockSpinner.showList();
            }
        }
    }

    /**
     * Matches by code alone, not by object equality, so a freshly loaded snapshot still finds the
     * stock selected from an older list. It returns the first match, or -1 for an empty list, a
     * null stock or no match.
     */
    private int indexOfStock(List<TradeSnapVo> tradeSnapList, TradeSnapVo selectedStock)
    {
        if (CollectionUtils.isEmpty(tradeSnapList) || selectedStock == null)
        {
            return -1;
        }
        for (int i = 0; i < tradeSnapList.size(); i++)
        {
            if (selectedStock.getCode().equals(tradeSnapList.get(i).getCode()))
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v)
    {
        // Floor and ceiling taps put getMinPrice or getMaxPrice into the price input with the
        // stock's decimals. The price watcher then runs on the new value, and nothing happens when
        // no stock is selected.
        if (v == floorPriceBtn)
        {
            if (selectedStock != null)
            {
                StatEvents.logEventWithLabel(getActivity(), "click_trade_floor_price_270", tradeType == 1 ? "" : "");
                priceInputView.setText(NumberFormatter.formatWithDecimalsOf(selectedStock.getMinPrice(), selectedStock.getFloatnum()));
            }

        }
        else if (v == ceilingPriceBtn)
        {
            if (selectedStock != null)
            {
                StatEvents.logEventWithLabel(getActivity(), "click_trade_ceiling_price_270", tradeType == 1 ? "" : "");
                priceInputView.setText(NumberFormatter.formatWithDecimalsOf(selectedStock.getMaxPrice(), selectedStock.getFloatnum()));
            }

        }
        else if (v == confirmBtn)
        {

            // Validation stores price and quantity in amount and quantity. Nothing opens if either
            // is rejected.
            boolean pass = checkOrderInput();
            if (!pass)
            {
                return;
            }

            new EntrustConfirmDialog(getActivity(), new EntrustConfirmDialog.ConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    // The account is read again when the user confirms, and the submission uses
                    // the amount and quantity saved by checkOrderInput.
                    OrderValidator.submitEntrust(getActivity(), loadingDialog, TradeSessionManager.getInstance().getCurrentAccount(), tradeType, selectedStock, amount, quantity);
                }
            }).showOrder(tradeType, selectedStock.getName(), selectedStock.getCode(), amount, quantity);
        }
    }

    /**
     * 校验委托价格和数量，通过后保存到amount和quantity
     */
    private boolean checkOrderInput()
    {
        String strPrice = this.priceInputView.getText();

        double price = OrderValidator.parseOrderPrice(getActivity(), strPrice, selectedStock);
        if (price == -1)
        {
            return false;
        }

        amount = price;

        String strQuantity = quantityEt.getText().toString();

        // maxQuantity is passed as it stands, so a maximum still pending from requestMaxBuy is 0
        // here.
        long quantity = OrderValidator.parseOrderQuantity(getActivity(), tradeType, selectedStock, maxQuantity, strQuantity);

        if (quantity == -1)
        {
            return false;
        }

        this.quantity = quantity;

        return true;
    }
}
