/*
 * Clears a CancellableProgressDialog's pending back press when the confirmation delay ends.
 */
package com.dorvenia.hxhy;

final class ResetCancelFlagTask implements Runnable {
	final CancellableProgressDialog dialog;

	ResetCancelFlagTask(CancellableProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.cancelPending = false;
	}
}
