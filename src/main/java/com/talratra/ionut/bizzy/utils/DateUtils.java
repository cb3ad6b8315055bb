/*
 * Shows a date picker dialog that reports the chosen day as a dd/MM/yyyy string, and shifts,
 * compares and measures date strings in caller-given SimpleDateFormat patterns. The three public
 * pick methods differ only in the DateSelectMode they pass to pickDate, which bounds the picker at
 * the current moment or leaves it open. Results reach the caller through a DateSetListener, with
 * onDateSet for a picked date and onCancel when the dialog is cancelled. Every formatter is built
 * fresh per call with Locale.ENGLISH, and the parsing methods return a fixed fallback value
 * instead of throwing when a string does not match its pattern.
 */
package com.talratra.ionut.bizzy.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.talratra.ionut.bizzy.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * onDateSet receives the day formatted with DATE_FORMAT_PICKER; onCancel fires both for the
     * Cancel button and for the back key.
     */
    public interface DateSetListener {
        void onDateSet(String date);

        void onCancel();
    }

    /**
     * MinCurrent blocks days before now, MaxCurrent blocks days after now, and Any sets no bound.
     */
    private enum DateSelectMode {
        MinCurrent,
        MaxCurrent,
        Any
    }

    //region Constants
    public static final String DATE_FORMAT_PICKER = "dd/MM/yyyy";
    /**
     * Z adds the numeric zone offset, so a stored value reads like "05/03/2024 14:20:00 +0200".
     */
    public static final String DATE_FORMAT_DB = "dd/MM/yyyy HH:mm:ss Z";
    public static final String DATE_FORMAT_LAST_SAVED_SECTION = "dd/MM/yyyy HH:mm:ss";
    //endregion

    //region DatePicker Methods
    public static void pickDateAny(final Context context, final DateSetListener dateSetListener) {
        pickDate(context, dateSetListener, DateSelectMode.Any);
    }

    public static void pickDateMinCurrent(final Context context, final DateSetListener dateSetListener) {
        pickDate(context, dateSetListener, DateSelectMode.MinCurrent);
    }

    public static void pickDateMaxCurrent(final Context context, final DateSetListener dateSetListener) {
        pickDate(context, dateSetListener, DateSelectMode.MaxCurrent);
    }

    private static void pickDate(final Context context, final DateSetListener dateSetListener, final DateSelectMode selectMode) {
        try {
            /*Get current date*/
            final Calendar calendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only year, month and day are set, so the current time of day stays in the
                    // Calendar; the picker pattern drops it anyway.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PICKER, Locale.ENGLISH);
                    dateSetListener.onDateSet(sdf.format(calendar.getTime()));
                }
            };

            final DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            /*Set min/max date if needed*/
            switch (selectMode) {
                // Any has no case, so the picker keeps its default range.
                case MinCurrent:
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    break;
                case MaxCurrent:
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    break;
            }

            // The Cancel button calls cancel(), which runs the OnCancelListener below, so both
            // ways of leaving report onCancel exactly once.
            datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            /*Handle DatePicker cancel*/
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    dateSetListener.onCancel();
                }
            });
            datePickerDialog.setCanceledOnTouchOutside(false); // to make sure Dialog is not canceled from outside the Window.
            datePickerDialog.show();
        } catch (Exception e) {
            // On any failure while building or showing the dialog, the listener gets neither
            // callback; only the toast appears.
            Toast.makeText(context, R.string.toast_picking_date_error, Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region DateLogic Methods
    public static String getAdjustedDateByDay(final String format, final int adjustment) {
        // Adds adjustment days to now; a negative value moves back, and Calendar carries across
        // months, so +3 from 30/01 gives 02/02 with the dd/MM/yyyy pattern.
        DateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, adjustment);
        return sdf.format(date.getTime());
    }

    public static String getAdjustedDateByHour(final String format, final int adjustment) {
        // Same as the day version but shifts by hours, so -2 at 01:30 lands on 23:30 of the
        // previous day.
        DateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.HOUR_OF_DAY, adjustment);
        return sdf.format(date.getTime());
    }

    /**
     * Returns true only when the first date is strictly later than the second; equal dates, an
     * unparsable string or a null input all give false.
     */
    public static boolean isDateNewer(final String oldDateText, final String newDateText, String dateFormat) {
        boolean resultCheck = false;
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        try {
            Date oldDate = df.parse(oldDateText);
            Date newDate = df.parse(newDateText);
            if (oldDate.after(newDate)) {
                resultCheck = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCheck;
    }

    /**
     * Order does not matter because the difference is absolute; whole days are truncated, so 36
     * hours gives 1, and a parse failure gives -1.
     */
    public static long getDifferenceBetweenDatesInDays(final String dateStart, final String dateStop, final String dateFormat) {
        long differenceInDays = -1;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            Date d1 = formatter.parse(dateStart);
            Date d2 = formatter.parse(dateStop);
            long diff = Math.abs(d1.getTime() - d2.getTime());
            differenceInDays = (diff / (1000 * 60 * 60 * 24));
        } catch (Exception ignored) {
        }
        return differenceInDays;
    }

    /**
     * On success the text reads like "1h:2m:5s" for 3,725,000 ms, with unpadded numbers and hours
     * that pass 24 without wrapping; a parse failure leaves the different "00:00:00" form.
     */
    public static String getDifferenceBetweenDatesAsText(final String dateStart, final String dateStop, final String dateFormat) {
        String differenceText = "00:00:00";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            Date d1 = formatter.parse(dateStart);
            Date d2 = formatter.parse(dateStop);

            long difference = Math.abs(d1.getTime() - d2.getTime());
            long diffSeconds = difference / 1000 % 60;
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000);
            differenceText = String.format(Locale.getDefault(), "%dh:%dm:%ds", diffHours, diffMinutes, diffSeconds);
        } catch (Exception ignored) {
        }
        return differenceText;
    }
    //endregion

    public static String getElapsedTime(long startTime) {
        long stopTime = System.nanoTime();
        long elapsedTime = (stopTime - startTime) / 1000000;
        return elapsedTime + "ms";
    }

}
