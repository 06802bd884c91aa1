/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor, which can't be had here: the image of a
 * marker, a drawable resource or a bitmap, shown by MapView in an ImageView.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapDescriptor {

	final int resId;
	final Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	void showIn(ImageView view) {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
		}
	}
}
