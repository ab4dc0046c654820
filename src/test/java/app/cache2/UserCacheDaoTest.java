/*
 * Exercises UserCacheDao against the users table reached through UserDbHelper. A saved user comes
 * back with its name and id. An entry whose update_time is pushed back past the limit reads as
 * null, while a limit of -1 still returns it, and saving again resets its age. Five users are then
 * given distinct ages, and trimToSize(2) must leave exactly the two newest, counted with a raw
 * query. The age and count helpers work directly on the writable database that the test expects
 * the DAO to share.
 */
package app.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zx.datamodels.user.bean.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user cache: an entry older than the age limit reads as missing, and trimming keeps the
 * newest entries.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCacheDaoTest {

    /**
     * Ten minutes in milliseconds, 600000, the age limit passed to queryUser.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    @Test
    public void expiresOldEntriesAndTrimsToTheNewest() {
        Context context = RuntimeEnvironment.getApplication();
        UserCacheDao dao = new UserCacheDao(context);
        SQLiteDatabase db = UserDbHelper.getInstance(context).getWritableDatabase();

        dao.saveUser(user(1L, "甲"));
        User cached = dao.queryUser(TEN_MINUTES, "1");
        assertNotNull(cached);
        assertEquals("甲", cached.getUserName());
        assertEquals(Long.valueOf(1L), cached.getUserId());

        // Saved 20 minutes ago: gone for a 10-minute limit, still there without a limit.
        age(db, "1", 20);
        assertNull(dao.queryUser(TEN_MINUTES, "1"));
        assertNotNull(dao.queryUser(-1L, "1"));

        // Saving again refreshes the entry.
        dao.saveUser(user(1L, "甲"));
        // The re-save moved update_time back to now, so the same 600000 ms limit finds the entry
        // again.
        assertNotNull(dao.queryUser(TEN_MINUTES, "1"));

        // Five users of different ages; trimming to 2 keeps the two most recently updated.
        for (long id = 2; id <= 5; id++) {
            dao.saveUser(user(id, "u" + id));
        }
        // Aging happens after all saves, since each save resets update_time as the refresh check
        // above shows; user 1 ends at 50 minutes, 2 at 40, 3 at 30, 4 at 20, 5 at 10.
        age(db, "1", 50);
        age(db, "2", 40);
        age(db, "3", 30);
        age(db, "4", 20);
        age(db, "5", 10);
        dao.trimToSize(2);
        // The raw count reads the table itself, so the three oldest rows must really be deleted,
        // not merely skipped by queries.
        assertEquals(2, count(db));
        assertNotNull(dao.queryUser(-1L, "4"));
        assertNotNull(dao.queryUser(-1L, "5"));
        assertNull(dao.queryUser(-1L, "1"));

        // A null id must give null rather than a row or an exception.
        assertNull(dao.queryUser(TEN_MINUTES, null));
    }

    private static User user(long id, String name) {
        User user = new User();
        user.setUserId(id);
        user.setUserName(name);
        user.setAvatar("http://pic.example/" + id + ".jpg");
        return user;
    }

    /**
     * Moves update_time back by binding a datetime modifier, e.g. 20 binds '-20 minutes'.
     */
    private static void age(SQLiteDatabase db, String userId, int minutes) {
        db.execSQL("update users set update_time = datetime('now', ?) where userId = ?",
                new Object[]{"-" + minutes + " minutes", userId});
    }

    /**
     * Counts rows with a raw query; the cursor is closed in finally even if reading it throws.
     */
    private static int count(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from users", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
