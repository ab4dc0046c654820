/*
 * Opens ybq_group.sqlite through one shared SQLiteOpenHelper and creates its single table on first
 * open. onUpgrade runs the SQL lists held in upgradeSqlMap for versions above the old one.
 */
package app.cache2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ybq_group.sqlite";
    /**
     * Raising this number makes Android call onUpgrade, passing the stored version as oldVersion.
     */
    private static final int DB_VERSION = 1;
    private static volatile GroupDbHelper instance;

    private static final Object lock = new Object();

    private Map<Integer, List<String>> upgradeSqlMap = new HashMap<>();

    /**
     * 创建数据库对象
     *
     * @param context
     */
    private GroupDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 确保DBHelper都是单例
     *
     * @param context
     * @return GroupDbHelper
     */
    public static GroupDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Stores the application context rather than the caller's, so the shared
                    // helper does not keep a short-lived context alive.
                    instance = new GroupDbHelper(context.getApplicationContext());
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
        // Executes the statements of every map key greater than oldVersion. From version 1, for
        // example, the lists under 2 and 3 run and one under 1 is skipped. The map is then
        // cleared.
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
            // groupName is NOT NULL, so a group without a name cannot be stored. update_time
            // defaults to the insert time.
            sqLiteDatabase.execSQL("CREATE TABLE 'ybq_group' ('groupId' String PRIMARY KEY NOT NULL, 'groupName' String NOT NULL, 'groupMemberNum' Integer, 'groupImg' String, 'update_time' TIMESTAMP default CURRENT_TIMESTAMP)");
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

}
