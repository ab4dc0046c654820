/*
 * Shows a subscription calculator for one notice and day. On load it fetches the subscription
 * detail, then fills the summary ratios and totals and builds one row per stock. The calculate
 * button posts the user's holding market value and subscription money and gets back recomputed
 * per-stock win amounts. The notice id and day arrive as Intent extras read in shouldInit, and
 * both requests send them to the server. Stock rows live in stockContainer and are rebuilt from
 * scratch on each response.
 */
package com.velnorel.youbiquan.ui.subscription;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.NoticeStockSubscription;
import com.zx.datamodels.market.bean.entity.Subscription;
import com.zx.datamodels.market.bean.entity.SubscriptionStock;
import com.zx.datamodels.market.request.CalculationRequest;

import app.inject.ViewInjector;

import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import app.api2.ApiRequests;

/**
 * 申购计算器
 */
public class SubscriptionCalculateActivity extends SwipeBackActivity {


    /**
     * Intent extra keys written by launch and read back in shouldInit; both carry long values.
     */
    public static final String EXTRA_DAY = "extra_day";
    public static final String EXTRA_NOTICE_ID = "extra_notice_id";
    @ViewInject(R.id.market_subscription_tv)
    private TextView marketSubscriptionTv;
    @ViewInject(R.id.capital_subscription_tv)
    private TextView capitalSubscriptionTv;
    @ViewInject(R.id.subscription_total_value_tv)
    private TextView subscriptionTotalValueTv;
    @ViewInject(R.id.subscription_total_capital_tv)
    private TextView subscriptionTotalCapitalTv;
    @ViewInject(R.id.hold_value_et)
    private EditText holdValueEt;
    @ViewInject(R.id.subscribe_capital_et)
    private EditText subscribeCapitalEt;
    @ViewInject(R.id.calculate_btn)
    private View calculateBtn;
    @ViewInject(R.id.stock_container)
    private LinearLayout stockContainer;
    private LayoutInflater inflater;
    private long noticeId;
    private long day;

    /**
     * Packs the notice id and day into the Intent and starts the screen through IntentThrottle
     * instead of calling context.startActivity directly.
     */
    public static void launch(Context context, long id, long day) {
        Intent intent = new Intent(context, SubscriptionCalculateActivity.class);
        intent.putExtra(EXTRA_NOTICE_ID, id);
        intent.putExtra(EXTRA_DAY, day);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_calculate;
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra reads as 0 for both values; nothing here rejects that, so the requests
        // are then sent with 0.
        noticeId = this.getIntent().getLongExtra(EXTRA_NOTICE_ID, 0);
        day = this.getIntent().getLongExtra(EXTRA_DAY, 0);
        inflater = LayoutInflater.from(this);
        return true;
    }

    @Override
    protected void initToolbar() {
        this.setupBackNavigation();
        toolbar.setTitleText("申购计算器");
    }

    @Override
    protected void initView() {
        // The @ViewInject fields stay null until this call, so any use of them, such as the click
        // listener set in initListeners, depends on it having run first.
        ViewInjector.inject(this);

    }

    @Override
    protected void initListeners() {
        // The activity itself is the listener; onClick dispatches on the view id.
        calculateBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
       loadSubscription();

    }

    private void loadSubscription(){
        // Fetches the stored subscription detail for this notice and day; a response that is not
        // successful leaves the screen empty, with no message shown.
        ApiRequests.fetchSubscriptionDetail(this, noticeId,day,new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                handleData((DataResponse<NoticeStockSubscription>) obj);
            }

            @SuppressWarnings("unchecked")
            protected void handleData(DataResponse<NoticeStockSubscription> response) {
                if (response.success()) {
                    NoticeStockSubscription data=response.getData();

                    showSubscription(data);
                }
            }
        });

    }
    /**
     * Fills the four summary fields only when the subscription part is present, but draws the
     * stock rows either way; ratios get a percent sign appended, so a ratio of 12.5 shows as
     * 12.5%.
     */
    private void showSubscription(NoticeStockSubscription data) {
        if(data!=null){
            Subscription subscription=data.getSubscription();
            if(subscription!=null){
                marketSubscriptionTv.setText(subscription.getMvRatio()+"%");
                capitalSubscriptionTv.setText(subscription.getMoneyRatio()+"%");
                subscriptionTotalValueTv.setText(subscription.getTotalMarketValueStr());
                subscriptionTotalCapitalTv.setText(subscription.getTotalMoneyStr());
            }
            showStocks(data);
        }

    }
    private void showStocks(NoticeStockSubscription data) {
        // Clears the old rows first so that a later calculation replaces the list instead of
        // adding to it; with null data or no stocks the container is left empty.
        stockContainer.removeAllViews();
        if(data==null||CollectionUtils.isEmpty(data.getSubscriptionStocks())){
            return;
        }
        // A divider goes before every row, so three stocks give divider, row, divider, row,
        // divider, row.
        for(int i=0;i<data.getSubscriptionStocks().size();i++){
            addDivider();
            addStockRow(data.getSubscriptionStocks().get(i));
        }

    }
    private void addDivider() {
        View line=new View(this);
        // The divider is one pixel high and full width, coloured from R.color.divider.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
        line.setLayoutParams(params);
        line.setBackgroundColor(getResources().getColor(R.color.divider));
        stockContainer.addView(line);

    }

    private void addStockRow(final SubscriptionStock stock) {
        // Inflated with no parent, so the row root's layout_* attributes are dropped and addView
        // supplies default LinearLayout params.
        final View stockView=inflater.inflate(R.layout.row_subscription_calculate,null);
        TextView stockNameTv= (TextView) stockView.findViewById(R.id.stock_name_tv);
        TextView marketValueTv= (TextView) stockView.findViewById(R.id.market_value_zhongqian_tv);
        TextView capitalTv=(TextView)stockView.findViewById(R.id.capital_zhongqian_tv);
        TextView amountTv=(TextView)stockView.findViewById(R.id.zhongqian_amount_tv);
        stockNameTv.setText(stock.getStockName());
        // Each win amount is shown through IntegerUtils.stringOr with "--" as the fallback text.
        marketValueTv.setText(IntegerUtils.stringOr(stock.getWinAmountForMV(),"--"));
        capitalTv.setText(IntegerUtils.stringOr(stock.getWinAmountForMoney(),"--"));
        amountTv.setText(IntegerUtils.stringOr(stock.getWinTotalAmount(),"--"));
        stockContainer.addView(stockView);
        // Tapping the name only shows the full stock name in a toast.
        stockNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShortToast(activity, stock.getStockName());
            }
        });


    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calculate_btn:
                calculate();
                break;
        }
    }

    private void calculate() {
        double holdValue;
        // The loading dialog goes up before parsing; each outcome of the request below either
        // replaces it with a result or dismisses it.
        tipDialog.showLoading("计算中..");
        String holdText=holdValueEt.getText().toString();
        // Empty or non-numeric input makes parseDouble throw, and the value falls back to 0; a
        // blank field is sent as 0.0 instead of blocking the request.
        try {
            holdValue=Double.parseDouble(holdText);
        }catch (Exception e){
            e.printStackTrace();
            holdValue=0;
        }
        String subscribeText=subscribeCapitalEt.getText().toString();
        double subscribeMoney=0;
        // Same fallback as above: subscribeMoney keeps its initial 0 when parsing fails.
        try {
            subscribeMoney=Double.parseDouble(subscribeText);
        }catch (Exception e){
            e.printStackTrace();
        }
        CalculationRequest request=new CalculationRequest();
        request.setSubscribeMoney(subscribeMoney);
        request.setHoldingMarketValue(holdValue);
        // The notice id travels as text and the day as the start time, the same values
        // loadSubscription passes as separate arguments.
        request.setIdText(String.valueOf(this.noticeId));
        request.setStartTime(this.day);

        // A successful result redraws only the stock rows; the summary fields filled by
        // loadSubscription are left as they were.
        ApiRequests.calculateSubscription(this, request, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleData((DataResponse<NoticeStockSubscription>)o);
            }

            protected void handleData(DataResponse<NoticeStockSubscription> data){
                if(data.success()){
                    showStocks(data.getData());
                    tipDialog.showSuccess("计算完成");
                }else{
                    tipDialog.showError(data.getMsg());
                }

            }

            @Override
            protected void onError(VolleyError error) {
                // A network failure only closes the dialog, without showing an error message.
                tipDialog.dismiss();
            }


        });
    }
}
