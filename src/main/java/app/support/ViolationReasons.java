/*
 * Holds two code-to-label maps, filled once by the static block when the class loads.
 * LinkedHashMap keeps insertion order, so iteration yields entries in the order they are put.
 */
package app.support;

import java.util.LinkedHashMap;

/**
 * 违规原因
 */
public class ViolationReasons {
    public static LinkedHashMap<Integer, String> violationReasons;
    public static LinkedHashMap<Integer, String> banReasons;

    static {
        violationReasons = new LinkedHashMap<Integer, String>();
        violationReasons.put(1, "广告骚扰");
        violationReasons.put(2, "不文明用语");
        violationReasons.put(3, "色情不雅");
        violationReasons.put(4, "违反法律法规");
        // Code 0 is inserted last, so it comes last when iterating even though it is the smallest
        // key.
        violationReasons.put(0, "其他");
        
        banReasons = new LinkedHashMap<Integer, String>();
        banReasons.put(0, "永久禁言");
        banReasons.put(1, "禁言7天");
        banReasons.put(2, "永久禁言并删除所有动态");
        banReasons.put(3, "禁言7天并删除所有动态");
    }
}
