/*
 * Runs a two-step date-then-time picker and hands the combined text to a callback, and converts
 * between that text and epoch milliseconds. show opens the date dialog, whose onDateSet stores the
 * date in mTime and opens the time dialog; onTimeSet appends the time and calls
 * SetDateTimeCallback.onSet. mTime is shared by the two steps, so the time dialog relies on a date
 * having been set first. Both dialogs start at the current date and time, and the text uses the
 * yyyy-MM-dd HH:mm format that both static helpers share.
 */
package com.jalralor.quanmi.utils;

import android.support.v4.app.FragmentManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    String mTime;
    DatePickerDialog mDatePickerDialog;
    TimePickerDialog mTimePickerDialog;
    SetDateTimeCallback mSetDateTime;
    private FragmentManager mFragmentManager;

    public DateTimeUtils(FragmentManager fragmentManager, SetDateTimeCallback setDateTime) {
        mFragmentManager = fragmentManager;
        mSetDateTime = setDateTime;
        Calendar calendar = Calendar.getInstance();
        mDatePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        mTimePickerDialog = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, true);
        mDatePickerDialog.setYearRange(1985, 2028);
    }

    public void show() {
        mDatePickerDialog.show(mFragmentManager, DATEPICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Picker months are zero-based, so month 0 is written as 01.
        mTime = String.format("%04d-%02d-%02d",
                year, month + 1, day);
        mTimePickerDialog.show(mFragmentManager, TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Hour 9 and minute 5 append " 09:05", completing the yyyy-MM-dd HH:mm text that
        // getLongtime parses.
        mTime = String.format("%s %02d:%02d",
                mTime, hourOfDay, minute);
        if (mSetDateTime != null) {
            mSetDateTime.onSet(mTime);
        }
    }

    /**
     * Returns 0 when the text does not parse, which TimeValidator and the views treat as no valid
     * time.
     */
    public static long getLongtime(String dateTime) {
        long longTime = 0L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            longTime = sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    public static String getStringtime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        date.setTime(time);
        return sdf.format(date);
    }

    public interface SetDateTimeCallback {
        void onSet(String datetime);
    }
}
