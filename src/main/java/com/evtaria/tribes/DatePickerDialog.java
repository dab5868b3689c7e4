package com.evtaria.tribes;

import android.content.Context;

/**
 * The platform date picker dialog with a fixed title. Its spinner-style picker lets callers hide
 * the day column to pick only a month and year.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth, CharSequence title) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, monthOfYear,
                dayOfMonth);
        setTitle(title);
    }
}
