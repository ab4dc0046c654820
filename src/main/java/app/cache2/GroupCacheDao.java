/*
 * Caches groups (id, name, image) in the ybq_group table of the database that GroupDbHelper opens.
 * saveGroup writes a row and stamps its update_time. queryGroup reads one row back and can skip
 * rows older than a given age. trimToSize keeps only the most recently updated rows, and
 * deleteGroup removes one row by id. Each method fetches the shared helper for the stored context
 * when it runs, so no database handle is kept between calls.
 */
package app.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zx.datamodels.user.bean.entity.Usergroup;

public class GroupCacheDao {

    private Context context;

    public GroupCacheDao(Context context) {
        this.context = context;
    }

    /**
     * 获取单个群组
     *
     * @return
     */
    public Usergroup queryGroup(Long maxCacheTime, String groupId) {
      return queryGroupInternal(maxCacheTime, groupId);
    }

    /**
     * 查询群组
     * @param maxCacheTime 缓存的最长时间，-1 表示不限
     * @return 群组
     */
    private Usergroup queryGroupInternal(Long maxCacheTime, String groupId) {
        SQLiteDatabase db = GroupDbHelper.getInstance(context).getReadableDatabase();
        if (groupId == null) {
            return null;
        }
        String sql = "select groupId, groupName, groupImg from ybq_group where groupId = ?";

        // The age check works in whole seconds. With maxCacheTime 600000 the clause ends in "<
        // 600", so a row stamped 500 s ago matches and one stamped 700 s ago does not.
        // maxCacheTime is unboxed here, so it must not be null.
        if (maxCacheTime != -1L) {
            sql += " and (strftime('%s', 'now') - strftime('%s', update_time)) < " + maxCacheTime / 1000;
        }
        Cursor cursor = db.rawQuery( sql, new String[]{groupId});

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                Usergroup bean = new Usergroup();
                // groupId comes back as text and is parsed into the bean's long id. If parsing
                // fails, the id stays 0 and the stack trace is printed.
                String longValue = cursor.getString(0);
                long userid=0l;
                try{ userid=Long.parseLong(longValue);}catch (Exception e){e.printStackTrace();}
                bean.setUsergroupid(userid);
                bean.setGroupname(cursor.getString(1));
                bean.setPortraituri(cursor.getString(2));
                // The cursor is closed on every path before returning, including both empty-result
                // branches below.
                cursor.close();
                return bean;
            } else {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * 保存群组
     *
     * @param usergroup
     */
    public void saveGroup(Usergroup usergroup) {
        if (usergroup != null) {
            SQLiteDatabase db = GroupDbHelper.getInstance(context).getWritableDatabase();
            //更新参数
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupId", usergroup.getUsergroupid());
            contentValues.put("groupName", usergroup.getGroupname());
            contentValues.put("groupImg", usergroup.getPortraituri());
            db.replace("ybq_group", null, contentValues);
            // Stamps the row with the current time; the age filter in queryGroupInternal and the
            // ordering in trimToSize both read this column.
            db.execSQL("update ybq_group set update_time=CURRENT_TIMESTAMP where groupId=" + usergroup.getUsergroupid());
        }
    }


    /**
     * 保证表中的数据小于等于limit,以更新时间倒叙排列
     */
    public void trimToSize(int limit) {
        SQLiteDatabase db = GroupDbHelper.getInstance(context).getWritableDatabase();
        // Keeps the limit newest rows by update_time and deletes the rest. With 2005 rows and
        // limit 2000, the 5 oldest go. Limit 0 deletes every row, and a negative limit keeps them
        // all, because SQLite reads it as no limit.
        String sql = "delete from ybq_group where groupId not in (select groupId from ybq_group order by update_time desc limit " + limit + ")";
        db.execSQL(sql);
    }

    /**
     * 删除群组
     *
     * @param usergroup
     */
    public void deleteGroup(Usergroup usergroup) {
        if (usergroup != null) {
            SQLiteDatabase db = GroupDbHelper.getInstance(context).getWritableDatabase();
            db.delete("ybq_group", "groupId = ?", new String[]{String.valueOf(usergroup.getUsergroupid())});
        }
    }
}
