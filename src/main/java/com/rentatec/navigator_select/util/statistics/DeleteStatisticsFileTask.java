/*
 * Deletes every row of the statistics_infos table on a background thread; a null where clause with
 * null arguments selects all rows. No file is touched.
 */
package com.rentatec.navigator_select.util.statistics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentatec.navigator_select.provider.DatabaseHelper;

public class DeleteStatisticsFileTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	
	public DeleteStatisticsFileTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		deleteStatisticsRecords();
		return null;
	}

	private void deleteStatisticsRecords() {
		Log.d("DeleteStatisticsFileTask", "started deleteStatisticsRecords");
		DatabaseHelper.getInstance(context).getWritableDatabase()
				.delete("statistics_infos", null, null);
	}
}
