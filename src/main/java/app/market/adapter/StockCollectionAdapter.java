/*
 * Binds stock quotes to list rows: name, code, latest price, percent change, market value and,
 * optionally, the source market. The price color and change badge follow the sign of the change. A
 * mode bitmask drives behavior. Bits 4 or 8 turn on search highlighting and row taps, and bit 8
 * makes a tap return the stock to the calling activity instead of opening its detail screen. Any
 * of bits 2, 4 or 8 counts as stock mode, which allows the market name to show. A background
 * flash, armed through setShortWaveAnimated, marks a short-term price move, and removeStock
 * unfollows a stock on the server and drops it from the list on success.
 */
package app.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.market.CollectionDetailActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import com.android.volley.VolleyError;
import app.util.ActivityUtils;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.util.TrendColors;

import widget.adapter.BaseListAdapter;

import java.util.Map;
import java.util.Set;

public class StockCollectionAdapter extends BaseListAdapter<MarketPriceDT, StockCollectionAdapter.StockCollectionViewHolder> {

    /**
     * Arms the short-wave flash. It is cleared when any flash finishes fading out, so rows bound
     * after that show no flash until it is set true again.
     */
    private boolean shortWaveAnimated;
    private boolean editable;
    /**
     * Bitmask from the constructor: 8 selects picking, 4 selects search results with detail
     * navigation, and 2 selects stock mode without taps.
     */
    private int mode;
    /**
     * One dialog per adapter, created with the constructor's context and reused for the loading,
     * success and failure states of every removal.
     */
    private TipsDialog loading;

    public void setShortWaveAnimated(boolean shortWaveAnimated) {
        this.shortWaveAnimated = shortWaveAnimated;
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Layout(R.layout.row_collection_item)
    public static class StockCollectionViewHolder{
        @ResourceId(R.id.current_value_bg)
        View currentValueBg;
        @ResourceId(R.id.collection_name_tv)
        ForumTextView nameView;
        @ResourceId(R.id.collection_code_tv)
        ForumTextView codeView;
        @ResourceId(R.id.collection_newestprice_tv)
        TextView newestPriceView;
        @ResourceId(R.id.collection_zdf_tv)
        TextView zdfView;
        @ResourceId(R.id.collection_totalvalue_tv)
        TextView totalValueView;
        @ResourceId(R.id.from_market_name_tv)
        TextView marketNameView;
    }

    public StockCollectionAdapter(Context context, int mode) {
        super(context, StockCollectionViewHolder.class);
        this.mode = mode;
        loading = new TipsDialog(context);
    }


    @Override
    public void bindView(int position, View view, ViewGroup parent, final MarketPriceDT item, final StockCollectionViewHolder holder) {
        // Name and code each prefer their own server-supplied highlight set and otherwise fall
        // back to the keywords inherited from the base adapter.
        if((mode & 4)!= 0 || (mode & 8)!= 0){
            Map<String, Set<String>> hlts = item.getHighLightField();
            if(hlts != null && hlts.containsKey("stockName") && !CollectionUtils.isEmpty(hlts.get("stockName"))){
                holder.nameView.setHighlightKeyword(hlts.get("stockName"));
            }else {
                holder.nameView.setHighlightKeyword(keywords);
            }
            if(hlts != null && hlts.containsKey("stockCode") && !CollectionUtils.isEmpty(hlts.get("stockCode"))){
                holder.codeView.setHighlightKeyword(hlts.get("stockCode"));
            }else {
                holder.codeView.setHighlightKeyword(keywords);
            }
        }
        holder.nameView.setText(item.getStockName());
        holder.newestPriceView.setText(NumberFormatter.formatNonZeroTwoDecimalsOrDash(item.getStockzxj()));
        holder.zdfView.setText(NumberFormatter.formatPercentOrDash(item.getStockzdf()));

        // A missing change counts as 0 and gives the neutral trend; 1.2 gives RISE and -0.5 gives
        // FALL. Price color and badge use the same trend, so they agree.
        double zdf = NumberFormatter.valueOrZero(item.getStockzdf());
        TrendColors.Trend trend = zdf == 0 ? TrendColors.Trend.REMAIN : (zdf > 0 ? TrendColors.Trend.RISE : TrendColors.Trend.FALL);
        holder.newestPriceView.setTextColor(TrendColors.getTrendColor(getContext(), trend));
        holder.zdfView.setBackgroundDrawable(TrendColors.getTrendBadge(getContext(), trend));

        holder.totalValueView.setText("市值："+ item.getTotalValueStr());

        // The market label appears only in stock mode with a non-empty short name, and then the
        // code is wrapped in parentheses, so 123 becomes (123). Otherwise the label is hidden, so
        // a recycled row does not keep a stale one.
        if(isStockMode() && item.getMarketInfo() != null && !TextUtils.isEmpty(item.getMarketInfo().getShortName())){
            holder.codeView.setText("("+item.getStockCode()+")");
            holder.marketNameView.setText(item.getMarketInfo().getShortName());
            holder.marketNameView.setVisibility(View.VISIBLE);
        }else{
            holder.codeView.setText(item.getStockCode());
            holder.marketNameView.setVisibility(View.GONE);
        }

        // The tint color follows the short-wave sign. Alpha is reset to 0 on every bind, so a
        // recycled row shows no leftover tint unless a flash runs.
        holder.currentValueBg.setBackgroundColor(TrendColors.getTrendColor(getContext(),item.getShortWave()));
        holder.currentValueBg.setAlpha(0.0f);

        if(item.getShortWave()!=0)
            startShortWaveAnimation(holder);

        // Taps are handled only in modes with bit 4 or 8, and bit 8 takes precedence when both are
        // set.
        if((mode & 4) != 0 || (mode & 8) !=0){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picker mode: the tapped stock is returned as the extra_stock result and the
                    // activity closes after a delay. The casts require the context to be an
                    // Activity.
                    if((mode & 8) !=0) {
                        Intent data = new Intent();
                        data.putExtra("extra_stock",item);
                        ((Activity) getContext()).setResult(Activity.RESULT_OK,data);
                        ActivityUtils.finishDelayed((Activity) getContext());
                    }else {
                        CollectionDetailActivity.start(getContext(), item.getStockCode(), IntegerUtils.intOrZero(item.getMarket()), item.getStockName());
                    }
                }
            });
        }

    }
    /**
     * Acts only while shortWaveAnimated is set. It fades the tint up to 0.2 over 400ms with
     * acceleration, and the first animation's end listener then fades it back to 0 over 600ms with
     * deceleration.
     */
    private void startShortWaveAnimation(final StockCollectionAdapter.StockCollectionViewHolder holder){
        if(shortWaveAnimated) {
            holder.currentValueBg.clearAnimation();
            ViewCompat.animate(holder.currentValueBg).alpha(0.2f).
                    setInterpolator(new AccelerateInterpolator()).
                    setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // Pins the end value before chaining the fade-out, so the fade-out
                            // starts exactly at 0.2.
                            ViewCompat.setAlpha(holder.currentValueBg, 0.2f);
                            ViewCompat.animate(holder.currentValueBg).alpha(0.0f).
                                    setInterpolator(new DecelerateInterpolator()).setDuration(600).setListener(new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {

                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    ViewCompat.setAlpha(holder.currentValueBg, 0.0f);
                                    // Clearing the flag here disarms flashes for every row, not
                                    // only this one.
                                    shortWaveAnimated = false;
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

    /**
     * A null item is ignored, and a missing market defaults to 0. The dialog shows progress, then
     * success, the server's message, or a network error.
     */
    private void removeStock(final MarketPriceDT item){
        if(item != null) {
            loading.showLoading("删除中..");
            ApiRequests.unfollowStock(getContext(), item.getStockCode(), IntegerUtils.intOrZero(item.getMarket()), new ResponseCallback() {
                @Override
                protected void onSuccess(Object data) {
                    handleResponse((DataResponse) data);
                }

                protected void handleResponse(DataResponse<Response> response) {
                    if(response.success()){
                        loading.showSuccess("删除自选成功");
                        // The list changes only after the server confirms, and the refresh redraws
                        // the rows without the removed stock.
                        getItems().remove(item);
                        StockCollectionAdapter.this.notifyDataSetChanged();
                    }else{
                        loading.showFail(response.getMsg());
                    }
                }

                @Override
                protected void onError(VolleyError error) {
                    loading.showNetworkError();
                }
            });
        }
    }

    /**
     * True when any of bits 2, 4 or 8 is set, so modes 6 and 8 qualify while mode 1 does not.
     */
    public boolean isStockMode(){
        return (mode & 2) != 0 || (mode & 4) != 0 || (mode & 8) !=0;
    }


}
