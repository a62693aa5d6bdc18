/*
 * Scans with the camera API until a preview frame decodes as a QR code, then finishes with
 * RESULT_OK and the code's text under SCAN_RESULT. The camera is opened in onResume and released
 * in onPause, while the preview surface comes and goes through the SurfaceHolder callbacks.
 * startPreview is called from both sides and only acts once both the camera and the surface exist,
 * so whichever arrives second starts the preview.
 */
package com.dorvenia.hxhy.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvenia.hxhy.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/** Scans a QR code with the camera; answers RESULT_OK with its text in SCAN_RESULT. */
public final class QRScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	Camera.Size previewSize;
	SurfaceHolder holder; // set while the preview surface exists

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scanner);
		((SurfaceView) findViewById(R.id.qrPreview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Kept for onPreviewFrame, which needs the frame's width and height to read the raw bytes.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.stopPreview();
		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
	}

	private void startPreview() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
			catch (IOException e) {
				Log.e("HXHY QR scanner", "no preview", e);
			}
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera c) {
		int w = previewSize.width, h = previewSize.height;
		// Only the first width times height bytes are read, the luminance plane of the default
		// NV21 preview format: a 640 by 480 preview gives 307200 grey bytes. A ReaderException
		// means this frame held no readable code, and the next frame is tried.
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
			finish();
		}
		catch (ReaderException e) {
			// no QR code in this frame
		}
	}
}
