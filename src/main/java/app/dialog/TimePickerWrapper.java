/*
 * Wraps a platform TimePickerDialog so that the listener hears about a chosen time at most once
 * per show call. show raises pendingNotify, and the time-set callback reports the hour and minute
 * only while that flag is up, then lowers it.
 */
package app.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time Picker Wrapper
 */
public class TimePickerWrapper {
    private TimePickerDialog timePicker;
    private boolean pendingNotify = false;
    private TimeChosenListener listener;

    public TimePickerWrapper(Context context, TimeChosenListener listener, int hourOfDay, int minute, boolean is24HourView) {
        this.listener = listener;
        this.timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                 // With a null listener nothing is reported and the flag stays raised.
                 if(pendingNotify) {
                     if(TimePickerWrapper.this.listener != null) {
                         TimePickerWrapper.this.listener.onTimeChosen(hourOfDay, minute);
                         pendingNotify = false;
                     }
                 }
            }
        }, hourOfDay, minute, is24HourView);
    }

    public void show() {
        if(timePicker != null) {
            pendingNotify = true;
            timePicker.show();
        }
    }

    public interface TimeChosenListener {
        void onTimeChosen(int hourOfDay, int minute);
    }
}
