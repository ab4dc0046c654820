/*
 * Full-width, centered dialog that shows one QuoteSnap as a set of formatted quote fields. The
 * constructor inflates the layout, binds every TextView by id and sizes the window, so
 * showSnapshot can be called right after construction. Tapping the content view dismisses the
 * dialog. Prices are shown with two decimals, money and several volumes with units, rates as
 * percents, and two amounts unformatted.
 */
package com.velnorel.trade.utils.kline;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import app.util.DateUtil;
import app.util.NumberFormatter;
import app.util.ResourceUtil;

import com.zx.datamodels.quote.entity.QuoteSnap;

public class StockInfoDialog extends Dialog {

    private View contentView;

    //开始价格 JKJ
    private TextView openPriceView;
    //昨收价 ZSJ
    private TextView preClosePriceView;
    //最高价 ZGJ
    private TextView highPriceView;
    //最低价 ZDJ
    private TextView lowPriceView;
    //成交量 CJL
    private TextView volumeView;
    //成交额 CJE
    private TextView amountView;
    //库存量 KCL
    private TextView reserveView;
    //总市值 ZSZ
    private TextView marketCapView;
    //换手率 HSL
    private TextView turnoverView;
    //涨停价 ZTJ
    private TextView limitUpView;
    //振幅 ZF
    private TextView amplitudeView;
    //跌停价 DTJ
    private TextView limitDownView;
    //量比 LB
    private TextView volumeRatioView;
    //上市价 SSJ
    private TextView latestPriceView;
    //外盘 WP
    private TextView outerVolumeView;
    //内盘 NP
    private TextView innerVolumeView;
    //均价 JJ
    private TextView balancePriceView;
    //增幅 ZZDF
    private TextView changeRateView;
    //上市日期 SSRQ
    private TextView listDateView;

    public StockInfoDialog(Context context) {
        // The theme is looked up by its resource name at runtime rather than through a compiled R
        // id.
        this(context, ResourceUtil.getStyleResource(context, "transparentDialog"));
    }

    public StockInfoDialog(Context context, int theme) {
        super(context, theme);
        setupWindow();
    }

    /**
     * setContentView must run before bindViews, because findViewById only finds views in the
     * inflated layout. The width is then set to MATCH_PARENT so the dialog spans the window width.
     */
    private void setupWindow() {
        setContentView(R.layout.trade_stock_info_dialog);

        bindViews();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    private void bindViews() {
        // The whole content area works as a close button.
        contentView = findViewById(R.id.content_view);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The layout must contain each of these ids; otherwise the field stays null and
        // showSnapshot fails on it.
        openPriceView = (TextView) findViewById(R.id.jkj_tv);
        preClosePriceView = (TextView) findViewById(R.id.zsj_tv);
        highPriceView = (TextView) findViewById(R.id.zgj_tv);
        lowPriceView = (TextView) findViewById(R.id.zdj_tv);
        volumeView = (TextView) findViewById(R.id.cjl_tv);
        amountView = (TextView) findViewById(R.id.cje_tv);
        reserveView = (TextView) findViewById(R.id.kcl_tv);
        marketCapView = (TextView) findViewById(R.id.zsz_tv);
        turnoverView = (TextView) findViewById(R.id.hsl_tv);
        limitUpView = (TextView) findViewById(R.id.ztj_tv);
        amplitudeView = (TextView) findViewById(R.id.zf_tv);
        limitDownView = (TextView) findViewById(R.id.dtj_tv);
        volumeRatioView = (TextView) findViewById(R.id.lb_tv);
        outerVolumeView = (TextView) findViewById(R.id.wp_tv);
        balancePriceView = (TextView) findViewById(R.id.jj_tv);
        innerVolumeView = (TextView) findViewById(R.id.np_tv);
        latestPriceView = (TextView) findViewById(R.id.ssj_tv);
        changeRateView = (TextView) findViewById(R.id.zzdf_tv);
        listDateView = (TextView) findViewById(R.id.ssrq_tv);

    }

    /**
     * Requires a non-null snap. All nineteen fields are set on every call, so each call fully
     * replaces the text of the previous snapshot.
     */
    public void showSnapshot(QuoteSnap snap){
        openPriceView.setText(NumberFormatter.formatTwoDecimals(snap.getOpenPrice()));
        preClosePriceView.setText(NumberFormatter.formatTwoDecimals(snap.getPreClosePrice()));
        highPriceView.setText(NumberFormatter.formatTwoDecimals(snap.getHighPrice()));
        lowPriceView.setText(NumberFormatter.formatTwoDecimals(snap.getLowPrice()));
        // Total amount and reserve amount are shown unformatted via String.valueOf, unlike the
        // unit-formatted amounts below.
        volumeView.setText(String.valueOf(snap.getTotalAmount()));
        reserveView.setText(String.valueOf(snap.getReserveAmount()));
        // Capital, total money, and outer and inner amounts all go through formatWithUnits with
        // the same true flag.
        marketCapView.setText(NumberFormatter.formatWithUnits(snap.getCapital(),true));
        amountView.setText(NumberFormatter.formatWithUnits(snap.getTotalMoney(),true));
        // Exchange rate, amplitude and total wave rate are shown through formatPercent.
        turnoverView.setText(NumberFormatter.formatPercent(snap.getExchangeRate()));
        limitUpView.setText(NumberFormatter.formatTwoDecimals(snap.getMaxPrice()));
        amplitudeView.setText(NumberFormatter.formatPercent(snap.getAmplitude()));
        limitDownView.setText(NumberFormatter.formatTwoDecimals(snap.getMinPrice()));
        volumeRatioView.setText(NumberFormatter.formatTwoDecimals(snap.getAmountRate()));
        outerVolumeView.setText(NumberFormatter.formatWithUnits(snap.getOutAmount(),true));
        innerVolumeView.setText(NumberFormatter.formatWithUnits(snap.getInAmount(),true));
        balancePriceView.setText(NumberFormatter.formatTwoDecimals(snap.getBalancePrice()));
        latestPriceView.setText(NumberFormatter.formatTwoDecimals(snap.getListPrice()));
        changeRateView.setText(NumberFormatter.formatPercent(snap.getTotalWaveRate()));
        // The list date is shown as a full date through DateUtil.
        listDateView.setText(DateUtil.formatFullDate(snap.getListDate()));
    }

}
