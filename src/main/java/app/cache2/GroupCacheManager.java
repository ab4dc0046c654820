/*
 * Gives the process one shared access point to the group cache. A lazily built singleton wraps
 * GroupCacheDao and applies a fixed ten-minute freshness limit to reads. While it is being built,
 * it trims the table to at most 2000 rows, no more than once a day, using a timestamp kept in
 * CommonPrefs.
 */
package app.cache2;

import android.content.Context;

import app.prefs.CommonPrefs;

import com.velnorel.youbiquan.app.CustomApplication;
import com.zx.datamodels.user.bean.entity.Usergroup;

public class GroupCacheManager {
    private static volatile GroupCacheManager instance;
    private Context context;
    private GroupCacheDao groupCache;

    /**
     * 清理缓存的时间间隔（一天）
     */
    private static final long CLEAN_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    /**
     * 缓存的默认有效期
     */
    private static final long CACHE_EXPIRE_MS = 10 * 60 * 1000L;

    /**
     * 缓存的最大数量
     */
    private static final int MAX_CACHE_SIZE = 2000;

    /**
     * 构造方法
     */
    private GroupCacheManager() {
        context = CustomApplication.getInstance();
        groupCache = new GroupCacheDao(context);
        long cleanTime = CommonPrefs.getLong(context, "group_clean_cache_time");
        // A stored 0 counts as never cleaned: the current time is recorded and no trim runs.
        // Otherwise a trim runs only once more than 86,400,000 ms have passed, for example 25
        // hours after the last one. Because this is the constructor, the check happens once per
        // process.
        if (cleanTime == 0) {
            CommonPrefs.setLong(context, "group_clean_cache_time", System.currentTimeMillis());
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime - cleanTime > CLEAN_INTERVAL_MS) {
                CommonPrefs.setLong(context, "group_clean_cache_time", System.currentTimeMillis());
                trimGroups(MAX_CACHE_SIZE);
            }
        }
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static GroupCacheManager getInstance() {
        // Uses double-checked locking; instance is volatile so other threads see a fully built
        // object.
        if (instance == null) {
            synchronized (GroupCacheManager.class) {
                if (instance == null) {
                    instance = new GroupCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存群组
     *
     * @param usergroup
     */
    public void saveGroup(Usergroup usergroup) {
        if (usergroup != null) {
            groupCache.saveGroup(usergroup);
        }
    }

    /**
     * 加载群组
     *
     * @param groupId
     * @return
     */
    public Usergroup loadGroup(String groupId) {
        // CACHE_EXPIRE_MS is 600000 ms, which queryGroup turns into a 600-second age limit.
        return groupCache.queryGroup(CACHE_EXPIRE_MS, groupId);
    }

    /**
     * 保证表中的数据小于等于size,以更新时间倒叙排列
     *
     * @param size
     */
    public void trimGroups(int size) {
        groupCache.trimToSize(size);
    }
}
