/*
 * Turns a list of exchanges into view models. It either picks or drops the exchanges named in a
 * comma-separated id string, or splits them by popular flag when the string is empty.
 * selectExchanges and excludeExchanges are complements over the same ids: one keeps matches in
 * id-string order, the other keeps non-matches in list order. withDefaultExchangeOptions builds on
 * selectExchanges and frames its picks with two synthetic ignored entries. The input list is only
 * read, and each call returns a new list.
 */
package app.market.filter;

import android.content.Context;
import android.text.TextUtils;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.model.BisExchangeModel;
import com.zx.datamodels.market.bean.entity.Exchange;

import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFilter {

    /**
     * With ids, matches come out in the order of the id string, not of the list: "3,1" over
     * exchange ids [1,2,3] gives 3 then 1. A repeated id yields a repeated entry. With no ids,
     * keeps exchanges whose popular flag passes isPopular. A null exchanges list gives an
     * empty list.
     */
    public static List<BisExchangeModel> selectExchanges(Context context, List<Exchange> exchanges, String exchangeIdStr) {
        List<BisExchangeModel> list = new ArrayList<>();
        if (null != exchanges) {
            if (!TextUtils.isEmpty(exchangeIdStr)) {
                String[] ids = exchangeIdStr.split(",");
                for (int j = 0; j < ids.length; j++) {
                    for (int i = 0; i < exchanges.size(); i++) {
                        int val = 0;
                        try {
                            // A token that fails to parse, such as " 2" with a space, is skipped
                            // and matches no exchange.
                            val = Integer.parseInt(ids[j]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The parse sits inside the exchange loop, so a bad token is
                            // re-parsed, and its stack trace printed, once per exchange before
                            // moving on.
                            continue;
                        }
                        if (val == exchanges.get(i).getExchangeId()) {
                            BisExchangeModel filterBean = new BisExchangeModel();
                            filterBean.setExchange(exchanges.get(i));
                            list.add(filterBean);
                            // Stops at the first exchange with the id, so if the list holds two
                            // exchanges sharing an id only the earlier one is picked.
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < exchanges.size(); i++) {
                    Exchange exchangeBean = exchanges.get(i);
                    if (ViewHelper.isPopular(exchangeBean.getPopularFlag())) {
                        BisExchangeModel filterBean = new BisExchangeModel();
                        filterBean.setExchange(exchangeBean);
                        list.add(filterBean);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Keeps, in list order, each exchange whose id equals none of the parsed ids, and ignores
     * unparsable tokens. For example, "3,1" over ids [1,2,3] gives just 2. With no ids it keeps
     * the exchanges that fail isPopular, the opposite half of the popular branch in
     * selectExchanges. A null list gives an empty list.
     */
    public static List<BisExchangeModel> excludeExchanges(Context context, List<Exchange> exchanges, String exchangeIdStr) {
        List<BisExchangeModel> list = new ArrayList<>();
        if (null != exchanges) {
            if (!TextUtils.isEmpty(exchangeIdStr)) {
                String[] ids = exchangeIdStr.split(",");
                for (int i = 0; i < exchanges.size(); i++) {
                    // Counts how many tokens match this exchange; a repeated id such as "2,2"
                    // gives 2, but only zero versus non-zero matters below.
                    int count = 0;
                    for (int j = 0; j < ids.length; j++) {
                        int val = 0;
                        try {
                            val = Integer.parseInt(ids[j]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (val == exchanges.get(i).getExchangeId()) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        BisExchangeModel filterBean = new BisExchangeModel();
                        filterBean.setExchange(exchanges.get(i));
                        list.add(filterBean);
                    }
                }
            } else {
                for (int i = 0; i < exchanges.size(); i++) {
                    Exchange exchangeBean = exchanges.get(i);
                    if (!ViewHelper.isPopular(exchangeBean.getPopularFlag())) {
                        BisExchangeModel filterBean = new BisExchangeModel();
                        filterBean.setExchange(exchangeBean);
                        list.add(filterBean);
                    }
                }
            }

        }
        return list;
    }

    /**
     * Returns the selected exchanges framed by two extra entries: a fixed 全部 entry with id 0 at
     * the front, and an entry named by the app_name resource with id 7 at the end. For example,
     * "3,1" over ids [1,2,3] gives ids [0, 3, 1, 7]. Both extra entries have empty logos and are
     * marked ignored.
     */
    public static List<BisExchangeModel> withDefaultExchangeOptions(Context context, List<Exchange> exchanges, String exchangeIdStr) {
        // A null context gives null rather than an empty list, so callers must check for it; the
        // context is needed below to read the app name resource.
        if (null == context)
            return null;
        List<BisExchangeModel> list = selectExchanges(context, exchanges, exchangeIdStr);

        BisExchangeModel filterBean0 = new BisExchangeModel();
        Exchange exchange0 = new Exchange();
        exchange0.setExchangeId(0);
        exchange0.setName("全部");
        exchange0.setShortName("全部");
        exchange0.setLogo("");
        filterBean0.setExchange(exchange0);
        filterBean0.setIgnored(true);
        // Inserting at index 0 after selection keeps the picked entries, in their id-string order,
        // behind the front entry.
        list.add(0, filterBean0);


        BisExchangeModel filterBean7 = new BisExchangeModel();
        Exchange exchange7 = new Exchange();
        exchange7.setExchangeId(7);
        String appName = context.getResources().getString(R.string.app_name);
        exchange7.setName(appName);
        exchange7.setShortName(appName);
        exchange7.setLogo("");
        filterBean7.setExchange(exchange7);
        filterBean7.setIgnored(true);
        list.add(filterBean7);

        return list;
    }
}
