/*
 * Shows a date-picker dialog seeded from the date held by the hosting Games activity and writes
 * the chosen date back to it. onCreateDialog cuts that date to midnight, and
 * datePickerDialogConstrainedIfPossible builds the dialog, clamping it between 2002-01-01 and one
 * year past today. onDateSet parses the picked day, stores it on the activity and has it refill
 * its scores grid. The host activity must be a Games instance, or the casts throw.
 */
package com.valbezo;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class DatePickerFragment extends DialogFragment
                            implements DatePickerDialog.OnDateSetListener {

	@SuppressLint("NewApi")
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Date displayedDate = ((Games)getActivity()).date;
		DateTime ddt = new DateTime(displayedDate);
		// Truncating to midnight lets a displayed date of 2002-01-01 compare equal to minDateTime.
		DateTime displayedDateTime = ddt.withTimeAtStartOfDay();
		return datePickerDialogConstrainedIfPossible(displayedDateTime);
	}
	
	@SuppressLint("NewApi")
	private Dialog datePickerDialogConstrainedIfPossible(DateTime displayedDateTime) {
		DatePickerDialog datePickerDialog = null;
		
		// Bounds are set only from Honeycomb on, because getDatePicker and its
		// setMinDate/setMaxDate need that API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DateTime todayDateTime = new DateTime();		
			// one year ahead, end of day; plusYears clamps Feb 29 to Feb 28
			DateTime maxDateTime = todayDateTime.plusYears(1).withTime(23, 59, 0, 0);
			DateTime minDateTime = new DateTime(2002, 1, 1, 0, 0);
			datePickerDialog = makeAppropriateDatePickerDialog(displayedDateTime, maxDateTime, minDateTime);
			datePickerDialog.getDatePicker().setMaxDate(maxDateTime.getMillis());
			datePickerDialog.getDatePicker().setMinDate(minDateTime.getMillis());
		}
		return datePickerDialog;
	}

	private DatePickerDialog makeAppropriateDatePickerDialog(DateTime displayedDateTime, DateTime maxDateTime, DateTime minDateTime) {
		DatePickerDialog datePickerDialog;
		// Clamps the opening date into range: a displayed date two years ahead opens at
		// maxDateTime. Months drop by one because DatePickerDialog counts them from 0 while Joda
		// counts from 1.
		if (displayedDateTime.isAfter(maxDateTime) || displayedDateTime.isEqual(maxDateTime)) {
			datePickerDialog = new DatePickerDialog(getActivity(), this, maxDateTime.getYear(), maxDateTime.getMonthOfYear() - 1, maxDateTime.getDayOfMonth());
		} else if (displayedDateTime.isBefore(minDateTime) || displayedDateTime.isEqual(minDateTime)) {
			datePickerDialog = new DatePickerDialog(getActivity(), this, minDateTime.getYear(), minDateTime.getMonthOfYear() - 1, minDateTime.getDayOfMonth());
		} else {
			datePickerDialog = new DatePickerDialog(getActivity(), this, displayedDateTime.getYear(), displayedDateTime.getMonthOfYear() - 1, displayedDateTime.getDayOfMonth());
		}
		return datePickerDialog;
	}
	
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Month goes back to 1-based: picking March 5 2015 arrives as month 2 and becomes
		// "2015-3-5", which the yyyy-M-d pattern parses.
		String dateStr = year + "-" + (month + 1) + "-" + day;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.US);
		try {
			((Games)getActivity()).date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((Games)getActivity()).populateScoresGrid();
	}

}
