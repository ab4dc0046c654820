/*
 * Caches users (id, name, avatar) in the users table of the database that UserDbHelper opens.
 * saveUser writes a row and stamps update_time. queryUser reads one row back, optionally skipping
 * rows older than a given age. trimToSize keeps the most recently updated rows, and deleteUser
 * removes one row by id. The helper is looked up on each call rather than held.
 */
package app.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zx.datamodels.user.bean.entity.User;

public class UserCacheDao {

    private Context context;

    public UserCacheDao(Context context) {
        this.context = context;
    }

    /**
     * 获取单个用户
     *
     * @return
     */
    public User queryUser(Long maxCacheTime, String userId) {
      return queryUserInternal(maxCacheTime, userId);
    }

    /**
     * 查询用户
     * @param maxCacheTime 缓存的最长时间，-1 表示不限
     * @return 用户
     */
    private User queryUserInternal(Long maxCacheTime, String userId) {
        SQLiteDatabase db = UserDbHelper.getInstance(context).getReadableDatabase();
        if (userId == null) {
            return null;
        }
        String sql = "select userId, userName, avatar from users where userId = ?";

        // The age limit is compared in seconds. For 600000 ms the clause ends in "< 600", so a row
        // saved 500 s ago is returned and one saved 700 s ago is not. -1 skips the clause
        // entirely.
        if (maxCacheTime != -1L) {
            sql += " and (strftime('%s', 'now') - strftime('%s', update_time)) < " + maxCacheTime / 1000;
        }
        Cursor cursor = db.rawQuery( sql, new String[]{userId});

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                User user = new User();
                // userId is read as text and parsed. On a parse failure the User keeps id 0 and
                // the stack trace is printed.
                String userIdStr = cursor.getString(0);
                long userIdL=0l;
                try{ userIdL=Long.parseLong(userIdStr);}catch (Exception e){e.printStackTrace();}
                user.setUserId(userIdL);
                user.setUserName(cursor.getString(1));
                user.setAvatar(cursor.getString(2));
                cursor.close();
                return user;
            } else {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * 保存用户
     *
     * @param user
     */
    public void saveUser(User user) {
        if (user != null) {
            SQLiteDatabase db = UserDbHelper.getInstance(context).getWritableDatabase();
            //更新参数
            ContentValues contentValues = new ContentValues();
            contentValues.put("userId", user.getUserId());
            contentValues.put("userName", user.getUserName());
            contentValues.put("avatar", user.getAvatar());
            db.replace("users", null, contentValues);
            // Refreshes update_time so the row counts as new for both the age filter and
            // trimToSize.
            db.execSQL("update users set update_time=CURRENT_TIMESTAMP where userId=" + user.getUserId());
        }
    }


    /**
     * 保证表中的数据小于等于limit,以更新时间倒叙排列
     */
    public void trimToSize(int limit) {
        SQLiteDatabase db = UserDbHelper.getInstance(context).getWritableDatabase();
        // Keeps the limit most recently updated users and deletes the rest. With limit 2000 and
        // 2010 rows, the 10 oldest are removed. Limit 0 empties the table.
        String sql = "delete from users where userId not in (select userId from users order by update_time desc limit " + limit + ")";
        db.execSQL(sql);
    }

    /**
     * 删除user
     *
     * @param user
     */
    public void deleteUser(User user) {
        if (user != null) {
            SQLiteDatabase db = UserDbHelper.getInstance(context).getWritableDatabase();
            db.delete("users", "userId = ?", new String[]{String.valueOf(user.getUserId())});
        }
    }
}
