/*
 * Collects a name, phone number, car description and one car photo, then posts them as a join
 * application. The photo comes from the camera or the gallery through a bottom dialog.
 * onActivityResult downscales it with Utils.compressForupload, re-encodes it as JPEG at quality 80
 * and keeps the Base64 text in imageData, while the Bitmap goes into the static bmps list that the
 * grid adapter shows. Deleting a thumbnail goes through mHandler, which clears both. Submitting
 * runs checkData, which fills the name, phonenum and desicription fields that sentData then sends,
 * so the two must run in that order.
 */
package com.cylavan.banma.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.BaseListAdapter;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.Ld;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.MyGridView;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinUsActivity extends BaseActivity {
	private static final String TAG = "JoinUsActivity";
	/**
	 * Passed to AsyncHttpClient as the request target for the application post.
	 */
	private String URL_USER_RAISE = "UserRaiseApply";
	private ImageView iv_photo;
	private Dialog Popdialog;
	/**
	 * Request codes that onActivityResult uses to tell a camera shot (1) from a gallery pick (2).
	 */
	public static final int TAKE_PHOTO = 1;
	public static final int ALBUM = 2;
	/**
	 * File the camera writes into; it is set just before the camera intent starts and read back in
	 * onActivityResult.
	 */
	private File tempFile;
	/**
	 * Configured in initView to decode at half width and half height with 2-byte RGB_565 pixels, a
	 * quarter of the pixels of a full decode.
	 */
	public BitmapFactory.Options options = new BitmapFactory.Options();
	private Error error = null;
	private EditText et_name;
	private EditText et_phonenum;
	private EditText et_carinfo;
	private String imagePath;
	private Uri imageUri;
	private MyGridView my_gridview;
	/**
	 * Static and public, so it is shared by every instance; initData replaces it with a fresh list
	 * on each onCreate. The adapter is built over this same list, and a non-empty list is what
	 * stops the photo button from opening another picker.
	 */
	public static ArrayList<Bitmap> bmps;
	private String name;
	private String phonenum;
	private String desicription;
	private Gson gson = new Gson();
	private Button bt_submit_info;
	/**
	 * Base64 of the JPEG-encoded photo; checkData treats null or empty as no photo chosen, and the
	 * delete handler resets it to null.
	 */
	private String imageData;
	private ProgressDialog pro;
	/**
	 * Read from the launching intent's "joinRaise" extra; when true, submitting is refused with a
	 * toast instead of sending.
	 */
	private boolean joinRaise;
	private ImageLoader imageLoader;
	private DisplayImageOptions dilOptions;
	private FitGridviewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.join_us, 1);
		this.setHeaderBar("加入电斑马");
		initView();
		initData();
		registerListenser();
		
	}

	private void initView() {
		joinRaise  = getIntent().getBooleanExtra("joinRaise", false);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_carinfo = (EditText) findViewById(R.id.et_carinfo);
		bt_submit_info = (Button) findViewById(R.id.bt_submit_info);
		my_gridview = (MyGridView) findViewById(R.id.gv_photo);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 2;
		pro = new ProgressDialog(mContext);
		pro.setMessage("正在上传图片，请稍后...");
		// The upload dialog cannot be closed by tapping outside; only the request callback
		// dismisses it.
		pro.setCanceledOnTouchOutside(false);
	}

	private void initData() {
		bmps = new ArrayList<Bitmap>();
		adapter = new FitGridviewAdapter(this, bmps, 100);
		my_gridview.setAdapter(adapter);
		
		// Global image loader setup: two worker threads below normal priority, a memory cache of
		// one eighth of the maximum heap, and a disk cache of at most 30 files named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(2)
				.threadPriority(Thread.NORM_PRIORITY - 1) 
				.memoryCache(
						new LruMemoryCache((int) Runtime.getRuntime().maxMemory() / 8))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(30).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		// The placeholder is shown while loading, for an empty URI and on failure; images are
		// scaled to the exact target size and decoded as RGB_565.
		dilOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_login_top)             // 设置图片下载期间显示的图片
		        .cacheInMemory(true)                  // 是否缓存在内存中
		        .cacheOnDisk(true)                    // 是否缓存在SD卡
		        .showImageForEmptyUri(R.drawable.icon_login_top)              // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_login_top)               // 设置图片加载或解码过程中发生错误显示的图片               
				.imageScaleType(ImageScaleType.EXACTLY) 
		        .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型  
				.build();
	}

	private void registerListenser() {
		iv_photo.setOnClickListener(onClickListener);
		bt_submit_info.setOnClickListener(onClickListener);
	}

	/**
	 * 提交上传信息
	 */
	private void sentData() {
		// Shown before the request and dismissed first thing in the callback, whether or not a
		// result arrived.
		pro.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Name", name);
		params.put("LinkPhone", phonenum);
		params.put("CarImage", imageData);
		params.put("CarDesc", desicription);
		new AsyncHttpClient(URL_USER_RAISE, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) { 
				pro.dismiss();
				// A null result ends with no message, leaving the form filled so the user can
				// submit again.
				if (result == null)
					return;
				try {
					String state = result.getString("state");
					if (state.equals("success")) {
						toast(result.getString("message"));
						
						// Result code 837 tells the caller that the application went through.
						setResult(837);
						exit();
					} else if ("login".equals(state)) {
						doRelogin();
					} else {
						toast(result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).execute(params);
	}
	
	private void doRelogin() {
		toast("需用重新登陆");
		SPF.setUserId("");
		exit();
	};
	/**
	 * One listener serves the photo button, the submit button and the three dialog entries;
	 * showPopWindow attaches it to the dialog views each time it builds the dialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 照相图片
			case R.id.tv_camera:
				// A fresh temp file for each shot; onActivityResult reads the image back from it.
				tempFile = Utils.getTempPath();
				startActivityForResult(
						Utils.createShotIntent(tempFile), TAKE_PHOTO);
				// Popdialog is non-null here because these ids exist only in the dialog that
				// showPopWindow creates.
				Popdialog.dismiss();
				break;
			// 相册图片
			case R.id.tv_album:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, ALBUM);
				Popdialog.dismiss();
				break;
			case R.id.tv_dismiss:
				Popdialog.dismiss();
				break;
			case R.id.iv_photo:
				// Only one photo is allowed: with a bitmap already in bmps a toast appears instead
				// of the picker, and deleting the thumbnail allows a new pick.
				if(bmps.size()==0)
				showPopWindow();
				else toast("您已经选择图片");
				break;
			case R.id.bt_submit_info:
				// checkData must run first, because it copies the text fields that sentData sends.
				if(checkData()){
					if(joinRaise){
						toast("您的众筹信息正在审核中，请勿重复提交！");
					}else{
						sentData();
					}
					
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Builds a new dialog on each call and pins it to the bottom of the screen, 30 dp narrower
	 * than the screen. With a 1080 px wide screen at density 3 it is 1080 - 30 * 3 = 990 px wide.
	 */
	@SuppressLint("InflateParams")
	protected void showPopWindow() {
		final float density = this.getResources().getDisplayMetrics().density;// 像素比例
		int width = this.getResources().getDisplayMetrics().widthPixels;// 获取屏幕宽度
		Popdialog = new Dialog(this, R.style.Theme_Light_Dialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.add_pic_dialogs, null);
		TextView tv_camera = (TextView) contentView.findViewById(R.id.tv_camera);
		TextView tv_album = (TextView) contentView.findViewById(R.id.tv_album);
		TextView tv_dismiss = (TextView) contentView.findViewById(R.id.tv_dismiss);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = (int) (width - 30 * density);
		Popdialog.setContentView(contentView, layoutParams);
		Window win = Popdialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		Popdialog.show();
		// The dialog entries route back into onClickListener, where the switch tells them apart by
		// view id.
		tv_camera.setOnClickListener(onClickListener);
		tv_album.setOnClickListener(onClickListener);
		tv_dismiss.setOnClickListener(onClickListener);

	}
	/**
	 * 验证数据是否为空
	 */
	private boolean checkData() {
		// Stores the current text in the fields that sentData reads, so each submit sends what is
		// on screen at that moment.
		name = et_name.getText().toString();
		phonenum = et_phonenum.getText().toString();
		desicription = et_carinfo.getText().toString();
		boolean hasInputAllValues = true;
		
		// Checks run in the order name, phone, photo, description; the first empty one shows its
		// toast and returns false, so only one message appears per tap.
		if (StringUtils.isNullOrEmpty(name)) {
			Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (StringUtils.isNullOrEmpty(phonenum)) {
			Toast.makeText(this, "请输入您的电话", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (StringUtils.isNullOrEmpty(imageData)) {
			Toast.makeText(this, "请选择您的爱车图片", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (StringUtils.isNullOrEmpty(desicription)) {
			Toast.makeText(this, "请输入您的爱车描述", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Reached only when all four values are present.
		return hasInputAllValues;
	}
	@Override
    protected void onActivityResult(int requestcode,int resultcode,Intent data){
        if(requestcode==TAKE_PHOTO&&resultcode==RESULT_OK){
        	Bitmap bitmap = null;
        	try {
        		//通过照相获取的图片路径，如果为null 可能是通过文件管理类获取图片
        		if (tempFile == null) {
     				Uri selectImage = data.getData();
     				if (selectImage != null) {
     					String path = Utils.uri2path(this, selectImage);
     					tempFile = new File(path);
     				}
     			}
     			if (tempFile == null) {
     				return;
     			}
     			// A missing or empty file ends the handler without a message.
     			if (tempFile.length() <= 0) {
     				return;
     			}
     		
     			// An OutOfMemoryError while scaling is caught here and leaves bitmap null, which
     			// the check below turns into a failure toast.
     			try {
     				my_gridview.setVisibility(View.VISIBLE);
     				bitmap = Utils.compressForupload(tempFile.getAbsolutePath());
     			} catch (OutOfMemoryError err) {
     				err.printStackTrace();
     			}
     			if(bitmap==null){
     				toast("提取图片失败");
     				Ld.d(TAG, "bitmap==null");
     				return;
     			}
     			ByteArrayOutputStream bos = new ByteArrayOutputStream();
     			// Quality 80 JPEG; the encoded bytes become imageData, and the decoded bitmap is
     			// kept in bmps for the thumbnail.
     			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
     				//把压缩后的数据转换成Base64字符串
     				imageData =  Base64.encodeToString(bos.toByteArray(),Base64.DEFAULT);
     				bmps.add(bmps.size(),bitmap);
     				adapter.update(bmps);
     				Ld.e("data", imageData);
     			} else {
     				toast("提取图片失败");
     				Ld.d(TAG, "bitmap.compress failed ");
     				return;
     			}
     		} catch (Exception e) {
     			// Frees a bitmap that was decoded before the exception.
     			if (bitmap != null) {
     				bitmap.recycle();
     			}
     			toast("提取图片失败");
     			e.printStackTrace();
     		}
		}else if(requestcode==ALBUM&&resultcode==RESULT_OK){
			Bitmap bitmap = null;
			try {
				Uri imageuri = data.getData();
				String path = "";
				if (imageuri != null) {
					// A file URI already carries the path; other schemes, such as content, are
					// resolved through Utils.uri2path.
					if (imageuri.getScheme().equals("file")) {
						path = imageuri.getPath();
					} else {
						path = Utils.uri2path(this, imageuri);
					}
					my_gridview.setVisibility(View.VISIBLE);
					bitmap = Utils.compressForupload(path);
					if (bitmap == null) {
						toast("获取图片失败");
						Ld.d(TAG, "Utils.compressForupload(path)==null");
						return;
					}
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
						// 把压缩后的数据转换成Base64字符串
						imageData = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
				
						Ld.e("data", imageData);
						adapter.update(bmps);
						bmps.add(bmps.size(), bitmap);
					} else {
						toast("获取图片失败");
						Ld.d(TAG, "bitmap.compress failed");
					}
				} else {
					toast("获取图片失败");
					Ld.d(TAG, "iamgeuri==null");
				}
			} catch (Exception e) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				toast("获取图片失败");
				Ld.d(TAG, "获取图片出现异常");
				e.printStackTrace();
			}
        }
    }
	/**
	 * Shows each bitmap as a square, center-cropped thumbnail with a delete icon; a delete tap is
	 * sent to mHandler instead of changing the list here.
	 */
	public class FitGridviewAdapter extends BaseListAdapter<Bitmap> {
		int type;

		public FitGridviewAdapter(Context context, List<Bitmap> values) {
			super(context, values);
		}

		public FitGridviewAdapter(Context context, List<Bitmap> values, int type) {
			super(context, values);
			this.type = type;

		}

		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder holder;
			// Views are inflated once and reused through the ViewHolder tag; only the bitmap and
			// the delete listener are rebound for each position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_gridview_item,
						null);
				holder = new ViewHolder();
				holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_cs_gallay_item);
				// The side length comes from setWidthRL_px, which fits four thumbnails across the
				// screen width.
				holder.ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(
						setWidthRL_px(),setWidthRL_px()));
				holder.ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_cs_gallay_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Bitmap mPicture = mValues.get(position);
			holder.ivThumb.setImageBitmap(mPicture);
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bitmap itself is the message payload, so the handler removes it by
					// object rather than by position.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mPicture;
					mHandler.sendMessage(msg);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView ivThumb;
			private ImageView ivDelete;
		}

	}
	
	/**
	 * Created as a field of the activity on the main thread, so messages are handled there and the
	 * list and views change on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap picture = (Bitmap) msg.obj;
				// Removes the first list entry equal to the tapped bitmap; imageData is cleared
				// because at most one photo is held.
				bmps.remove(picture);
				imageData = null;
				adapter.update(bmps);
				// An empty grid is hidden again until a new photo is picked.
				if (bmps.size() == 0)
					my_gridview.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Takes the screen width in dp, subtracts 40 dp, splits the rest into four and converts back
	 * to pixels. At 1080 px and density 3: px2dip gives 360, 360 - 40 = 320, 320 / 4 = 80 by
	 * integer division, and dip2px gives 240.
	 */
	public int setWidthRL_px() {

		return dip2px((px2dip(this.getResources().getDisplayMetrics().widthPixels)-40)/4);

	}
	/**
	 * Lossless PNG at full quality, unlike the JPEG used for upload; returns null if compressing
	 * throws, for example on a null bitmap.
	 */
	public static String imgToBase64(Bitmap bitmap) {

		final byte[] bitmapBytes;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			bitmapBytes = out.toByteArray();

			return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/* 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public int dip2px(float dpValue) {
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 45 dp at
            // density 1.5 gives 67.5 + 0.5 = 68.
            final float scale = this.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
    }

    /* 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
    public int px2dip(float pxValue) {
            // Same rounding in the other direction: 1080 px at density 3 gives 360 + 0.5, cast to
            // 360.
            final float scale = this.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
    }
}
