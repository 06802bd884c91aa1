/*
 * Stand-in for the Baidu map SDK's MapView, which can't be had here: a plain renderer. It draws
 * no base map, only a background, the polylines, each marker as a small clickable icon (an
 * ImageView whose tag is its Marker) and the shown info window's view, placed by a linear
 * projection around the map's centre (256 * 2^zoom pixels per 360 degrees). A click on an icon
 * goes to the OnMarkerClickListener, a click elsewhere to the OnMapClickListener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX = -1, touchY = -1;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		setBackgroundColor(0xFFE8EFE0);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No scale is drawn. */
	public void showScaleControl(boolean show) {
	}

	/** Nothing runs in the background, so the life-cycle calls have nothing to do. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Rebuilds the children from the map: the marker icons, then the info window on top. */
	void refresh() {
		removeAllViews();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				final Marker marker = (Marker) overlay;
				if (marker.view == null) {
					marker.view = new ImageView(getContext());
					marker.view.setTag(marker);
					marker.view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (map.markerClickListener != null) {
								map.markerClickListener.onMarkerClick(marker);
							}
						}
					});
					if (marker.icon != null) {
						marker.icon.showIn(marker.view);
					}
				}
				addView(marker.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		if (map.infoWindow != null) {
			addView(map.infoWindow.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		invalidate();
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	private int x(LatLng point) {
		return (int) (getWidth() / 2 + (point.longitude - map.center.longitude) * pixelsPerDegree());
	}

	/**
	 * Latitude is scaled like longitude, with no Mercator stretch, so points far from the centre
	 * sit off from where the real map draws them.
	 */
	private int y(LatLng point) {
		return (int) (getHeight() / 2 - (point.latitude - map.center.latitude) * pixelsPerDegree());
	}

	/** The largest zoom at which the bounds fit in the view (the screen before the first layout). */
	float zoomToFit(LatLngBounds bounds) {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		double degreesPerPixel = 1.2 * Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / w,
				(bounds.northeast.latitude - bounds.southwest.latitude) / h);
		if (degreesPerPixel <= 0) {
			return map.getMaxZoomLevel();
		}
		double zoom = Math.log(360 / 256.0 / degreesPerPixel) / Math.log(2);
		return (float) Math.max(3, Math.min(zoom, map.getMaxZoomLevel()));
	}

	/** Places a marker's icon with its bottom centre on the point, an info window above its point. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			InfoWindow info = map.infoWindow;
			boolean isInfo = info != null && child == info.view;
			LatLng point = isInfo ? info.position : ((Marker) child.getTag()).position;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = x(point) - w / 2, y = y(point) - h + (isInfo ? info.yOffset : 0);
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : map.overlays) {
			if (overlay.options instanceof PolylineOptions) {
				PolylineOptions line = (PolylineOptions) overlay.options;
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				for (int i = 1; i < line.points.size(); i++) {
					LatLng a = line.points.get(i - 1), b = line.points.get(i);
					canvas.drawLine(x(a), y(a), x(b), y(b), paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	/** A click on the map itself: reports the touched point (the centre when not touched). */
	@Override
	public boolean performClick() {
		super.performClick();
		if (map.mapClickListener != null) {
			LatLng point = map.center;
			if (touchX >= 0) {
				point = new LatLng(map.center.latitude - (touchY - getHeight() / 2) / pixelsPerDegree(),
						map.center.longitude + (touchX - getWidth() / 2) / pixelsPerDegree());
			}
			map.mapClickListener.onMapClick(point);
		}
		return true;
	}
}
