package com.android.flashmemory.util;

import android.content.Context;

import com.android.flashmemory.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The helper class for format date label
 */
public class DateLabelFormatter {

	/***
	 * formats date label
	 * 
	 * @param timeInMillis
	 *            the time to format
	 * @param context
	 *            used to load the label for today
	 * @return date label
	 */
	public static String formatDateLabel(long timeInMillis, Context context) {
		Date today = new Date(System.currentTimeMillis());
		SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String todayText = todayFormat.format(today);
		Date tempDate = new Date(timeInMillis);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateText = dateFormat.format(tempDate);

		String label = "";
		// A time on the same calendar day in the default time zone gets the localized "today"
		// label. Any other day, past or future, shows as yyyy-MM-dd.
		if (todayText.equals(dateText)) {
			label = context.getString(R.string.today);
		} else {
			label = dateText;
		}
		return label;
	}

}
