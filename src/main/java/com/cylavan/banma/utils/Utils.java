package com.cylavan.banma.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.File;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A bd09ll point converted to gcj02 (what the Gaode map app takes). */
	public static BDLocation translatePoint(String latitude, String longitude, Context context) {
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(latitude));
		location.setLongitude(Double.parseDouble(longitude));
		// The strings must be numbers, because Double.parseDouble throws on null or on other text.
		return LocationClient.getBDLocationInCoorType(location, "bd09ll2gcj");
	}

	/** Whether the camera can be opened now (it is free and permitted). */
	public static boolean isCameraCanUse() {
		try {
			// Open returns null on a device with no back-facing camera, and throws when the camera
			// is busy or not permitted.
			Camera camera = Camera.open();
			if (camera == null) {
				return false;
			}
			// Released at once so the screen that wants the camera can open it.
			camera.release();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isMobileNO(String mobile) {
		// The whole string must match. "13812345678" passes; spaces or a +86 prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** Whether the app with this package name is installed. */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** GPS can't be switched on by an app: when it is off, this only asks the user to. */
	public static void openGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			toast(context, "请打开GPS以便准确定位");
		}
	}

	/** A new file for the camera to write a photo to. */
	public static File getTempPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "banma");
		dir.mkdirs();
		// Named by the current time in milliseconds, so each call gives a new name.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/** Asks the camera app for a photo written to the file. */
	public static Intent createShotIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT, the camera app writes the full picture to the file instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** The file path of a picked picture: the first row of its MediaStore DATA column. */
	@SuppressWarnings("deprecation")
	public static String uri2path(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			// Closed even when the column lookup throws.
			cursor.close();
		}
	}

	/** The image at the path, scaled down by powers of two until its long side is at most 800 px; null if it can't be read. */
	public static Bitmap compressForupload(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		// A file that can't be decoded leaves the size unset, and it is reported as null.
		if (side <= 0) {
			return null;
		}
		int sample = 1;
		// For example, a 3000 px side goes to 1500, then 750, so the sample is 4 and the result is
		// about 750 px.
		while (side / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		// BitmapFactory treats the sample size as a power of two, so doubling keeps it exact.
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
