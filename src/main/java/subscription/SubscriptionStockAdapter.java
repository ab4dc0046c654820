/*
 * Feeds a sticky-header list of subscription stocks grouped by exchange: sections holds one pair
 * per exchange, its BizStockSubscription and the stocks under it, and each adapter position
 * indexes those stock lists laid end to end. getStock, getSectionForPosition, isSectionHeader and
 * getPositionForSection convert between a flat position and a section by walking sections and
 * summing sizes, so each costs time linear in the number of sections. getView draws a stock row,
 * while getHeaderView draws the exchange header with an alert toggle and a calculator button. The
 * alert toggle calls the server through openAlert or closeAlert, flips the exchange's alert flag
 * only on a successful response and then refreshes the list. Outside code fills sections directly
 * and calls setSubscribeId, which the alert requests and calculator launch read.
 */
package subscription;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import app.login.LoginManager;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;
import com.velnorel.youbiquan.ui.subscription.SubscriptionCalculateActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.market.bean.BizStockSubscription;
import com.zx.datamodels.market.bean.entity.SubscriptionStock;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SubscriptionStockAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Public and mutable: outside code fills it, and apart from clear and the alert callbacks the
     * adapter never notifies itself, so notifyDataSetChanged has to be called after changing it.
     * The order of pairs is the order of headers on screen.
     */
    public List<Pair<BizStockSubscription, List<SubscriptionStock>>> sections = new ArrayList<Pair<BizStockSubscription, List<SubscriptionStock>>>();
    private Context context;
    /**
     * One dialog per adapter, shared by the open and close alert requests for their loading,
     * success and error states.
     */
    private TipsDialog loadingHelper;

    /**
     * Sent with both alert requests and every calculator launch; it stays 0 until setSubscribeId
     * is called.
     */
    private long subscribeId;


    public SubscriptionStockAdapter(Context context) {
        this.context = context;
        loadingHelper = new TipsDialog(context);
    }

    public void setSubscribeId(long subscribeId) {
        this.subscribeId = subscribeId;
    }


    @Override
    public int getCount() {
        // Empty sections add nothing, so they occupy no positions.
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).second.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getStock(position);
    }

    public SubscriptionStock getStock(int position) {
        SubscriptionStock stock = null;
        int startposition = 0;
        // Keeps the flat index of each section's first row. Example with section sizes 3 and 2:
        // position 4 misses the range 0 to 2, startposition becomes 3, and 4 falls in 3 to 4,
        // giving the second section's stock at index 1. Positions at or past the total return
        // null.
        for (int i = 0; i < sections.size(); i++) {
            if (position >= startposition && (position < (startposition + sections.get(i).second.size()))) {
                stock = sections.get(i).second.get(position - startposition);
                break;
            }
            startposition += sections.get(i).second.size();
        }
        return stock;
    }

    // true for the first row of each section
    public boolean isSectionHeader(int position) {
        // Compares the position with each section's start offset; with sizes 3 and 2 the offsets
        // are 0 and 3, so positions 0 and 3 are headers and 1, 2 and 4 are not.
        boolean isHeader = false;
        int startposition = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position == startposition) {
                isHeader = true;
                break;
            }
            startposition += sections.get(i).second.size();
        }
        return isHeader;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscriptionRowHolder holder;
        // The holder is kept in the view's tag, so the child lookups run only when a row is first
        // inflated.
        if (convertView == null) {
            holder = new SubscriptionRowHolder();
            convertView = View.inflate(context, R.layout.row_subscription_item, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubscriptionRowHolder) convertView.getTag();
        }
        SubscriptionStock stock = getStock(position);
        // The position must be below getCount: past the end getSectionForPosition returns -1 and
        // sections.get fails.
        bindStockRow(holder, stock, sections.get(getSectionForPosition(position)).first, position);
        return convertView;
    }

    /**
     * Uses the same header layout but looks up only the name and bisLayout, hiding bisLayout; its
     * holder leaves the alert and calculator buttons null.
     */
    public View getExchangeHeaderView(int position, View convertView, ViewGroup parent) {
        ExchangeHeaderHolder holder;
        if (convertView == null) {
            holder = new ExchangeHeaderHolder();
            convertView = View.inflate(context, R.layout.subscription_head_view_header, null);
            holder.exchangeName = (TextView) convertView.findViewById(R.id.title_name_tv);
            holder.bisLayout = convertView.findViewById(R.id.bis_layout);
            holder.bisLayout.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ExchangeHeaderHolder) convertView.getTag();
        }
        Pair<BizStockSubscription, List<SubscriptionStock>> data = sections.get(getSectionForPosition(position));
        String exchangeName = data.first.getExchangeName();
        holder.exchangeName.setText(exchangeName);
        return convertView;
    }

    /**
     * The header text comes from the section of this position, and the calculator button uses the
     * stock at this same position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ExchangeHeaderHolder holder;
        if (convertView == null) {
            holder = new ExchangeHeaderHolder();
            convertView = View.inflate(context, R.layout.subscription_head_view_header, null);
            holder.exchangeName = (TextView) convertView.findViewById(R.id.title_name_tv);
            holder.alertButton = convertView.findViewById(R.id.subscribe_alert_btn);
            holder.calculateButton = convertView.findViewById(R.id.subscribe_calculate_btn);
            convertView.setTag(holder);
        } else {
            holder = (ExchangeHeaderHolder) convertView.getTag();
        }
        final Pair<BizStockSubscription, List<SubscriptionStock>> data = sections.get(getSectionForPosition(position));
        String title = data.first.getExchangeName();
        holder.exchangeName.setText(title);

        final SubscriptionStock stock = getStock(position);

        // The selected state mirrors the exchange's alert flag; it is redrawn after a toggle
        // because openAlert and closeAlert call notifyDataSetChanged.
        holder.alertButton.setSelected(data.first.isAlertOpen());
        holder.alertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Proceeds only when LoginManager.login returns true. The flag is read at click
                // time, so the request matches the current state rather than the state when the
                // header was bound.
                if (LoginManager.getInstance().login(context)) {
                    if (data.first.isAlertOpen()) {
                        closeAlert(data.first);
                    } else {
                        openAlert(data.first);
                    }
                }
            }
        });

        holder.calculateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null notice id is sent as 0 through LongUtils.longOrZero.
                SubscriptionCalculateActivity.launch(context, LongUtils.longOrZero(stock.getNoticeId()), subscribeId);
            }
        });
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of one section share this id, which is how the header list groups them under a
        // single header.
        return getSectionForPosition(position);
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with 3 sections, -2 becomes 0 and 7 becomes 2, the
        // start of the last section. With no sections the index becomes -1, the loop never
        // matches, and 0 is returned.
        if (section < 0) {
            section = 0;
        }
        if (section >= sections.size()) {
            section = sections.size() - 1;
        }
        int position = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (section == i)
                return position;
            position += sections.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Same walk as getStock but returns the section index, or -1 for a position at or past the
        // total count.
        int startposition = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= startposition && (position < (startposition + sections.get(i).second.size()))) {
                return i;
            }
            startposition += sections.get(i).second.size();
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Exchange names in section order serve as the index labels.
        return getExchangeNames();
    }

    public String[] getExchangeNames() {
        String[] result = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            result[i] = sections.get(i).first.getExchangeName();
        }
        return result;
    }

    public void bindStockRow(SubscriptionRowHolder holder, final SubscriptionStock stock, BizStockSubscription exchange, int position) {
        // Returning early leaves the recycled row showing whatever it showed before.
        if (stock == null || exchange == null) {
            return;
        }
        // Head bar and divider appear only on a section's first row and are hidden explicitly
        // otherwise, because the recycled view may have been a first row before.
        if (isSectionHeader(position)) {
            holder.subscriptionHeadBar.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.subscriptionHeadBar.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        holder.stockName.setText(stock.getStockName());
        holder.subscriptionPrice.setText(NumberFormatter.formatValueOrDash(stock.getSubscribePrice()));
        holder.marketValue.setText(stock.getWinMarketPriceStr());
        holder.capital.setText(stock.getWinMoneyStr());
        // A null status counts as 0, and only status 0 shows the two estimate tags.
        if (IntegerUtils.intOrZero(stock.getStatus()) == 0) {
            holder.capitalEstimateTag.setVisibility(View.VISIBLE);
            holder.marketValueEstimateTag.setVisibility(View.VISIBLE);
        } else {
            holder.capitalEstimateTag.setVisibility(View.GONE);
            holder.marketValueEstimateTag.setVisibility(View.GONE);
        }
        // The click opens the notice detail, with a null notice id falling back to 0.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebInfoDetailActivity.start(context, ContentTypeDef.NOTICE, LongUtils.longOrZero(stock.getNoticeId()));
            }
        });
    }


    public static class SubscriptionRowHolder {
        View rootView;
        View rowLayout;
        View subscriptionHeadBar;
        TextView stockName;
        TextView subscriptionPrice;
        View divider;
        TextView marketValue;
        TextView capital;
        View capitalEstimateTag;
        View marketValueEstimateTag;

        /**
         * Looks up each child view once; getView stores the holder in the view's tag for reuse.
         */
        public SubscriptionRowHolder bindViews(View rootView) {
            this.rootView = rootView;
            rowLayout = rootView.findViewById(R.id.row_stock_layout);
            divider = rootView.findViewById(R.id.divider);
            subscriptionHeadBar = rootView.findViewById(R.id.subscription_head_bar);
            stockName = (TextView) rootView.findViewById(R.id.stock_name_tv);
            subscriptionPrice = (TextView) rootView.findViewById(R.id.stock_subscription_price_tv);
            marketValue = (TextView) rootView.findViewById(R.id.stock_subscription_market_value_tv);
            capital = (TextView) rootView.findViewById(R.id.stock_subscription_capital_tv);
            capitalEstimateTag = rootView.findViewById(R.id.stock_subscription_capital_estimate_tag_tv);
            marketValueEstimateTag = rootView.findViewById(R.id.stock_subscription_market_value_estimate_tag_tv);
            return this;
        }
    }

    private class ExchangeHeaderHolder {
        TextView exchangeName;
        View bisLayout;
        View alertButton;
        View calculateButton;
    }


    /**
     * Empties every section and redraws the now-empty list.
     */
    public void clear() {
        sections.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows a loading dialog, then asks the server to turn the alert off for this exchange's
     * notice id and the current subscribeId.
     */
    private void closeAlert(final BizStockSubscription subscription) {
        loadingHelper.showLoading("关闭提醒中..");
        ApiRequests.closeSubscriptionAlert(context, LongUtils.longOrZero(subscription.getNoticeId()), subscribeId, new ResponseCallback() {

            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    // The flag is inverted, not set to false, and notifyDataSetChanged redraws the
                    // header so the button's selected state follows.
                    subscription.setAlertOpen(!subscription.isAlertOpen());
                    notifyDataSetChanged();
                    loadingHelper.showSuccess("关闭成功");
                } else {
                    loadingHelper.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // A network error only dismisses the dialog; the alert flag keeps its old value.
                loadingHelper.dismiss();
            }
        });
    }

    /**
     * Mirrors closeAlert: on success it shows the server's message instead of a fixed text, and a
     * failed response goes to showFail instead of showError.
     */
    private void openAlert(final BizStockSubscription subscription) {
        loadingHelper.showLoading("打开提醒中..");
        ApiRequests.openSubscriptionAlert(context, LongUtils.longOrZero(subscription.getNoticeId()), subscribeId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    loadingHelper.showSuccess(response.getMsg());
                    subscription.setAlertOpen(!subscription.isAlertOpen());
                    notifyDataSetChanged();
                } else {
                    loadingHelper.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                loadingHelper.dismiss();
            }
        });
    }
}
