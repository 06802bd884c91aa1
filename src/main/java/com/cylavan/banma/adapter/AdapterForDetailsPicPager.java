/*
 * Supplies a ViewPager with one ImageView per picture path. instantiateItem creates the view,
 * loads its bitmap through AsyncBitmapLoader with a default image as fallback, and adds it to the
 * container. destroyItem removes it again. The returned view itself is the page key, which
 * isViewFromObject matches by identity.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylavan.banma.R;
import com.cylavan.banma.net.AsyncBitmapLoader;

public class AdapterForDetailsPicPager extends PagerAdapter{
	
	private String[] picPath;
	private Context mContext;

	public AdapterForDetailsPicPager(Context context,String[] path) {
		mContext=context;
		picPath=path;
	}
	
	@Override
	public int getCount() {
		// Page count equals the number of paths, so an empty array gives no pages.
		return picPath.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		ImageView imageView=new ImageView(mContext);
		// The page position is stored as the tag before loadBitmap receives the view.
		imageView.setTag(pos);
		Bitmap bmp=AsyncBitmapLoader.getMe().loadBitmap(imageView, picPath[pos]);
		if(bmp!=null){
			imageView.setImageBitmap(bmp);
		}else{
			imageView.setImageResource(R.drawable.car_nomal3);
		}
		// the pager keeps only a few pages as children, so the page position is not a valid child index
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the ImageView returned by instantiateItem, so it can be cast and removed
		// directly.
		container.removeView((View)object);
	}

}
