/*
 * Turns a list of markets into view models, wrapping each Market in a fresh MarketPriceHD. It
 * picks or drops the markets named in a comma-separated id string, or goes by popular flag when
 * the string is empty. selectMarkets keeps matches in id-string order and excludeMarkets keeps
 * non-matches in list order. withDefaultMarketOption runs selectMarkets with popular markets
 * allowed and puts one ignored entry in front. Market ids are compared after passing through
 * IntegerUtils.intOrZero.
 */
package app.market.filter;

import android.content.Context;
import android.text.TextUtils;

import com.velnorel.base.model.BisMarketModel;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;

import app.util.IntegerUtils;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MarketFilter {

    public static List<BisMarketModel> selectMarkets(Context context, List<Market> marketList,
                                                     String marketIdStr, boolean allowPopularMarkets) {
        List<BisMarketModel> list = new ArrayList<>();
        if (null != marketList) {
            if (!TextUtils.isEmpty(marketIdStr)) {
                String[] ids = marketIdStr.split(",");
                for (int j = 0; j < ids.length; j++) {
                    for (int i = 0; i < marketList.size(); i++) {
                        int val = 0;
                        try {
                            val = Integer.parseInt(ids[j]);
                        } catch (Exception e) {
                            // Unlike the exchange filter there is no continue here. A token that
                            // fails to parse, such as the empty one in "1,,2", leaves val at 0 and
                            // is compared like the id 0.
                            e.printStackTrace();
                        }
                        if (val == IntegerUtils.intOrZero(marketList.get(i).getMarketId())) {
                            BisMarketModel filterBean = new BisMarketModel();
                            MarketPriceHD marketPrice = new MarketPriceHD();
                            marketPrice.setMarketInfo(marketList.get(i));
                            filterBean.setMarketPriceHD(marketPrice);
                            list.add(filterBean);
                            // Only the first market with the matching id is taken for each token,
                            // while a token repeated in the string adds that market again.
                            break;
                        }
                    }
                }
            } else if (allowPopularMarkets) {
                for (int i = 0; i < marketList.size(); i++) {
                    Market market = marketList.get(i);
                    if (ViewHelper.isPopular(market.getPopularFlag())) {
                        BisMarketModel filterBean = new BisMarketModel();
                        MarketPriceHD marketPrice = new MarketPriceHD();
                        marketPrice.setMarketInfo(market);
                        filterBean.setMarketPriceHD(marketPrice);
                        list.add(filterBean);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Keeps, in list order, each market whose id equals none of the tokens; for example, "3,1"
     * over ids [1,2,3] gives 2. With no ids it keeps the markets that fail isPopular, since this
     * method has no popular flag to switch that off. A null list gives an empty list.
     */
    public static List<BisMarketModel> excludeMarkets(Context context, List<Market> marketList,
                                                      String marketIdStr) {
        List<BisMarketModel> list = new ArrayList<>();
        if (null != marketList) {
            if (!TextUtils.isEmpty(marketIdStr)) {
                String[] ids = marketIdStr.split(",");
                for (int i = 0; i < marketList.size(); i++) {
                    int count = 0;
                    for (int j = 0; j < ids.length; j++) {
                        int id = 0;
                        try {
                            id = Integer.parseInt(ids[j]);
                        } catch (Exception e) {
                            // As in selectMarkets, an unparsable token leaves id at 0, so it drops
                            // any market whose compared id is 0.
                            e.printStackTrace();
                        }
                        if (id == IntegerUtils.intOrZero(marketList.get(i).getMarketId())) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        BisMarketModel filterBean = new BisMarketModel();
                        MarketPriceHD marketPrice = new MarketPriceHD();
                        marketPrice.setMarketInfo(marketList.get(i));
                        filterBean.setMarketPriceHD(marketPrice);
                        list.add(filterBean);
                    }
                }
            } else {
                for (int i = 0; i < marketList.size(); i++) {
                    Market market = marketList.get(i);
                    if (!ViewHelper.isPopular(market.getPopularFlag())) {
                        BisMarketModel filterBean = new BisMarketModel();
                        MarketPriceHD marketPrice = new MarketPriceHD();
                        marketPrice.setMarketInfo(market);
                        filterBean.setMarketPriceHD(marketPrice);
                        list.add(filterBean);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Unlike the exchange version, this has no null-context branch and adds no entry at the end.
     * The result is a 全部 entry with market id -1 first, then the selected markets, or the popular
     * ones when there are no ids. For example, "3,1" over ids [1,2,3] gives ids [-1, 3, 1].
     */
    public static List<BisMarketModel> withDefaultMarketOption(Context context, List<Market> marketList,
                                                               String marketIdStr) {
        List<BisMarketModel> list = selectMarkets(context, marketList, marketIdStr, true);

        BisMarketModel filterBean0 = new BisMarketModel();

        Market market = new Market();
        market.setMarketId(-1);
        market.setName("全部");
        market.setShortName("全部");
        market.setLogo("");

        MarketPriceHD marketPrice = new MarketPriceHD();
        marketPrice.setMarketInfo(market);
        filterBean0.setMarketPriceHD(marketPrice);

        filterBean0.setIgnored(true);
        list.add(0, filterBean0);

        return list;
    }
}
