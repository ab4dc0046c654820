/*
 * Adjusts feed items for older clients and strips control characters from text. postProcessFeeds
 * edits each Feed in place and returns the same list object. It appends an upgrade notice to feeds
 * with images when the client version is below 2.2.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.bean.entity.Feed;

import java.util.List;

public class FeedUtils {
    /**
     * Parsed once at class load; the check below compares against the same integer form from
     * VersionUtils.
     */
    private static final int SUPPORT_IMAGE_VERSION = VersionUtils.getIntVersion("2.2");

    /**
     * 对原有的内容进行处理、针对version进行定制化
     */
    public static List<BizFeed> postProcessFeeds(List<BizFeed> feeds, String version) {
        // A null or empty version skips all processing, so the feeds come back unchanged.
        if (!StringUtils.isEmpty(version)) {
            for (BizFeed bizFeed : feeds) {
                Feed feed = bizFeed.getFeed();
                if (!StringUtils.isEmpty(feed.getImages())) {
                    int t = VersionUtils.getIntVersion(version);
                    if (t < SUPPORT_IMAGE_VERSION) {
                        if (StringUtils.isEmpty(feed.getFeedcontent())) {
                            feed.setFeedcontent("(升级最新版本才可以浏览图片哦～)");
                        } else {
                            feed.setFeedcontent(feed.getFeedcontent() + "\r\n(升级最新版本才可以浏览图片哦～)");
                        }
                    }
                }
            }
        }
        return feeds;
    }

    public static String trimContent(String content){
        if (content != null && content.length() > 0) {
            // Removes control characters except carriage return, newline and tab, so a NUL or
            // escape character is dropped while line breaks stay.
            return content.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]","");
        }
        return content;
    }
}
