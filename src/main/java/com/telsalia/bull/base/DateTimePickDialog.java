/*
 * Builds a date picker stacked over a 24-hour time picker inside an AlertDialog, preset from a
 * Calendar and shown at the end of the constructor. The instance itself handles the positive
 * button. A listener set after construction, while the dialog is already visible, still receives
 * the values when the user confirms. Cancel only closes.
 */
package com.telsalia.bull.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择框：创建后立即显示，确定时回调选中的日期和时间
 */
public class DateTimePickDialog implements DialogInterface.OnClickListener {

    public interface OnDateTimeSetListener {
        /**
         * @param month 0-11，与 Calendar.MONTH 一致
         */
        void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final AlertDialog dialog;
    private OnDateTimeSetListener listener;

    /**
     * @param calendar 初始时间
     */
    @SuppressWarnings("deprecation")
    public DateTimePickDialog(Context context, Calendar calendar) {
        // A null calendar falls back to the current moment.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        // Calendar.MONTH is 0-based, which is also what DatePicker.init takes, so it is passed
        // unchanged; March passes 2.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(datePicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // Hour is read as HOUR_OF_DAY (0-23) to match the 24-hour view set just above.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(timePicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new AlertDialog.Builder(context)
                .setTitle("选择时间")
                .setView(layout)
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    // 只选时间
    public void hideDatePicker() {
        // The year, month and day later passed to the listener are still those in the hidden
        // picker, normally the initial calendar's date.
        datePicker.setVisibility(View.GONE);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
            // Clearing focus commits a value typed into a picker field, so the getters below
            // return it rather than the previous value.
            datePicker.clearFocus();
            timePicker.clearFocus();
            listener.onDateTimeSet(datePicker, timePicker,
                    datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }
}
