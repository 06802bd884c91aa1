/*
 * Shows a fixed start image, then after three seconds opens MainActivity and finishes itself.
 * onCreate calls setView, initData and initView in that order, and initView starts the delayed
 * switch. getImage can fetch a remote start image from AppStratingImages and show it through
 * ImageLoader, ignoring any failure.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends  BaseActivity {
	
	private ImageView iv_splash;
	
	/**
	 * Loader options with memory and disk caching, RGB_565 bitmaps, and car_normal as the image
	 * for an empty url or a failed load.
	 */
	private DisplayImageOptions dilOptions;
	
	private String url;
	
	private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.splash,0);
		initData();
		initView();
	}
	
	/**
	 * 
	* @Description: 初始化数据
	 */
	private void initData() {
		
		/**
		 * 配置默认加载的图片
		 */
		dilOptions= new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.car_normal)	// 空的url
		.showImageOnFail(R.drawable.car_normal)			// 失败
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * 
	* @Description: 初始化视图
	 */
	private void initView() {
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		
		// The local drawable is set as the background, so it shows without any network image.
		iv_splash.setBackgroundResource(R.drawable.start_page);
		
		/**
		 * 启动休眠 延迟切换Activity
		 */
		setSleep();
	}
	
	/*
	 * 启动页图片广告位
	 */
	private void getImage() {
		Map<String, String> params = new HashMap<String, String>();
		new AsyncHttpClient("AppStratingImages", new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				
				try {
					if (result != null) {
						if(result.getString("state").equals("success")){
							
							// Only content.startimage is read; its url is shown with default
							// display options.
							PicInfo info = gson.fromJson(result.getJSONObject("content").getJSONObject("startimage").toString(), PicInfo.class);
							ImageLoader.getInstance().displayImage(info.url, iv_splash,
									new DisplayImageOptions.Builder().build());
						}
				}
				} catch (Exception e) {
				}
			}
		}).execute(params);
	}
	
	/**
	 * 
	* @Description: 启动页切换
	 */
	private void setSleep() {
		// The Handler binds to the looper of the thread running onCreate, so the switch runs on
		// the UI thread 3000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.startActivityForAnima(new Intent(SplashActivity.this, MainActivity.class));
				// Finishing right after the launch removes the splash from the back stack, so back
				// does not return here.
				SplashActivity.this.finish();
			}
		}, 3 * 1000);
	}
	
	/**
	 * Shape of content.startimage; Gson fills mark and url by their names.
	 */
	class PicInfo implements Serializable
	{
	    private static final long serialVersionUID = 1L;
		public String mark;			// 图片备注
		public String url;			// 图片地址
	}
}
