/*
 * Binds each notification to a recycled row of the message centre list. A new row is inflated once
 * and keeps its six views in a Holder stored as the row's tag; a reused row gets the Holder back
 * from that tag. Both images go through the shared AsyncBitmapLoader. It returns a cached bitmap
 * at once, or null and sets the image later if the view's tag still matches.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.Notification;
import com.cylavan.banma.net.AsyncBitmapLoader;

import java.util.List;

/**
 * Rows of the message centre: date, title, time, content, and the icon and avatar when they
 * have a url.
 */
public class AdapterForNotificationList extends BaseListAdapter<Notification> {

	public AdapterForNotificationList(Context context, List<Notification> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		Holder holder;
		// A null convertView means the list has no row to recycle, so the layout is inflated and
		// looked up once here. Every later bind reuses the Holder instead of searching the views
		// again.
		if (v == null) {
			v = mInflater.inflate(R.layout.item_notificationcentre, null);
			holder = new Holder();
			holder.tv_date = (TextView) v.findViewById(R.id.tv_notification_date);
			holder.tv_title = (TextView) v.findViewById(R.id.tv_notification_title);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_notification_time);
			holder.tv_content = (TextView) v.findViewById(R.id.tv_notification_content);
			holder.iv_icon = (ImageView) v.findViewById(R.id.iv_notification_icon);
			holder.iv_touxiang = (ImageView) v.findViewById(R.id.iv_notification_touxiang);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		Notification n = getItem(position);
		holder.tv_date.setText(n.getNotificationDate());
		holder.tv_title.setText(n.getNotificationTitle());
		holder.tv_time.setText(n.getNotificationTime());
		holder.tv_content.setText(n.getNotificationContent());
		setImage(holder.iv_icon, n.getNotificationIcon(), position);
		setImage(holder.iv_touxiang, n.getNotificationTouX(), position);
		return v;
	}

	private void setImage(ImageView iv, String url, int position) {
		// The loader compares this position tag when its download ends. If the view was recycled
		// for another row meanwhile, the tag differs and the late image is dropped. The Holder
		// sits on the row view and the position on each ImageView, so the two tags never overwrite
		// each other.
		iv.setTag(position);
		Bitmap bmp = AsyncBitmapLoader.getMe().loadBitmap(iv, url);
		// Set even when the loader returns null, so a recycled row drops the previous entry's
		// picture instead of showing it until the new one arrives.
		iv.setImageBitmap(bmp);
	}

	class Holder {
		TextView tv_date, tv_title, tv_time, tv_content;
		ImageView iv_icon, iv_touxiang;
	}
}
