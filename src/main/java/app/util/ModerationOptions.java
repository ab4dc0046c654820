/*
 * Holds the fixed moderation choices as insertion-ordered maps from integer codes to Chinese
 * labels, which DialogFactory turns into bottom-sheet buttons in that order.
 */
package app.util;

import java.util.LinkedHashMap;

public class ModerationOptions {
    //report
    public static LinkedHashMap<Integer, String> REPORT_REASONS;
    //ban
    public static LinkedHashMap<Integer, String> BAN_OPTIONS;

    static {
        REPORT_REASONS = new LinkedHashMap<>();
        REPORT_REASONS.put(1, "广告骚扰");
        REPORT_REASONS.put(2, "不文明用语");
        REPORT_REASONS.put(3, "色情不雅");
        REPORT_REASONS.put(4, "违反法律法规");
        // Code 0 is inserted last, so this reason is listed at the end even though its key is the
        // smallest.
        REPORT_REASONS.put(0, "其他");

        BAN_OPTIONS = new LinkedHashMap<>();
        BAN_OPTIONS.put(0, "永久禁言");
        BAN_OPTIONS.put(1, "禁言7天");
        BAN_OPTIONS.put(2, "永久禁言并删除所有动态");
        BAN_OPTIONS.put(3, "禁言7天并删除所有动态");
    }

}
