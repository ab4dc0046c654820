/*
 * Opens user.sqlite through a single shared SQLiteOpenHelper, creating the users table inside a
 * transaction on first open. On a version increase, onUpgrade runs the registered SQL lists for
 * later versions.
 */
package app.cache2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "user.sqlite";
    /**
     * Incrementing this makes Android call onUpgrade with the previous version.
     */
    private static final int DB_VERSION = 1;
    private static volatile UserDbHelper instance;

    private static final Object lock = new Object();

    private Map<Integer, List<String>> upgradeSqlMap = new HashMap<>();

    /**
     * 创建数据库对象
     *
     * @param context
     */
    private UserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 确保DBHelper都是单例
     *
     * @param context
     * @return UserDbHelper
     */
    public static UserDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Uses the application context so the singleton does not retain whatever
                    // context the first caller passed.
                    instance = new UserDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Set<Integer> keySet = upgradeSqlMap.keySet();
        // Runs the statements for each key above oldVersion; going from 1, keys 2 and 3 run and
        // key 1 does not. The map is cleared afterwards.
        for (int version : keySet) {
            if (version > oldVersion) {
                List<String> list = upgradeSqlMap.get(version);
                for (String str : list) {
                    db.execSQL(str);
                }
            }
        }
        upgradeSqlMap.clear();
    }


    /**
     * 创建表
     *
     * @param sqLiteDatabase
     */
    private void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            // userName is NOT NULL, so a user without a name cannot be stored. update_time
            // defaults to the insert time.
            sqLiteDatabase.execSQL("CREATE TABLE 'users' ('userId' String PRIMARY KEY NOT NULL, 'userName' String NOT NULL, 'avatar' String, 'update_time' TIMESTAMP default CURRENT_TIMESTAMP)");
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

}
