/*
 * Shows products grouped by market in a sticky-header list. The public sections list pairs each
 * market header with its products, and every position lookup walks those pairs in order summing
 * their sizes, so getCount, getMeta, getSectionForPosition, getPositionForSection and the start
 * and end checks all share one mapping. Headers show the market name, an alert toggle and a
 * calculate button; the toggle calls StoreApi2 and, on success, flips the header's flag locally
 * and redraws. Product rows open the offer list for their product. Callers change sections
 * directly and must then call notifyDataSetChanged so the list picks it up.
 */
package priradex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.velnorel.common.utils.StringUtils;
import com.velnorel.priradex.ui.PriradexOfferListByProductActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.HostStockProductMeta;
import com.zx.datamodels.store.entity.MarketHostStockProduct;

import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import app.login.LoginManager;
import app.store.StoreApi2;
import app.util.DecimalUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MarketProductAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * In each pair, first is the market header and second its products in display order. Only
     * products take flat positions: sizes 3 and 2 map positions 0–2 to section 0 and 3–4 to
     * section 1, for a count of 5.
     */
    public List<Pair<MarketHostStockProduct, List<HostStockProductMeta>>> sections = new ArrayList<>();

    private Context context;
    /**
     * Supplied by the caller and shared by both alert calls for their loading, success and error
     * messages.
     */
    private TipsDialog alertHelper;

    public MarketProductAdapter(Context context, TipsDialog alertDialog) {
        this.context = context;
        this.alertHelper = alertDialog;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position outside every section.
        return getMeta(position);
    }

    @Override
    public Object[] getSections() {
        // Names come back in the same order as sections, so a section index here matches an index
        // into sections.
        return getMarketNames();
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        MarketHeaderHolder headerHolder;
        if (convertView == null) {
            headerHolder = new MarketHeaderHolder();
            convertView = View.inflate(context, ResourceUtil.getLayoutResource(context, "priradex_head_view_header"), null);
            headerHolder.marketNameView = (TextView) convertView.findViewById(ResourceUtil.getIdResource(context, "title_name_tv"));
            headerHolder.alertButton = convertView.findViewById(ResourceUtil.getIdResource(context, "subscribe_alert_btn"));
            headerHolder.alertTextView = (TextView) convertView.findViewById(ResourceUtil.getIdResource(context, "subscribe_alert_tv"));
            headerHolder.calculateButton = convertView.findViewById(ResourceUtil.getIdResource(context, "subscribe_calculate_btn"));
            headerHolder.headerDividerView = convertView.findViewById(ResourceUtil.getIdResource(context, "bis_btn_divider"));
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (MarketHeaderHolder) convertView.getTag();
        }
        // Header views are requested with a product position; the section it falls in decides
        // which market this header shows.
        final Pair<MarketHostStockProduct, List<HostStockProductMeta>> section = sections.get(getSectionForPosition(position));
        String marketName = section.first.getMarketName();
        headerHolder.marketNameView.setText(marketName);
        // Both branches set visibility because header views are recycled between markets; the
        // divider follows the alert button.
        if (section.first.isAllowAlert()) {
            headerHolder.alertButton.setVisibility(View.VISIBLE);
            headerHolder.alertTextView.setText("预约提醒");
            headerHolder.headerDividerView.setVisibility(View.VISIBLE);
        } else {
            headerHolder.alertButton.setVisibility(View.GONE);
            headerHolder.headerDividerView.setVisibility(View.GONE);
        }
        // The selected state mirrors whether the alert is currently on, so the button can look
        // different in either state.
        headerHolder.alertButton.setSelected(section.first.isAlertOpen());
        headerHolder.alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when LoginManager.login returns true.
                if (LoginManager.getInstance().login( context)) {
                    // The direction is decided at click time from the header's flag, which the
                    // callbacks flip after a successful call.
                    if(section.first.isAlertOpen()){
                        closeAlert(section.first);
                    }else{
                        openAlert(section.first);
                    }

                }

            }
        });
        headerHolder.calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string is looked up by resource name; the notice id is sent as 0 when
                // null.
                Intent intent = new Intent(context.getString(ResourceUtil.getStringResource(context, "base_action_WebInfoDetailActivity")));
                intent.putExtra("extra_type", 2);
                intent.putExtra("extra_id", LongUtils.longOrZero(section.first.getNoticeId()));
                IntentThrottle.startActivity(context, intent);
            }
        });
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The section index serves as the header id, so consecutive rows of one market share a
        // single sticky header.
        return getSectionForPosition(position);
    }

    public View b(int pos, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        // Recomputed on each call by summing every section's size; an empty sections list gives 0.
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).second.size();
        }
        return count;
    }

    /**
     * Linear scan over sections: with sizes 3 and 2, position 4 is not below 3, then falls in 3–4
     * and returns the second section's item at index 1.
     */
    public HostStockProductMeta getMeta(int position) {
        int beforeSectionTotal = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= beforeSectionTotal && position < beforeSectionTotal + sections.get(i).second.size()) {
                return sections.get(i).second.get(position - beforeSectionTotal);
            }
            beforeSectionTotal += sections.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductItemHolder productItemHolder;
        if (convertView == null) {
            productItemHolder = new ProductItemHolder();
            convertView = View.inflate(context, ResourceUtil.getLayoutResource(context, "priradex_row_priradex_item"), null);
            productItemHolder.bindViews(convertView);
            convertView.setTag(productItemHolder);
        } else {
            productItemHolder = (ProductItemHolder) convertView.getTag();
        }

        HostStockProductMeta meta = getMeta(position);
        // Assumes the position is valid; for an out-of-range position getSectionForPosition
        // returns -1.
        MarketHostStockProduct header = sections.get(getSectionForPosition(position)).first;
        bindItem(productItemHolder, meta, header, position);
        return convertView;
    }

    private void bindItem(ProductItemHolder holder, final HostStockProductMeta meta, MarketHostStockProduct header, int pos) {
        // A row is left untouched when either part is missing.
        if (meta == null || header == null) return;

        holder.stockNameView.setText(meta.getStockName());
        // setFlags replaces the whole flag set, which drops anti-aliasing, so the next line turns
        // it back on.
        holder.seePriceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.seePriceView.getPaint().setAntiAlias(true);
        holder.priradexPriceView.setText(NumberFormatter.formatValueOrDash(meta.getBaotuoPrice()));
        holder.publishPriceView.setText(DecimalUtils.formatDecimalWithDefault(meta.getShengouPrice(), "- -"));
        holder.rukuPriceView.setText(StringUtils.formatOrDefault(meta.getTuoguanCost(), "- -"));
        holder.yuyueTimeView.setText(meta.getYuyuePeriod());
        holder.priradexTimeView.setText(meta.getTuoguanPeriod());
        // The divider is hidden on each section's last row so no line sits above the next header;
        // with sizes 3 and 2 that is positions 2 and 4.
        if (isSectionEnd(pos)) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Reassigned on every bind because the row view is recycled; it captures this row's meta.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PriradexOfferListByProductActivity.start(context, meta);
            }
        });
    }

    /**
     * True when the position equals the running total before some section: with sizes 3 and 2,
     * positions 0 and 3.
     */
    public boolean isSectionStart(int position) {
        int beforeSectionTotal = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position == beforeSectionTotal) return true;
            beforeSectionTotal += sections.get(i).second.size();
        }
        return false;
    }

    /**
     * True when the position is the last index of some section's running total: with sizes 3 and
     * 2, positions 2 and 4.
     */
    public boolean isSectionEnd(int position) {
        int sectionTotal = 0;
        for (int i = 0; i < sections.size(); i++) {
            sectionTotal += sections.get(i).second.size();
            if (position == sectionTotal - 1) return true;

        }
        return false;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes are clamped to the first or last section: with sizes 3 and 2, index
        // 5 becomes 1 and returns 3. With no sections the loop never runs and 0 is returned.
        if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        if (sectionIndex >= sections.size()) {
            sectionIndex = sections.size() - 1;
        }

        int position = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sectionIndex == i) return position;
            position += sections.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int beforeSectionTotal = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= beforeSectionTotal && position < beforeSectionTotal + sections.get(i).second.size()) {
                return i;
            }
            beforeSectionTotal += sections.get(i).second.size();
        }
        return -1;
    }

    public String[] getMarketNames() {
        String[] names = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            names[i] = sections.get(i).first.getMarketName();
        }

        return names;
    }


    /**
     * 关闭提醒
     */
    private void closeAlert(final MarketHostStockProduct header) {
        alertHelper.showLoading("关闭提醒中..");
        StoreApi2.closeHostStockAlert(context, 0, LongUtils.longOrZero(header.getNoticeId()), new ResponseCallback() {
            @Override
            protected void onSuccess(Object entity) {
                handleResponse((Response) entity);
            }

            protected void handleResponse(Response resp) {
                if (resp.success()) {
                    // Flips rather than sets false, relying on the flag being on when close was
                    // chosen at click time.
                    header.setAlertOpen(!header.isAlertOpen());
                    notifyDataSetChanged();
                    alertHelper.showSuccess("关闭成功");
                } else {
                    alertHelper.showError(resp.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                alertHelper.showNetworkError();
            }
        });
    }

    /**
     * 打开提醒
     */
    private void openAlert(final MarketHostStockProduct header) {
        alertHelper.showLoading("打开提醒中..");
        StoreApi2.openHostStockAlert(context, 0, LongUtils.longOrZero(header.getNoticeId()), new ResponseCallback() {
            @Override
            protected void onSuccess(Object entity) {
                handleResponse((Response) entity);
            }


            protected void handleResponse(Response resp) {
                if (resp.success()) {
                    alertHelper.showSuccess(resp.getMsg());
                    header.setAlertOpen(!header.isAlertOpen());
                    notifyDataSetChanged();
                } else {
                    alertHelper.showFail(resp.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                alertHelper.showNetworkError();
            }
        });
    }

    /**
     * Attached to the recycled header view as its tag so later calls skip the lookups.
     */
    private class MarketHeaderHolder {
        View headerView;
        TextView marketNameView;
        View alertButton;
        View calculateButton;
        TextView alertTextView;
        View headerDividerView;
    }

    /**
     * Attached to a recycled product row as its tag; filled once per inflated view, and its
     * divider view is what isSectionEnd toggles.
     */
    public static class ProductItemHolder {
        View itemView;
        TextView stockNameView;  //品种名字
        TextView seePriceView;   //查看价格
        TextView publishPriceView; //发行价格
        TextView priradexPriceView; //托管价格
        TextView rukuPriceView; //入库成本
        TextView priradexTimeView; //托管周期
        TextView yuyueTimeView; //预约周期
        View dividerView;   //分割线

        /**
         * Returns this so it can be chained after construction. The id names must match
         * priradex_row_priradex_item.
         */
        public ProductItemHolder bindViews(View itemView) {
            this.itemView = itemView;
            stockNameView = (TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "stock_name_tv"));
            seePriceView = (TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "see_price_tv"));
            publishPriceView = (TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "price_to_publish_tv"));
            priradexPriceView = (TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "price_to_priradex_tv"));
            rukuPriceView = (TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "price_to_ruku_tv"));
            priradexTimeView = (TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "priradex_time_tv"));
            yuyueTimeView = (TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "yuyue_time_tv"));
            dividerView = itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(), "divider"));
            return this;
        }
    }
}
