/*
 * Writes a route log on a background thread. It gathers positions from the statistics content
 * provider and from a copy of StatisticsState.samples, and writes them as pipe-separated lines
 * under a header into a new file in the statistics folder under NaviApp.getRootDir(). Provider
 * rows come first, in date1 order, then the copied samples. Only after a full flush does it delete
 * the table rows and the copied samples.
 */
package com.rentatec.navigator_select.util.statistics;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.provider.DatabaseHelper;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_MeasurementUnit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class SaveRouteStatisticsTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	
	// Database Columns
	private int longitudeColumn = 2; 
	/**
	 * These indices assume the query returns all columns in table order, with latitude at 1
	 * through second at 10; column 0 is not read. Any change to the table layout means changing
	 * these.
	 */
	private int latitudeColumn = 1; 
	private int altitudeColumn = 4; 
	private int speedColumn = 3; 
	private int yearColumn = 5; 
	private int monthColumn = 6; 
	private int dayColumn = 7; 
	private int hourColumn = 8; 
	private int minuteColumn = 9; 
	private int secondColumn = 10; 
	
	/**
	 * Fields are split by a pipe even though the file ends in .csv, and each line ends with a
	 * single newline.
	 */
	private String separator = "|"; 
	
	private String logTag = "ShowMap";
	
	private NK_MeasurementUnit unit;
	
	public SaveRouteStatisticsTask(NK_MeasurementUnit unit, Context context) {
		this.unit = unit;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		writeStatisticsFile();
		return null;
	}
	
	private boolean writeStatisticsFile() {
		File directory = new File(NaviApp.getRootDir() + File.separator
				+ "statistics");
		DistanceFormatter distanceFormatter = DistanceFormatter.getInstance(context);
		// mkdir creates only the last folder, so the root directory must already exist. If the
		// folder can't be made, nothing is written and false is returned.
		if (!directory.exists() && !directory.mkdir()) {
			Log.e(logTag, "Can't create directory " + directory);
			return false;
		}
		Date time = Calendar.getInstance().getTime();
		String format = new SimpleDateFormat("H.mm.ss").format(time);
		// The name is route_, then day.month and a two-digit year, an underscore, the unpadded
		// hour with padded minutes and seconds, and .csv; a time of 9:05:07 gives 9.05.07. Two
		// runs in the same second share a name, and the second overwrites the first file.
		String file_name = "route_" + new SimpleDateFormat("dd.MM.yy").format(time) + "_" + format + ".csv";
		
		File file = new File(directory, file_name);

		BufferedWriter buffer = null;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8");
			buffer = new BufferedWriter(osw, 1024);
			LinkedList<PositionSample> samples = new LinkedList<PositionSample>();
			// Copy under the list's lock so recording can go on while the file is written; the
			// copied samples are removed from memory only once the file has been written.
			synchronized (StatisticsState.samples) {
				samples.addAll(StatisticsState.samples);
			}
			
			buffer.write("Date" + separator + "Time" + separator + "Latitude" + separator + "Longitude" + separator + "Speed" + separator + "Altitude" +"\n");
			
			writeRows(buffer, distanceFormatter);
			
			for (PositionSample sample : samples) {
				String line = "";
				line += sample.getDay() + "." + sample.getMonth() + "." + sample.getYear() + separator;
				line += sample.getHour() + ":" + sample.getMinute() + ":" + sample.getSecond() + separator;
				line += sample.getLatitude() + separator;
				line += sample.getLongitude() + separator;
				line += distanceFormatter.formatInUnit(sample.getSpeed(), this.unit) + separator;
				line += distanceFormatter.formatWithUnit(unit, sample.getAltitude());
				buffer.write(line + "\n");
			}
			buffer.flush();
			// Runs after the whole file has been flushed, so no row or sample is dropped before
			// it is written.
			clearStatistics();
			synchronized (StatisticsState.samples) {
				// Removal matches by identity, since PositionSample has no equals, so samples
				// added after the copy stay for the next run.
				StatisticsState.samples.removeAll(samples);
			}
		} catch (IOException e) {
			Log.e(logTag, "Failed to write route statistics file to sd-card", e);
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					// bad luck
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads the provider rows in ascending date1 order; a null cursor writes nothing. On a write
	 * failure it logs and closes the buffer itself, so the caller's next write throws and nothing
	 * is cleared.
	 */
	private void writeRows(BufferedWriter buffer,
			DistanceFormatter distanceFormatter) {
		Cursor cursor = context.getContentResolver().query(NaviContract.StatisticsInfos.CONTENT_URI,
				null, null, null, "date1 ASC");
		try {
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							String row = "";
							row += cursor.getInt(dayColumn) + "." + cursor.getInt(monthColumn) + "." + cursor.getInt(yearColumn) + separator;
							row += cursor.getInt(hourColumn) + ":" + cursor.getInt(minuteColumn) + ":" + cursor.getInt(secondColumn) + separator;
							row += cursor.getFloat(latitudeColumn) + separator;
							row += cursor.getFloat(longitudeColumn) + separator;
							row += distanceFormatter.formatInUnit(cursor.getInt(speedColumn), this.unit) + separator;
							row += distanceFormatter.formatWithUnit(unit,cursor.getInt(altitudeColumn));
							buffer.write(row + "\n");
						} while (cursor.moveToNext());
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		} catch (IOException e) {
			Log.e(logTag, "Failed to write route statistics file to sd-card", e);
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e1) {
					// bad luck
				}
			}
		}
	}

	/**
	 * Removes every row of statistics_infos, the same delete that DeleteStatisticsFileTask
	 * performs.
	 */
	private void clearStatistics() {
		DatabaseHelper.getInstance(context).getWritableDatabase()
				.delete("statistics_infos", null, null);
	}

}
