/*
 * Scans a QR code from the camera preview. The camera opens in onResume and is released in
 * onPause. The preview starts only once both the camera and the surface exist, whichever comes
 * second. Each frame arrives through a one-shot callback; a frame with no code re-arms the
 * callback, and a decoded frame finishes the screen with the text. A camera that fails to open or
 * attach to the surface finishes the screen at once with the failure code.
 */
package com.cylavan.banma.codescan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the camera: each preview frame is decoded until one holds a code, which is
 * returned with result code 1 under "result". A camera that cannot be opened returns -2.
 */
public class CodeScanActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Result codes for the caller: 1 carries the scanned text under "result"; -2 means the camera
	 * could not be used.
	 */
	private static final int RESULT_SCANNED = 1;
	private static final int RESULT_CAMERA_FAILED = -2;

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; onResume reads it to tell whether the preview can start now or
	 * must wait for surfaceCreated.
	 */
	private boolean hasSurface = false;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_capture, 0);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.ib_back).setOnClickListener(this);
		((CompoundButton) findViewById(R.id.rb_camera_flash)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The torch only changes while a camera is open; a toggle while it is released has
				// no effect.
				if (camera != null) {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is busy or unavailable, and returns null on a
			// device with no back camera. Both cases end the screen below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			setResult(RESULT_CAMERA_FAILED);
			finish();
			return;
		}
		// A one-shot callback delivers a single frame, so decoding never stacks up; onPreviewFrame
		// re-arms it after each frame with no code.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	/** The preview shows once the surface exists; frames come from then on. */
	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			setResult(RESULT_CAMERA_FAILED);
			finish();
			return;
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause so other apps can use it; onResume opens it again.
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame size is read from the camera, so decode covers the whole preview, for example
		// 1280 by 720.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// No code in this frame: wait for the next one.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_SCANNED, intent);
		finish();
	}

	/** The QR code's text in an NV21 frame (its first width * height bytes are the luminance), or null. */
	private String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame, from 0, 0 at full width and height, with no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs after success and failure alike, so no state from one frame carries into the
			// next.
			reader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		// ib_back is handled here; any other click goes to the base class.
		if (v.getId() == R.id.ib_back) {
			exit();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera opened before the surface existed, the preview starts here instead of in
		// onResume.
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is released in onPause; only the flag changes here.
		hasSurface = false;
	}
}
