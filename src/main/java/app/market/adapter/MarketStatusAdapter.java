/*
 * Lists market summaries, one row per MarketPriceHD with open or closed status, name, turnover,
 * latest price, change percent and market value. bindView colors the price and change badge by the
 * sign of the change. When a row carries a nonzero short wave, flashBackground briefly flashes a
 * tinted background behind it. The flash depends on flashEnabled, which setFlashEnabled switches
 * on and the end of a flash switches off, so one flag governs every row.
 */
package app.market.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;

import app.util.NumberFormatter;
import app.util.TrendColors;
import app.util.ViewHelper;

import widget.adapter.BaseListAdapter;

public class MarketStatusAdapter extends BaseListAdapter<MarketPriceHD, MarketStatusAdapter.MarketStatusHolder> {

    private boolean flashEnabled;

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public MarketStatusAdapter(Context host) {
        super(host, MarketStatusHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, MarketPriceHD item, final MarketStatusHolder holder) {
        // The status label is always shown, its three characters stacked one per line: orange when
        // open, gray otherwise.
        holder.statusView.setVisibility(View.VISIBLE);
        if (ViewHelper.isOpenStatus(item.getOpenStatus())) {
            holder.statusView.setText("开\n盘\n中");
            holder.statusView.setTextColor(getContext().getResources().getColor(R.color.orange));
        } else {
            holder.statusView.setText("已\n收\n盘");
            holder.statusView.setTextColor(getContext().getResources().getColor(R.color.c_888));
        }

        holder.nameView.setText(item.getMarketInfo().getShortName());
        holder.codeView.setText("成交：" + item.getMarketZcjjeStr());
        holder.priceView.setText(NumberFormatter.formatNonZeroTwoDecimalsOrDash(item.getMarketzxj()));
        holder.zdfView.setText(NumberFormatter.formatPercentOrDash(item.getMarketZdf()));

        TrendColors.Trend trend;
        // Trend comes from the change's sign: 0 gives REMAIN and positive gives RISE. Anything
        // else gives FALL, including NaN, since both comparisons fail for it.
        double zdf = NumberFormatter.valueOrZero(item.getMarketZdf());
        if (zdf == 0f) {
            trend = TrendColors.Trend.REMAIN;
        } else if (zdf > 0f) {
            trend = TrendColors.Trend.RISE;
        } else {
            trend = TrendColors.Trend.FALL;
        }
        holder.priceView.setTextColor(TrendColors.getTrendColor(getContext(), trend));
        holder.zdfView.setBackgroundDrawable(TrendColors.getTrendBadge(getContext(), trend));
        holder.marketCapView.setText("市值：" + item.getMarketZshzStr());
        holder.marketNameView.setVisibility(View.GONE);
        // The tint is colored from the short wave, and alpha is reset to 0 on every bind so a
        // recycled row doesn't keep a half-finished flash.
        holder.valueBackground.setBackgroundColor(TrendColors.getTrendColor(getContext(), item.getShortWave()));
        holder.valueBackground.setAlpha(0.0f);
        if (item.getShortWave() != 0.0d) {
            flashBackground(holder);
        }
    }

    private void flashBackground(final MarketStatusHolder holder) {
        // With the flag off, nothing animates and the background stays transparent.
        if (flashEnabled) {
            holder.valueBackground.clearAnimation();
            // Fades in to 0.2 over 400 ms with acceleration, then in the end callback fades back
            // to 0 over 600 ms with deceleration.
            ViewCompat.animate(holder.valueBackground).alpha(0.2f).setInterpolator(new AccelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    // Pins the alpha at the peak so the fade-out starts from it.
                    ViewCompat.setAlpha(holder.valueBackground, 0.2f);
                    ViewCompat.animate(holder.valueBackground).alpha(0.0f).setInterpolator(
                            new DecelerateInterpolator()).setDuration(600).setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            ViewCompat.setAlpha(holder.valueBackground, 0.0f);
                            // Turning the flag off after the first completed flash stops later
                            // binds from flashing until setFlashEnabled(true) is called again;
                            // rows whose flash already started still finish.
                            flashEnabled = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).start();
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            }).setDuration(400).start();
        }
    }

    @Layout(R.layout.row_collection_item)
    public static class MarketStatusHolder{
        @ResourceId(R.id.current_value_bg)
        View valueBackground;
        @ResourceId(R.id.market_status_tv)
        TextView statusView;
        @ResourceId(R.id.collection_name_tv)
        ForumTextView nameView;
        @ResourceId(R.id.collection_code_tv)
        ForumTextView codeView;
        @ResourceId(R.id.collection_newestprice_tv)
        TextView priceView;
        @ResourceId(R.id.collection_zdf_tv)
        TextView zdfView;
        @ResourceId(R.id.collection_totalvalue_tv)
        TextView marketCapView;
        @ResourceId(R.id.from_market_name_tv)
        TextView marketNameView;
    }
}
