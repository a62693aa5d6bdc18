/*
 * Downloads the given resources through ResourceDownloader while a CancellableProgressDialog shows
 * the current item and its percentage. InfoActivity.startDownload creates it, sets resources and
 * calls execute; onPreExecute shows the dialog, onProgressUpdate refreshes it, and onPostExecute
 * or onCancelled reports the counts.
 */
package com.dorvenia.hxhy;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.dorvenia.hxhy.net.ResourceDownloader;

final class UpdateTask extends ResourceDownloader {
	final InfoActivity activity;
	ProgressDialog progressDialog;

	UpdateTask(InfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Uses the inherited currentIndex and total; with currentIndex 0 and total 5 the suffix is "
	 * (1/5)".
	 */
	private String buildProgressMessage() {
		return activity.getResources().getString(R.string.DOWNLOADING_HXHY) + " ("
				+ (currentIndex + 1) + "/" + total + ")";
	}

	/**
	 * cancel(false) does not interrupt the work in progress; the dialog is dismissed at once.
	 */
	final void cancelDownload() {
		cancel(false);
		progressDialog.dismiss();
	}

	/**
	 * Counts everything not completed as remaining: 5 resources with 2 completed shows 2 and 3.
	 */
	@Override
	protected final void onCancelled(Void o) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null)
				.setCancelable(true)
				.setMessage(String.format(activity.getResources().getString(R.string.UPDATE_COUNT_MESSAGE),
						completed.size(), resources.size() - completed.size()))
				.setNegativeButton(R.string.BACK, null)
				.show();
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);

		progressDialog.dismiss();

		int count = failed.size();
		if (count == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(null).setCancelable(true)
					.setMessage(activity.getResources().getString(R.string.UPDATE_SUCCESS))
					.setNegativeButton(R.string.OK, null)
					.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(null).setCancelable(true)
					.setMessage(String.format(activity.getResources().getString(R.string.UPDATE_COUNT_MESSAGE),
							completed.size(), failed.size()))
					.setNegativeButton(R.string.BACK, null)
					.show();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		// Made once per task, indeterminate and not cancelable, so it closes only through
		// cancelDownload or onPostExecute.
		if (progressDialog == null) {
			progressDialog = new CancellableProgressDialog(this, activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(buildProgressMessage());
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);

		// The first progress update switches to a determinate bar, reading progress on a 0 to 100
		// scale.
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(progress);

		progressDialog.setMessage(buildProgressMessage());
	}
}
