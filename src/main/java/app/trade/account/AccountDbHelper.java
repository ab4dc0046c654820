/*
 * Opens the trade_account.sqlite database at version 2 through one process-wide helper, created
 * lazily with double-checked locking on a volatile field and bound to the application context.
 * Fresh installs get the account_new table from onCreate, while older databases are moved forward
 * by the per-version SQL held in upgradeSqlSteps.
 */
package app.trade.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "trade_account.sqlite";
	private static final int DB_VERSION = 2;

	private static volatile AccountDbHelper instance;
	private static final Object lock = new Object();
	
	/**
	 * Maps a target version to the statements that bring a database up to it; version 2 creates
	 * account_new and copies rows from the old account table into its renamed columns.
	 */
	private Map<Integer, List<String>> upgradeSqlSteps = new HashMap<Integer, List<String>>();
	
	private AccountDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		List<String> steps = new ArrayList<String>();
		steps.add("CREATE TABLE 'account_new' ('accountContentText' TEXT NOT NULL, 'exchangeIdText' TEXT NOT NULL, 'accountNameText' TEXT, 'account_order' real, PRIMARY KEY(accountContentText, exchangeIdText))");
		steps.add("INSERT INTO account_new(accountContentText, exchangeIdText, accountNameText, account_order) SELECT accountContent, exchangeId, accountName, account_order FROM account");
		upgradeSqlSteps.put(2, steps);
	}

	public static AccountDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AccountDbHelper(context.getApplicationContext());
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
		Set<Integer> keySet = upgradeSqlSteps.keySet();
		for (Integer v : keySet) {
			// Runs each step list whose version is above the stored one; upgrading from version 1
			// runs both version 2 statements in order, table creation before the copy.
			if (v > oldVersion) {
				List<String> steps = upgradeSqlSteps.get(v);
				for (String sql : steps) {
					db.execSQL(sql);
				}
			}
		}
		// Emptied after use, so any later onUpgrade call on this instance runs nothing.
		upgradeSqlSteps.clear();
	}

	private void createTable(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			db.execSQL("CREATE TABLE 'account_new' ('accountContentText' TEXT NOT NULL, 'exchangeIdText' TEXT NOT NULL, 'accountNameText' TEXT, 'account_order' real, PRIMARY KEY(accountContentText, exchangeIdText))");
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		}
	}
}
