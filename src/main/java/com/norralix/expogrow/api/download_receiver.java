/*
 * Reacts to a download broadcast by querying the system DownloadManager for that download's row
 * and, if its status is successful, requesting the downloaded file's URI.
 */
package com.norralix.expogrow.api;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class download_receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//id of the download this broadcast refers to
		long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// A missing extra leaves referenceId at -1, which is still used as the filter.
		query.setFilterById(referenceId);
		//use the query to find out information about the completed download
		Cursor cursor = downloadManager.query(query);

		int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
		// This is false when no row matches the id, so the status is read only for an existing
		// download.
		if(cursor.moveToFirst()){
			int status = cursor.getInt(columnIndex);

			if(status == DownloadManager.STATUS_SUCCESSFUL){
				downloadManager.getUriForDownloadedFile(referenceId);
			}
		}

		// Runs whether or not a row was found.
		cursor.close();


	}
}
