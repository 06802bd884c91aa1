/*
 * Pages through an array of picture urls. Each page inflates car_pic_info into the pager and tags
 * its image with the page position, so a late background load lands only on the matching page. The
 * inflated page view itself is the key object the pager keeps.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylavan.banma.R;
import com.cylavan.banma.net.AsyncBitmapLoader;

/**
 * Pager over picture urls; each page is a car_pic_info view whose image loads in the background.
 */
public class PicPagerAdapter extends PagerAdapter {

	private Context mContext;
	private String[] urls;

	public PicPagerAdapter(Context context, String[] urls) {
		mContext = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the pager's key object and the page
		// view are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(mContext).inflate(R.layout.car_pic_info, container, false);
		ImageView iv = (ImageView) page.findViewById(R.id.iv_car_picture);
		// The loader compares this tag when its download ends, so an image loaded after the page
		// was rebuilt goes only to a view with the same position.
		iv.setTag(position);
		Bitmap bmp = AsyncBitmapLoader.getMe().loadBitmap(iv, urls[position]);
		// Null while the image loads or for an empty url; the layout's own drawable stays until
		// the loader sets the picture.
		if (bmp != null) {
			iv.setImageBitmap(bmp);
		}
		// The pager expects the page added to the container here; destroyItem removes the same
		// view.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
