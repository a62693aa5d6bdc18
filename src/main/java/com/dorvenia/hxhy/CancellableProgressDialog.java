/*
 * Progress dialog whose back key needs two presses within about 1.5 seconds to cancel its
 * UpdateTask's download; the first press only arms cancelPending and warns with a toast.
 */
package com.dorvenia.hxhy;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

final class CancellableProgressDialog extends ProgressDialog {
	final UpdateTask task;
	/**
	 * Set by a first back press; cleared by the second press or by ResetCancelFlagTask after the
	 * delay.
	 */
	boolean cancelPending = false;

	CancellableProgressDialog(UpdateTask task, Context context) {
		super(context);
		this.task = task;
	}

	@Override
	public final void onBackPressed() {
		if (cancelPending) {
			// 第二次
			cancelPending = false;
			task.cancelDownload();
		}
		else {
			// 第一次
			cancelPending = true;

			Toast.makeText(task.activity, R.string.CANCEL_DOWNLOAD_CONFIRM, Toast.LENGTH_SHORT).show();

			// Posted on the activity's handler so the reset runs on the main thread 1500 ms later,
			// closing the confirmation window.
			task.activity.handler.postDelayed(new ResetCancelFlagTask(this), 1500L);
		}
	}
}
