/*
 * Reads and writes exchange accounts in the account_new table of the AccountDbHelper database,
 * where a row is identified by account content together with exchange id. Rows are sorted by the
 * real account_order column. saveAccount gives a new row one more than the current maximum, and
 * updateOrder is the only method here that changes the order of an existing row.
 */
package app.trade.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velnorel.base.model.BisExchangeModel;
import com.zx.datamodels.market.bean.entity.Exchange;

import app.util.IntegerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountStore {
	private Context context;

	public AccountStore(Context context) {
		this.context = context;
	}

	/**
	 * Builds models in account_order order and attaches the Exchange looked up by the parsed
	 * exchange id; rows whose id is empty or missing from the exchanges map are dropped.
	 */
	public List<BisExchangeModel> loadAccounts(Map<Integer, Exchange> exchanges) {
		String sql = "select accountContentText, accountNameText, exchangeIdText, account_order from account_new order by account_order";
		SQLiteDatabase db = AccountDbHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		List<BisExchangeModel> accounts = new ArrayList<BisExchangeModel>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				BisExchangeModel account = new BisExchangeModel();

				account.setAccountContent(cursor.getString(0));
				account.setAccountName(cursor.getString(1));
				
				String exchangeId = cursor.getString(2);
				if (!TextUtils.isEmpty(exchangeId)) {
					// Integer.parseInt throws NumberFormatException on a non-numeric stored id,
					// which ends the whole load.
					Exchange exchange = exchanges.get(Integer.parseInt(exchangeId));
					if (exchange != null) {
						account.setExchange(exchange);
						account.setOrder(cursor.getFloat(3));
						accounts.add(account);
					}
				}
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accounts;
	}
	
	/**
	 * Returns the account with the lowest account_order for this exchange, or null when none is
	 * stored; the given Exchange is attached rather than looked up.
	 */
	public BisExchangeModel loadAccount(Exchange exchange) {
		String sql = "select accountContentText, accountNameText, exchangeIdText, account_order from account_new "
				+ "where exchangeIdText=? " + "order by account_order";
		SQLiteDatabase db = AccountDbHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(exchange.getExchangeId()) });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				BisExchangeModel account = new BisExchangeModel();
				account.setAccountContent(cursor.getString(0));
				account.setAccountName(cursor.getString(1));
				account.setExchange(exchange);
				account.setOrder(cursor.getFloat(3));
				cursor.close();
				return account;
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public void saveAccount(BisExchangeModel account) {
		if (account != null) {
			// Both lookups run before the write, so the new order comes from the table as it
			// stood: stored orders 1.0 and 3.0 give a new row 4.0.
			boolean exists = accountExists(account);
			float max = queryMaxOrder();
			Exchange exchange = account.getExchange();
			SQLiteDatabase db = AccountDbHelper.getInstance(context).getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("accountContentText", account.getAccountContent());
			values.put("accountNameText", account.getAccountName());
			values.put("exchangeIdText", exchange.getExchangeId());

			// replace inserts the row, or overwrites one with the same content and exchange id;
			// the update branch leaves account_order untouched, so a re-saved account keeps its
			// place.
			if (!exists) {
				values.put("account_order", max + 1);
				db.replace("account_new", null, values);
			} else {
				db.update("account_new", values, "exchangeIdText=? and accountContentText=?", new String[] {
						String.valueOf(exchange.getExchangeId()), account.getAccountContent() });
			}
		}
	}

	private boolean accountExists(BisExchangeModel account) {
		// Matches on both key columns, the same pair that forms the table's primary key.
		String sql = "select exchangeIdText from account_new where accountContentText=? and exchangeIdText=?";
		SQLiteDatabase db = AccountDbHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { account.getAccountContent(), IntegerUtils.formatIntegerOrZero(account.getExchange().getExchangeId()) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}
	
	private float queryMaxOrder() {
		// Over an empty table, max still yields one row, holding NULL.
		String sql = "select max(account_order) from account_new";
		SQLiteDatabase db = AccountDbHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				float order = cursor.getFloat(0);
				cursor.close();
				return order;
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public void updateOrder(BisExchangeModel account) {
		if (account != null) {
			Exchange exchange = account.getExchange();
			SQLiteDatabase db = AccountDbHelper.getInstance(context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("account_order", account.getOrder());
			db.update("account_new", values, "exchangeIdText=? and accountContentText=?", new String[]{String.valueOf(exchange.getExchangeId()), account.getAccountContent()});
		}
	}
	
	/**
	 * Removes the row matching both exchange id and account content; a null account is ignored.
	 */
	public void deleteAccount(BisExchangeModel account) {
		if (account != null) {
			SQLiteDatabase db = AccountDbHelper.getInstance(context).getWritableDatabase();
			db.delete("account_new", "exchangeIdText=? and accountContentText=?", new String[]{String.valueOf(account.getExchange().getExchangeId()), account.getAccountContent()});
		}
	}
}
