/*
 * Static helpers that reduce lists of K-line records to the values a chart needs: price bounds,
 * close or current price ranges, and volume maxima. When CollectionUtils reports the list empty,
 * Pair results are null and long results are 0. Each Pair holds the high first and the low second.
 * Sorting helpers copy the list and sort the copy in descending order, so the caller's list keeps
 * its order. Range helpers then read the first and last element; maximum helpers read only the
 * first.
 */
package com.velnorel.trade.utils.kline;

import android.util.Pair;

import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.quote.entity.KData;
import com.zx.datamodels.quote.entity.MinK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * K线相关统计
 */
public class KLineStatistics {

    public static final int defaultWidth = 110;

    public static final int wideWidth = 140;

    /**
     * 获取价格区间
     */
    public static Pair<Double, Double> getPriceBounds(List<KData> list) {
        // Takes the high and low over all four prices of every bar, so a bar whose open or close
        // lies outside its high-low range still widens the bounds. Starting from the first element
        // avoids sentinel values. For example, bars (o10, h12, l9, c11) and (o11, h13, l10, c8)
        // give (13.0, 8.0).
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            // 最高价、最低价
            double highestPrice = getHighestPrice(list.get(0));
            double lowestPrice = getLowestPrice(list.get(0));
            for (KData data : list) {
                highestPrice = Math.max(highestPrice, getHighestPrice(data));
                lowestPrice = Math.min(lowestPrice, getLowestPrice(data));
            }
            Pair<Double, Double> priceBounds = new Pair<>(highestPrice, lowestPrice);
            return priceBounds;
        }
    }

    /**
     * 获取收盘的最高价与最低价区间
     */
    public static <T extends KData> Pair<Double, Double> getClosePriceRange(List<T> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            List<T> sortedList = new ArrayList<>();
            sortedList.addAll(list);
            // The comparator puts higher closes first, so index 0 holds the highest close and the
            // last index holds the lowest. For example, closes 5, 9, 7 sort to 9, 7, 5 and give
            // (9.0, 5.0).
            Collections.sort(sortedList, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByClose((T) o1, (T) o2);
                }

                public int compareByClose(T a, T b) {
                    if (a.getClosePrice() > b.getClosePrice())
                        return -1;
                    else if (a.getClosePrice() < b.getClosePrice())
                        return 1;
                    else
                        return 0;
                }
            });
            // 最高价、最低价
            double highestPrice = sortedList.get(0).getClosePrice();
            double lowestPrice = sortedList.get(sortedList.size() - 1).getClosePrice();
            Pair<Double, Double> priceBounds = new Pair<>(highestPrice, lowestPrice);
            return priceBounds;
        }
    }

    /**
     * 获取最低价格
     */
    private static double getLowestPrice(KData k) {
        // Takes the minimum of all four prices, so the result does not depend on low actually
        // being the smallest.
        double price1 = Math.min(k.getOpenPrice(), k.getClosePrice());
        double price2 = Math.min(price1, k.getHighPrice());
        return Math.min(price2, k.getLowPrice());
    }

    /**
     * 获取最高价格
     */
    private static double getHighestPrice(KData k) {
        // Takes the maximum of all four prices, so the result does not depend on high actually
        // being the largest.
        double price1 = Math.max(k.getOpenPrice(), k.getClosePrice());
        double price2 = Math.max(price1, k.getLowPrice());
        return Math.max(price2, k.getHighPrice());
    }

    /**
     * 获取当前价格区间
     */
    public static Pair<Double, Double> getCurrentPriceRange(List<MinK> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            List<MinK> sortedList = new ArrayList<>();
            sortedList.addAll(list);
            // The same descending sort, on getCurrentPrice; equal prices keep their relative order
            // because Collections.sort is stable.
            Collections.sort(sortedList, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCurrentPrice((MinK) o1, (MinK) o2);
                }

                public int compareByCurrentPrice(MinK a, MinK b) {
                    if (a.getCurrentPrice() > b.getCurrentPrice())
                        return -1;
                    else if (a.getCurrentPrice() < b.getCurrentPrice())
                        return 1;
                    else
                        return 0;
                }
            });
            // 最高价、最低价
            double highestPrice = sortedList.get(0).getCurrentPrice();
            double lowestPrice = sortedList.get(sortedList.size() - 1).getCurrentPrice();
            Pair<Double, Double> priceBounds = new Pair<>(highestPrice, lowestPrice);
            return priceBounds;
        }
    }

    /**
     * 获取最大交易量
     */
    public static long getMaxAmount(List<MinK> list) {
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        } else {
            List<MinK> sortedList = new ArrayList<>();
            sortedList.addAll(list);
            // Only the first element of the sorted copy is read, so the result is the largest
            // getAmount. For example, amounts 300, 1200, 800 return 1200.
            Collections.sort(sortedList, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByAmount((MinK) o1, (MinK) o2);
                }

                public int compareByAmount(MinK a, MinK b) {
                    if (a.getAmount() > b.getAmount())
                        return -1;
                    else if (a.getAmount() < b.getAmount())
                        return 1;
                    else
                        return 0;
                }
            });
            // 最大交易量
            long highestAmount = sortedList.get(0).getAmount();
            return highestAmount;
        }
    }

    /**
     * 获取指定区域的K线总成交量中的最大值
     *
     * @param startIndex 指定区域的开始K线的索引值，从0开始
     * @param endIndex 指定区域的结束K线的索引值
     */
    public static <T extends KData> long getMaxTotalAmountInRange(List<T> dataList, int startIndex, int endIndex) {
        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        } else {
            // Clamps endIndex to the last index; for example, size 10 with endIndex 15 becomes 9.
            if (endIndex >= dataList.size() - 1)
                endIndex = dataList.size() - 1;
            // If the start now lies past the end, it falls back to 0, so the range runs from the
            // start of the list to endIndex. For example, start 12 with end 9 covers indices 0 to
            // 9.
            if (startIndex > endIndex)
                startIndex = 0;
            List<T> sortedList = new ArrayList<>();
            // subList's end is exclusive, hence endIndex + 1, which makes the range inclusive at
            // both ends.
            sortedList.addAll(dataList.subList(startIndex, endIndex + 1));
            Collections.sort(sortedList, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTotalAmountInRange((T) o1, (T) o2);
                }

                public int compareByTotalAmountInRange(T a, T b) {
                    if (a.getTotalAmount() > b.getTotalAmount())
                        return -1;
                    else if (a.getTotalAmount() < b.getTotalAmount())
                        return 1;
                    else
                        return 0;
                }
            });
            // 总成交量
            long highestAmount = sortedList.get(0).getTotalAmount();
            return highestAmount;
        }
    }

    /**
     * 获取总成交量最大值
     */
    public static <T extends KData> long getMaxTotalAmount(List<T> list) {
        // Same as getMaxTotalAmountInRange over the whole list: returns the largest
        // getTotalAmount.
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        } else {
            List<T> sortedList = new ArrayList<>();
            sortedList.addAll(list);
            Collections.sort(sortedList, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTotalAmount((T) o1, (T) o2);
                }

                public int compareByTotalAmount(T a, T b) {
                    if (a.getTotalAmount() > b.getTotalAmount())
                        return -1;
                    else if (a.getTotalAmount() < b.getTotalAmount())
                        return 1;
                    else
                        return 0;
                }
            });
            // 总成交量
            long highestAmount = sortedList.get(0).getTotalAmount();
            return highestAmount;
        }
    }
}
