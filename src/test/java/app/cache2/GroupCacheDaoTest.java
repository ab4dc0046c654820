/*
 * Checks that a group saved through GroupCacheDao reads back within a ten-minute limit. It also
 * reads as missing once its update_time in the ybq_group table is pushed back eleven minutes, yet
 * still reads with a limit of -1. Then two more groups are saved and one is aged. trimToSize(2)
 * must drop group 7, the oldest, and trimToSize(0) must leave nothing. The age helper rewrites
 * rows through GroupDbHelper's writable database, so the test relies on the DAO reading that same
 * database.
 */
package app.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zx.datamodels.user.bean.entity.Usergroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The group cache: the same age limit and trimming as the user cache, on its own table.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCacheDaoTest {

    /**
     * The age limit in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    @Test
    public void expiresOldGroupsAndTrimsToTheNewest() {
        Context context = RuntimeEnvironment.getApplication();
        GroupCacheDao dao = new GroupCacheDao(context);
        SQLiteDatabase db = GroupDbHelper.getInstance(context).getWritableDatabase();

        dao.saveGroup(group(7L, "邮票圈"));
        Usergroup cached = dao.queryGroup(TEN_MINUTES, "7");
        assertNotNull(cached);
        assertEquals("邮票圈", cached.getGroupname());

        // Eleven minutes exceeds the 600000 ms limit, so the next query returns null, while a
        // limit of -1 still finds the row.
        age(db, "7", 11);
        assertNull(dao.queryGroup(TEN_MINUTES, "7"));
        assertNotNull(dao.queryGroup(-1L, "7"));

        dao.saveGroup(group(8L, "钱币圈"));
        dao.saveGroup(group(9L, "卡片圈"));
        // Ages now: 7 at eleven minutes, 8 at five, 9 just saved; keeping two leaves 8 and 9 and
        // removes 7.
        age(db, "8", 5);
        dao.trimToSize(2);
        assertNull(dao.queryGroup(-1L, "7"));
        assertNotNull(dao.queryGroup(-1L, "8"));
        assertNotNull(dao.queryGroup(-1L, "9"));

        dao.trimToSize(0);
        assertNull(dao.queryGroup(-1L, "9"));
    }

    private static Usergroup group(long id, String name) {
        Usergroup group = new Usergroup();
        group.setUsergroupid(id);
        group.setGroupname(name);
        group.setPortraituri("http://pic.example/g" + id + ".jpg");
        return group;
    }

    /**
     * Binds a datetime modifier built from the minutes, e.g. 11 becomes '-11 minutes', so
     * update_time is set that far before now.
     */
    private static void age(SQLiteDatabase db, String groupId, int minutes) {
        db.execSQL("update ybq_group set update_time = datetime('now', ?) where groupId = ?",
                new Object[]{"-" + minutes + " minutes", groupId});
    }
}
