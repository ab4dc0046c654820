/*
 * Base screen for history lists filtered by a start and end date. initView sets the range to one
 * week ago through today and writes both dates into their labels. Tapping a label button opens a
 * date picker, and the picker is bounded so start never passes end and end never passes today.
 * Each pick, each reset and the first load call the subclass's loadData. That method reads
 * startDate and endDate through formatDate.
 */
package com.velnorel.trade.ui.trade;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.velnorel.trade.ui.TradeListBaseActivity;

import app.util.DialogFactory;
import cc.fentefen.youbiquan.R;

import java.util.Calendar;
import java.util.Locale;

public abstract class TradeQueryBaseHistoryActivity extends
		TradeListBaseActivity {

	private View startTimeBtn;

	private View endTimeBtn;

	private TextView startTimeTv;

	private TextView endTimeTv;

	/**
	 * Visible to subclasses so a screen can hide the date controls.
	 */
	protected View dateLayout;

	/**
	 * Both calendars are replaced with the picker's Calendar object on each selection, not changed
	 * in place.
	 */
	protected Calendar startDate;

	protected Calendar endDate;

	protected static final int DATE_START_TYPE = 1;

	protected static final int DATE_END_TYPE = 2;

	@Override
	protected int getLayoutId() {
		return R.layout.trade_base_history_query_layout;
	}

	@Override
	protected void initView() {
		super.initView();

		dateLayout = findViewById(R.id.date_layout);
		startTimeBtn = findViewById(R.id.start_time_btn);
		startTimeTv = (TextView) findViewById(R.id.start_time_tv);
		endTimeBtn = findViewById(R.id.end_time_btn);
		endTimeTv = (TextView) findViewById(R.id.end_time_tv);

		endDate = Calendar.getInstance(Locale.CHINA); // 今天
		startDate = Calendar.getInstance(Locale.CHINA); // 一周前
		// Moving back one WEEK_OF_YEAR subtracts seven days from today.
		startDate.add(Calendar.WEEK_OF_YEAR, -1);
		String start = formatDate(startDate);
		startTimeTv.setText(start);
		String end = formatDate(endDate);
		endTimeTv.setText(end);
	}

	/**
	 * Calendar.MONTH is zero-based, hence month + 1. Month and day are padded to two digits, so
	 * month index 0 and day 7 give "yyyy-01-07".
	 */
	protected String formatDate(Calendar date) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DATE);
		String yearStr = String.valueOf(year);
		String monthStr = String.valueOf(month + 1);
		String dayStr = String.valueOf(day);
		return yearStr + "-"
				+ (monthStr.length() == 1 ? "0" + monthStr : monthStr) + "-"
				+ (dayStr.length() == 1 ? "0" + dayStr : dayStr);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);
	}

	@Override
	protected boolean hasFooter() {
		return false;
	}

	/**
	 * Only the first load shows the loading state. Later reloads from picks or resets call
	 * loadData without it.
	 */
	protected void onFirstLoad() {
		showLoading();
		loadData();
	}

	protected abstract void loadData();

	private void showDatePicker(final int type) {

		// The dialog is created before it is shown, so its picker bounds can be set below.
		DatePickerDialog dialog = DialogFactory.showDatePicker(activity,
				new DialogFactory.DateSelectListener() {

					@Override
					public void onDateSelected(Calendar calendar) {
						if (type == DATE_START_TYPE) {
							startDate = calendar;
							updateStartDate();
						} else if (type == DATE_END_TYPE) {
							endDate = calendar;
							updateEndDate();
						}
					}
				});

		// The start picker cannot go past endDate. The end picker cannot go before startDate or
		// past the current time, which keeps start <= end <= now.
		if (type == DATE_START_TYPE) {
			dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
		} else if (type == DATE_END_TYPE) {
			dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
			dialog.getDatePicker().setMaxDate(
					Calendar.getInstance(Locale.CHINA).getTimeInMillis());
		}
		dialog.show();
	}

	/**
	 * Each new date refreshes its label and then queries again at once.
	 */
	private void updateStartDate() {
		String start = formatDate(startDate);
		startTimeTv.setText(start);
		loadData();
	}

	private void updateEndDate() {
		String end = formatDate(endDate);
		endTimeTv.setText(end);
		loadData();
	}

	/**
	 * A reset, such as a pull-to-refresh, queries again with the current range.
	 */
	@Override
	protected void resetPage() {
		super.resetPage();
		loadData();
	}

	/**
	 * The activity itself is the click listener for both date buttons. Clicks from any other view
	 * do nothing here.
	 */
	@Override
	public void onClick(View v) {
		if (v == startTimeBtn) {
			showDatePicker(DATE_START_TYPE);
		} else if (v == endTimeBtn) {
			showDatePicker(DATE_END_TYPE);
		}
	}
}
