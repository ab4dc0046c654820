/*
 * Binds market price rows for watch-list and collection listings: name, code, latest price, change
 * percentage, market value and an optional market short name. The sign of the change picks the
 * colour of the price and of the change badge. The type flags steer three things: the bit with
 * value 4 turns on search highlighting, a bit of 2 or 4 shows the market name beside the code, and
 * a type of exactly 2 with isSelf set adds a long-press delete. Deleting asks for confirmation,
 * then calls the unfollow API behind a loading dialog, and on success removes the item and
 * refreshes the list. While isAnim is true, each bound row's change field fades down and back up.
 */
package com.velnorel.youbiquan.adapter.market;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.android.volley.VolleyError;
import app.callback.ResponseCallback;
import app.util.DialogFactory;
import app.util.NumberFormatter;
import app.util.IntegerUtils;
import app.dialog.TipsDialog;
import com.velnorel.base.widget.text.ForumTextView;
import widget.adapter.BaseListAdapter;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.common.utils.CollectionUtils;
import app.api2.ApiRequests;
import com.velnorel.youbiquan.ui.market.CollectionDetailActivity;
import app.util.TrendColors;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;

import java.util.Map;
import java.util.Set;

/**
 * 自选+藏品列表 Adapter
 */
public class CollectionAdapter extends BaseListAdapter<MarketPriceDT, CollectionAdapter.ViewHolder> {

    /**
     * Bit flags. For example, 2 shows the market name and allows deletion when isSelf is set, 4
     * highlights and shows the market name, and 1 does neither.
     */
    private int type;
    /**
     * One flag for the whole adapter, not per row. It stays true until a fade-back finishes.
     */
    private boolean isAnim;
    /**
     * A single dialog is created per adapter and reused for every delete's loading, success and
     * failure messages.
     */
    private TipsDialog tipsDialog;

    public void setIsAnim(boolean isAnim) {
        this.isAnim = isAnim;
    }

    /**
     * Only consulted when type is exactly 2. A type of 6 with isSelf set still gets no long-press
     * delete.
     */
    private boolean isSelf;

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public CollectionAdapter(Context context, int type) {
        super(context, ViewHolder.class);
        this.type = type;
        this.tipsDialog = new TipsDialog(context);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final MarketPriceDT item, final ViewHolder holder) {

        // Name and code fall back to keywords independently, so one can use server terms while
        // the other does not.
        if ((type & 4) != 0) {
            Map<String, Set<String>> highlightMap = item.getHighLightField();
            if (highlightMap != null && highlightMap.containsKey("stockName")
                    && !CollectionUtils.isEmpty(highlightMap.get("stockName"))) {
                holder.collectionNameTv.setHighlightKeyword(highlightMap.get("stockName"));
            } else {
                holder.collectionNameTv.setHighlightKeyword(keywords);
            }
            if (highlightMap != null && highlightMap.containsKey("stockCode")
                    && !CollectionUtils.isEmpty(highlightMap.get("stockCode"))) {
                holder.collectionCodeTv.setHighlightKeyword(highlightMap.get("stockCode"));
            } else {
                holder.collectionCodeTv.setHighlightKeyword(keywords);
            }
        }

        holder.collectionNameTv.setText(item.getStockName());
        // Both values go through NumberFormatter helpers whose names indicate a dash when there is
        // no usable value.
        holder.collectionNewestPriceTv.setText(NumberFormatter.formatNonZeroTwoDecimalsOrDash(item.getStockzxj()));
        holder.collectionZdfTv.setText(NumberFormatter.formatPercentOrDash(item.getStockzdf()));

        // The sign picks the trend. For example, 1.5 gives RISE, -0.3 gives FALL, and exactly 0
        // gives REMAIN.
        double zdf = NumberFormatter.valueOrZero(item.getStockzdf());

        TrendColors.Trend colorState;
        if (zdf == 0) {
            colorState = TrendColors.Trend.REMAIN;
        } else if (zdf > 0) {
            colorState = TrendColors.Trend.RISE;
        } else {
            colorState = TrendColors.Trend.FALL;
        }
        // The price colour and the badge background come from the same trend state, so the two
        // always agree.
        holder.collectionNewestPriceTv.setTextColor(TrendColors.getTrendColor(getContext(), colorState));
        holder.collectionZdfTv.setBackgroundDrawable(TrendColors.getTrendBadge(getContext(), colorState));

        holder.collectionTotalValueTv.setText("市值：" + item.getTotalValueStr());

        // When a market short name is shown, the code is wrapped in parentheses, so 600001 becomes
        // "(600001)". Otherwise the bare code is shown and the market label is set to GONE, so a
        // recycled row does not keep an old market name.
        if (isShowMarketView() && item.getMarketInfo() != null
                && !TextUtils.isEmpty(item.getMarketInfo().getShortName())) {
            //交易市场名称简称
            holder.collectionCodeTv.setText("(" + item.getStockCode() + ")");
            holder.fromMarketNameTv.setText(item.getMarketInfo().getShortName());
            holder.fromMarketNameTv.setVisibility(View.VISIBLE);
        } else {
            holder.collectionCodeTv.setText(item.getStockCode());
            holder.fromMarketNameTv.setVisibility(View.GONE);
        }

        // Any animation still on the view is cleared before the new one starts.
        if (isAnim) {
            holder.collectionZdfTv.clearAnimation();
            // The flash has two stages: a 200 ms accelerating fade to half opacity, and then, when
            // that ends, a 300 ms decelerating return to full opacity.
            ViewCompat.animate(holder.collectionZdfTv).alpha(0.5f).setInterpolator(new AccelerateInterpolator())
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            ViewCompat.animate(holder.collectionZdfTv).alpha(1f).setInterpolator(new DecelerateInterpolator())
                                    .setDuration(300).setListener(new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {

                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    // The flag is cleared only after the fade-back completes, so
                                    // every row bound during the roughly 500 ms flash also
                                    // animates. Later binds skip the flash until setIsAnim(true)
                                    // is called again.
                                    isAnim = false;
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            }).start();
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).setDuration(200).start();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionDetailActivity.start(getContext(), item.getStockCode(),
                        item.getMarket(), item.getStockName());
            }
        });
        // The long-press listener is attached only for a type of exactly 2 with isSelf set.
        if (type == 2 && isSelf) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogFactory.newAlertDialogBuilder(getContext())
                            .setMessage("确定删除该自选藏品？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    defollowCollection(item);
                                }
                            }).show();

                    // Returning true consumes the long press, so the click listener does not also
                    // open the detail page.
                    return true;
                }
            });
        }
    }

    /**
     * A null item does nothing. A null market is sent as 0 through intOrZero.
     */
    private void defollowCollection(final MarketPriceDT marketPriceDT) {
        if (marketPriceDT != null) {
            tipsDialog.showLoading("删除中..");
            ApiRequests.unfollowStock(getContext(), marketPriceDT.getStockCode(),
                    IntegerUtils.intOrZero(marketPriceDT.getMarket()), new ResponseCallback<DataResponse<Response>>() {
                        @Override
                        protected void onSuccess(DataResponse<Response> response) {
                            // The server's own success flag is checked apart from transport
                            // success. A refusal shows the server's message, and a transport
                            // failure goes to onError instead.
                            if (response.success()) {
                                tipsDialog.showSuccess("删除自选成功");
                                // remove(Object) drops the first element equal to this item, and
                                // notifyDataSetChanged then redraws the list without it.
                                getItems().remove(marketPriceDT);
                                notifyDataSetChanged();
                            } else {
                                tipsDialog.showFail(response.getMsg());
                            }
                        }

                        @Override
                        protected void onError(VolleyError error) {
                            tipsDialog.showNetworkError();
                        }
                    });
        }
    }

    /**
     * True when the bit 2 or bit 4 is set: 2, 4 and 6 give true, while 1 or 8 give false.
     */
    public boolean isShowMarketView() {
        return (type & 2) != 0 || (type & 4) != 0;
    }

    @Layout(R.layout.row_collection_item)
    public static class ViewHolder {
        @ResourceId(R.id.collection_name_tv)
        ForumTextView collectionNameTv;
        @ResourceId(R.id.collection_code_tv)
        ForumTextView collectionCodeTv;
        @ResourceId(R.id.collection_totalvalue_tv)
        TextView collectionTotalValueTv;
        @ResourceId(R.id.collection_newestprice_tv)
        TextView collectionNewestPriceTv;
        @ResourceId(R.id.collection_zdf_tv)
        TextView collectionZdfTv;
        @ResourceId(R.id.from_market_name_tv)
        TextView fromMarketNameTv;
    }
}
