/*
 * Drains the position samples collected in StatisticsState on a background thread and writes them
 * as rows of statistics_infos through the content resolver in one bulk insert. Each sample becomes
 * one row whose keys match the table's columns.
 */
package com.rentatec.navigator_select.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.rentatec.navigator_select.util.statistics.PositionSample;
import com.rentatec.navigator_select.util.statistics.StatisticsState;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the position samples held in memory into the statistics_infos table, so that the list
 * stays short on long trips; the statistics screens and the export read them back from there.
 */
public class SpeedSampleCleanupTask extends AsyncTask<Void, Void, Void> {

	private final ContentResolver resolver;

	public SpeedSampleCleanupTask(ContentResolver resolver, Context context) {
		this.resolver = resolver;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<PositionSample> samples;
		// The copy and the clear happen under the list's lock, so a sample added by a writer that
		// locks the same list lands either in this batch or in the next run, never in both or in
		// neither.
		synchronized (StatisticsState.samples) {
			samples = new ArrayList<PositionSample>(StatisticsState.samples);
			StatisticsState.samples.clear();
		}
		ContentValues[] rows = new ContentValues[samples.size()];
		for (int i = 0; i < rows.length; i++) {
			PositionSample sample = samples.get(i);
			ContentValues row = new ContentValues();
			row.put("latitude", sample.getLatitude());
			row.put("longitude", sample.getLongitude());
			row.put("speed", sample.getSpeed());
			row.put("altitude", sample.getAltitude());
			row.put("year", sample.getYear());
			row.put("month", sample.getMonth());
			row.put("day", sample.getDay());
			row.put("hour", sample.getHour());
			row.put("minute", sample.getMinute());
			row.put("second", sample.getSecond());
			// A sample without a date is stamped with the time of this write, in milliseconds.
			row.put("date1", sample.getDate() != null ? sample.getDate().getTime() : System.currentTimeMillis());
			rows[i] = row;
		}
		// An empty drain skips the provider call altogether.
		if (rows.length > 0) {
			resolver.bulkInsert(NaviContract.StatisticsInfos.CONTENT_URI, rows);
		}
		return null;
	}
}
