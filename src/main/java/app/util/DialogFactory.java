/*
 * Builds the app's stock dialogs without showing them: plain alert builders, date pickers,
 * single-choice lists, and bottom button sheets whose labels come from the ModerationOptions maps.
 * The date pickers get no date-set listener. Instead, their own positive button reads the picker's
 * fields and hands the chosen day to a DateSelectListener as a Calendar. Callers must call show()
 * on what they get back, and must map any sheet click back to an option themselves.
 */
package app.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import app.dialog.BottomButtonDialog;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 系统Dialog工厂
 */
public class DialogFactory {
    private DialogFactory() {
    }

    public static AlertDialog.Builder newAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder newAlertDialogBuilder(Context context, int themeResId) {
        return new AlertDialog.Builder(context, themeResId);
    }

    public static DatePickerDialog createDatePicker(Context context, DatePickerDialog.OnDateSetListener listener,
                                                    int year, int monthOfYear, int dayOfMonth) {
        return new DatePickerDialog(context, listener, year, monthOfYear, dayOfMonth);
    }

    public static BottomButtonDialog createReasonSheet(Context context) {
        // Creates one button per report reason, in the map's insertion order, all in the color
        // resource named blue. The integer keys are dropped, so a click can only be traced back to
        // a reason by its position.
        List<SlideFromBottomDialogButtonModel> options = new ArrayList<>();
        SlideFromBottomDialogButtonModel buttonModel;
        for (Map.Entry<Integer, String> entry : ModerationOptions.REPORT_REASONS.entrySet()) {
            buttonModel = new SlideFromBottomDialogButtonModel(entry.getValue(), ResourceUtil.getColorResource(context, "blue"));
            options.add(buttonModel);
        }
        BottomButtonDialog reportSheet = new BottomButtonDialog(context, options);
        return reportSheet;
    }

    public static BottomButtonDialog createBanSheet(Context context) {
        List<SlideFromBottomDialogButtonModel> options = new ArrayList<>();
        SlideFromBottomDialogButtonModel buttonModel;
        // Built the same way as the report sheet, but over the ban options, so button positions
        // follow that map's insertion order.
        for (Map.Entry<Integer, String> entry : ModerationOptions.BAN_OPTIONS.entrySet()) {
            buttonModel = new SlideFromBottomDialogButtonModel(entry.getValue(), ResourceUtil.getColorResource(context, "blue"));
            options.add(buttonModel);
        }
        BottomButtonDialog reportSheet = new BottomButtonDialog(context, options);
        return reportSheet;
    }

    /**
     * 创建一个日期选择Dialog
     */
    public static DatePickerDialog showDatePicker(Context context, final long maxValue, final long minValue, final long chooseDate, final DateSelectListener listener) {
        // The starting day comes from chooseDate in milliseconds. A maxValue or minValue of zero
        // or less leaves that side of the picker unbounded.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(chooseDate);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // No date-set listener is passed, because the positive button below reports the date
        // itself.
        final DatePickerDialog dialog = new DatePickerDialog(context, null, year, month, day);
        if (maxValue > 0) {
            dialog.getDatePicker().setMaxDate(maxValue);
        }
        if (minValue > 0) {
            dialog.getDatePicker().setMinDate(minValue);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int chooseYear = datePicker.getYear();
                int chooseMonth = datePicker.getMonth();
                int chooseDay = datePicker.getDayOfMonth();
                // getInstance starts at the current moment, so only year, month and day come from
                // the picker; hour, minute and second stay at the time of the click. Calendar and
                // DatePicker both count months from 0, so no shift is needed.
                Calendar date = Calendar.getInstance(Locale.CHINA);
                date.set(Calendar.YEAR, chooseYear);
                date.set(Calendar.MONTH, chooseMonth);
                date.set(Calendar.DAY_OF_MONTH, chooseDay);
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            }
        });
        // The empty listener leaves this button to do nothing beyond closing the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return dialog;
    }

    /**
     * 创建一个日期选择Dialog，默认选中今天
     */
    public static DatePickerDialog showDatePicker(Context context, final DateSelectListener listener) {
        // Same dialog as the overload above, but starting on today and with no date limits.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(context, null, year, month, day);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int chooseYear = datePicker.getYear();
                int chooseMonth = datePicker.getMonth();
                int chooseDay = datePicker.getDayOfMonth();
                Calendar date = Calendar.getInstance(Locale.CHINA);
                date.set(Calendar.YEAR, chooseYear);
                date.set(Calendar.MONTH, chooseMonth);
                date.set(Calendar.DAY_OF_MONTH, chooseDay);
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return dialog;
    }

    /**
     * 创建一个单选列表Dialog
     */
    public static AlertDialog showSingleChoiceDialog(Context context, String title, String[] values, int selectIndex, DialogInterface.OnClickListener listener) {
        // selectIndex is the item checked at first, -1 for none. listener receives the index of
        // the clicked item, and the cancel button has no listener of its own.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(values, selectIndex, listener);
        builder.setNegativeButton("取消", null);
        return builder.create();
    }

    /**
     * Receives the picked day as a Calendar whose time of day is the moment the user confirmed.
     */
    public interface DateSelectListener {
        void onDateSelected(Calendar date);
    }
}
