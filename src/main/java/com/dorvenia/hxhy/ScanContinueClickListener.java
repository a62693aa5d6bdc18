/*
 * Continue action of the no-Wi-Fi warning in InfoActivity.scanQRAction; opens the QR scanner with
 * request code 1000 so its result reaches the scan branch of onActivityResult.
 */
package com.dorvenia.hxhy;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorvenia.hxhy.qrscanner.QRScannerActivity;

final class ScanContinueClickListener implements DialogInterface.OnClickListener {
	final InfoActivity activity;

	ScanContinueClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		Intent intent = new Intent(activity, QRScannerActivity.class);
		activity.startActivityForResult(intent, 1000);
	}
}
