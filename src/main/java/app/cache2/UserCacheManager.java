/*
 * Gives the process one shared access point to the user cache. The singleton wraps UserCacheDao,
 * reads with a ten-minute freshness limit, and on construction trims the table to at most 2000
 * rows when more than a day has passed since the time stored under "user_clean_cache_time".
 */
package app.cache2;

import android.content.Context;

import app.prefs.CommonPrefs;

import com.velnorel.youbiquan.app.CustomApplication;
import com.zx.datamodels.user.bean.entity.User;

public class UserCacheManager {
    private static volatile UserCacheManager instance;
    private Context context;
    private UserCacheDao userCache;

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
    private UserCacheManager() {
        context = CustomApplication.getInstance();
        userCache = new UserCacheDao(context);
        long cleanTime = CommonPrefs.getLong(context, "user_clean_cache_time");
        // When no clean time is stored (0), only the current time is saved. Otherwise a trim runs
        // once more than 86,400,000 ms have elapsed, for example after 25 hours. Since this runs
        // in the constructor, it is checked once per process.
        if (cleanTime == 0) {
            CommonPrefs.setLong(context, "user_clean_cache_time", System.currentTimeMillis());
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime - cleanTime > CLEAN_INTERVAL_MS) {
                CommonPrefs.setLong(context, "user_clean_cache_time", System.currentTimeMillis());
                trimUsers(MAX_CACHE_SIZE);
            }
        }
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static UserCacheManager getInstance() {
        // Uses double-checked locking on the class; volatile ensures the published instance is
        // fully constructed.
        if (instance == null) {
            synchronized (UserCacheManager.class) {
                if (instance == null) {
                    instance = new UserCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存用户
     *
     * @param user
     */
    public void saveUser(User user) {
        if (user != null) {
            userCache.saveUser(user);
        }
    }

    /**
     * 加载用户
     *
     * @param userId
     * @return
     */
    public User loadUser(String userId) {
        // Passes 600000 ms, so cached users older than 600 seconds are not returned.
        return userCache.queryUser(CACHE_EXPIRE_MS, userId);
    }

    /**
     * 保证表中的数据小于等于size,以更新时间倒叙排列
     *
     * @param size
     */
    public void trimUsers(int size) {
        userCache.trimToSize(size);
    }
}
