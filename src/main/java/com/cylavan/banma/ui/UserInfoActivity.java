/*
 * Shows the signed-in user's profile from the values stored in SPF and lets the user change it.
 * Text fields are edited in InputActivity and refreshed when a result comes back. Avatar, ID card
 * and driver licence images come from the camera or the album, are turned into Base64 JPEG and
 * posted to SetUserInfo. The field uploadTag carries the image kind from the row click, through
 * the picker dialog, to the request. A successful response is saved back to SPF, and initData then
 * redraws every label.
 */
package com.cylavan.banma.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.LoginResult;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.Ld;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private static final String TAG = "UserInfoActivity";
	private LinearLayout ll_touxiang,ll_nicheng,ll_phone,ll_renzheng,ll_shenfenzheng,ll_jiashizheng,ll_name;
	/**
	 * Built by showPopWindow; the tv_camera, tv_album and tv_dismiss cases in onClick dismiss it,
	 * so those clicks only arrive while it exists.
	 */
	private Dialog Popdialog;
	private Button bt_cancle,bt_submit,bt_quit;
    /**
     * Set just before the camera is launched and read again in onActivityResult for TAKE_PHOTO.
     */
    private File tempFile;
    private EditText et_name;
    private Gson gson = new Gson();
    private ImageView iv_touxiang;
    /**
     * Set up in initViews: inSampleSize 2 halves each side, so a 2000x1000 image would decode at
     * 1000x500, and RGB_565 stores 2 bytes per pixel.
     */
    public BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Base64 text of the last picked image; onActivityResult sets it, uploadData sends it and the
     * response callback resets it to null.
     */
    private String imageData;
	private TextView tv_nicheng_state,tv_name_state,tv_phonenumber,tv_renzheng_state,tv_sfz_state,tv_jsz_state,tv_app_version;
	private static final String url_userinfo = "SetUserInfo";
	private ProgressDialog pro;
	/**
	 * InputActivity code of the image being replaced; a row click sets it before the picker opens,
	 * and uploadData sends it as SetType.
	 */
	private int uploadTag;
	private DisplayImageOptions dilOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.user_info, 1);
		setHeaderBar("个人信息");
		// Views must be bound before initData writes into them, and listeners are attached last.
		initViews();
		initData();
		registerListener();
	}

	private void initViews() {
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		ll_touxiang = ((LinearLayout) findViewById(R.id.ll_touxiang));
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_nicheng = (LinearLayout) findViewById(R.id.ll_nicheng);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_renzheng = (LinearLayout) findViewById(R.id.ll_renzheng1);
		ll_shenfenzheng = (LinearLayout) findViewById(R.id.ll_shenfenzheng);
		ll_jiashizheng = (LinearLayout) findViewById(R.id.ll_jiashizheng);
		bt_quit = (Button) findViewById(R.id.bt_quit);
		iv_touxiang = (ImageView)findViewById(R.id.iv_touxiang);
		tv_name_state = (TextView)findViewById(R.id.tv_name_state);
		tv_nicheng_state = (TextView)findViewById(R.id.tv_nicheng_state);
		tv_phonenumber = (TextView)findViewById(R.id.tv_phonenumber);
		tv_renzheng_state = (TextView)findViewById(R.id.tv_renzheng_state1);
		tv_sfz_state = (TextView)findViewById(R.id.tv_sfz_state);
		tv_jsz_state = (TextView)findViewById(R.id.tv_jsz_state);
		tv_app_version = (TextView)findViewById(R.id.tv_app_version);
		
		// One progress dialog is shared by all image uploads; uploadData shows it and the response
		// callback hides it.
		pro = new ProgressDialog(mContext);
		pro.setMessage("正在上传图片，请稍后...");
		pro.setCanceledOnTouchOutside(false);
	}
	
	private void initData() {
		// The login icon stands in while loading, for an empty URL and on failure; results are
		// cached in memory and on disk.
		dilOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_login_top) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.showImageForEmptyUri(R.drawable.icon_login_top) 
				.showImageOnFail(R.drawable.icon_login_top) 
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(SPF.getHeadportrait(), iv_touxiang, dilOptions);
		// 姓名
		tv_name_state.setText(StringUtils.isNullOrEmpty(SPF.getRealname())?"未设置":SPF.getRealname());
 
		// 昵称
		tv_nicheng_state.setText(StringUtils.isNullOrEmpty(SPF.getNickname())?"未设置":SPF.getNickname());
		// 手机号
		tv_phonenumber.setText(showPhoneNum());
		// 实名认证状态
		if(!StringUtils.isNullOrEmpty(SPF.getRealnamecertification())) {
			tv_renzheng_state.setText(getRealNameState());
		}
		// 身份证
		tv_sfz_state.setText(StringUtils.isNullOrEmpty(SPF.getIdcard())?"":"已上传");
		// 驾驶证
		tv_jsz_state.setText(StringUtils.isNullOrEmpty(SPF.getDriverlicense())?"":"已上传");
		
		// 版本
		tv_app_version.setText("版本: " + getVersionName());
	}
	
	/**
	 * Calls equals on the stored code, so it needs a non-null value. Codes 1, 2 and 3 map to not
	 * verified, submitted and failed; any other code, including the 4 stored after a successful
	 * check, maps to 已认证.
	 */
	public static String getRealNameState() {
		String realnamecertificatio = SPF.getRealnamecertification();
	    return realnamecertificatio.equals("1") ? "未认证" : 
		    realnamecertificatio.equals("2") ? "提交申请" : 
		    realnamecertificatio.equals("3") ? "认证失败" : 
		        "已认证";
	}

	/**
	 * Decodes the locally saved avatar file and falls back to the default drawable when decoding
	 * yields null.
	 */
	private Bitmap getHeadPortrait() {
		Bitmap bm = BitmapFactory.decodeFile(SPF.getHeadPortraitPath());
		if(bm == null) bm = BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_default);
		return bm;
	}

	/**
	 * Only 11-character numbers are masked; 12345678901 keeps 123, adds ****, then keeps 8901 from
	 * index 7, giving 123****8901.
	 */
	private CharSequence showPhoneNum() {
		String phone = SPF.getBindphone();
		if(StringUtils.isNullOrEmpty(phone) || phone.length() != 11) {
			return "未设置";
		}
		String sub = phone.substring(3);
		// Always 3 here, because sub drops the first three characters of an 11-character string.
		int len = phone.length() - sub.length();
		return new StringBuilder(phone.substring(0, len)).append("****").append(phone.substring(7)).toString();
	}

	/**
	 * The activity is the listener for every row, and onClick dispatches on the view id.
	 */
	private void registerListener() {
		ll_shenfenzheng.setOnClickListener(this);
		ll_renzheng.setOnClickListener(this);
		ll_jiashizheng.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_nicheng.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_touxiang.setOnClickListener(this);
		bt_quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A type of -1 means no InputActivity launch; only the name, nickname and phone cases set
		// type, data and requestCode.
		int type = -1;String data = null;
		int requestCode = -1;
		switch (v.getId()) {
		case R.id.ll_name:
			type = InputActivity.EDIT_REALNAME;
			data = SPF.getRealname();
			requestCode = REQUEST_CODE_EDITREALNAME;
			break;
		case R.id.tv_camera:
			// Utils prepares a temp file and a capture intent aimed at it; the photo is handled
			// under TAKE_PHOTO in onActivityResult.
			tempFile = Utils.getTempPath();
			startActivityForResult(Utils.createShotIntent(tempFile), TAKE_PHOTO);
			Popdialog.dismiss();
			break;
		case R.id.tv_album:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, ALBUM);
			Popdialog.dismiss();
			break;
		case R.id.tv_dismiss:
			Popdialog.dismiss();
			break;
		case R.id.ll_touxiang:
			uploadTag = InputActivity.EDIT_PORTRAIT;
			showPopWindow();
			break;
		case R.id.ll_nicheng:
			type = InputActivity.EDIT_NICKNAME;
			data = SPF.getNickname();
			requestCode = REQUEST_CODE_EDITNICKNAME;
			break;
		case R.id.ll_phone:
			type = InputActivity.EDIT_BINDPHONE;
			data = SPF.getBindphone();
			requestCode = REQUEST_CODE_EDITBINDPHONE;
			break;
		case R.id.ll_renzheng1:
			// The form opens only for code 1; every other code just toasts its status text.
			if("1".equals(SPF.getRealnamecertification())) {
				final Dialog dialog_content = new Dialog(mContext, R.style.load_dialog);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				View view = View.inflate(mContext, R.layout.dialog_realname, null);
				final EditText et_realname = (EditText)view.findViewById(R.id.et_realname);
				final EditText et_identifity_num = (EditText)view.findViewById(R.id.et_identifity_num);
				TextView tv_ok = (TextView)view.findViewById(R.id.tv_ok);
				TextView tv_dismiss = (TextView)view.findViewById(R.id.tv_dismiss);
				tv_dismiss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog_content.dismiss();
					}
				});
				// Both fields must be non-empty before the request is sent; the values are trimmed
				// only when placed in the request.
				tv_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(TextUtils.isEmpty(et_realname.getText().toString())) {
							toast("请输入姓名");
						} else if(TextUtils.isEmpty(et_identifity_num.getText().toString())) {
							toast("请输入身份证号码");
						} else {
							final ProgressDialog dialog = new ProgressDialog(mContext);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setMessage("请稍后......");
							dialog.show();
							Map<String, String> params = new HashMap<String, String>();
							params.put("RealName", et_realname.getText().toString().trim());
							params.put("IDCard", et_identifity_num.getText().toString().trim());
							new AsyncHttpClient("IdentityVerification", new AsyncHttpClient.PostRunnable() {
								@Override
								public void run(JSONObject result) {
									dialog.dismiss();
									if (result != null) {
										try {
											String state = result.getString("state");
											String message = result.getString("message");
											// On success the code is stored as 4, so later screens
											// show 已认证, and both dialogs close. On faild the form
											// stays open so the input can be corrected.
											if ("success".equals(state)) {
												SPF.setRealnamecertification("4");
												tv_renzheng_state.setText("已认证");
												Utils.toast(mContext, message);
												dialog.dismiss();
												dialog_content.dismiss();
											} else if ("faild".equals(state)) {
												tv_renzheng_state.setText("未认证");
												Utils.toast(mContext, message);
											}
										} catch (JSONException e) {
											Utils.toast(mContext, "解析数据异常");
											e.printStackTrace();
										}
									} else {
										Utils.toast(mContext, "网络数据异常,请稍后重试");
									}
								}
							}).execute(params);
						}
					}
				});
				dialog_content.addContentView(view, params);
				Window window = dialog_content.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.9f;//透明度
				window.setAttributes(lp);
				dialog_content.show();
			} else {
				toast(getRealNameState());
			}
			break;
		case R.id.ll_shenfenzheng:
			uploadTag = InputActivity.EDIT_IDCARD;
			showPopWindow();
			break;
		case R.id.ll_jiashizheng:
			uploadTag = InputActivity.EDIT_DRIVERLICENCE;
			showPopWindow();
			break;
		case R.id.bt_quit:
			//退出登录
			initExitDialog();
			break;
		default:
			break;
		}
		// Opens InputActivity with the current value; the edited result returns through
		// onActivityResult with the matching request code.
		if (type != -1) {
			Intent it = new Intent(mContext, InputActivity.class);
			it.putExtra("type", type);
			it.putExtra("data", data);
			startActivityForResultAndAnima(it, requestCode);
		}
		
		super.onClick(v);
	}
	/**
	 * A confirmation dialog that can't be dismissed by touching outside or by back; confirming
	 * resets the stored user and closes this screen.
	 */
	private void initExitDialog() {
		View exitView = LayoutInflater.from(mContext).inflate(R.layout.updateversion_dialog, null);
		TextView tv_exit_content = (TextView) exitView.findViewById(R.id.tv_update_content);
		TextView tv_cancle = (TextView) exitView.findViewById(R.id.tv_cancle);
		TextView tv_complete = (TextView) exitView.findViewById(R.id.tv_complete);
		
		tv_exit_content.setText("确定退出？");
		final Dialog dialog = new Dialog(mContext,R.style.Theme_Light_Dialog);
		dialog.setContentView(exitView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClearUserinfo();
				finish();
			}
		});
	}

	/**
	 * Only the user id and the raise flag go back to 0; other stored profile fields stay in SPF.
	 */
	private void ClearUserinfo() {
		SPF.setUserId("0");
		SPF.setIsraiseuser("0");
	}

	private void uploadData() {
		pro.show();
		Map<String, String> params = new HashMap<String, String>();
		// Content holds the Base64 image and SetType the uploadTag value as text.
		params.put("Content", imageData);
		params.put("SetType", "" + uploadTag);
		new AsyncHttpClient(url_userinfo, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				pro.dismiss();
				// Reset whether or not the upload worked, so a retry needs a new pick.
				imageData = null;
				parseUserInfoResult(result);
			}
		}).execute(params);
	}

	/**
	 * A null result is ignored and a JSON error is only printed. On state success,
	 * content.userinfo is mapped by Gson into LoginResult, stored whole along with its avatar URL,
	 * and the avatar and all labels are redrawn; any other state just toasts the server message.
	 */
	protected void parseUserInfoResult(JSONObject result) {
		if (result != null) {
			try {
				if (result.getString("state").equals("success")) {
					JSONObject content = result.getJSONObject("content");
					JSONObject userinfo = content.getJSONObject("userinfo");
					// 本地存储用户数据,把头像也存储进去，到时候取出来就可以使用
					LoginResult res = gson.fromJson(userinfo.toString(), LoginResult.class);
					SPF.setHeadportrait(res.getHeadportrait());
					SPF.setUserInfo(res);
					toast(result.getString("message"));
					ImageLoader.getInstance().displayImage(res.getHeadportrait(), iv_touxiang, dilOptions);
					initData();
				} else toast(result.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Encodes the bitmap as PNG (the quality value has no effect for PNG) and then as Base64
	 * DEFAULT, which breaks lines every 76 characters; any exception inside the try yields null.
	 */
	public static String imgToBase64(Bitmap bitmap) {
	    ByteArrayOutputStream out = null;
	    try {
	        out = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	        out.flush();
	        out.close();
	 
	        byte[] imgBytes = out.toByteArray();
	        return Base64.encodeToString(imgBytes, Base64.DEFAULT);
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
	
	/**
	 * Returns null when the file can't be decoded, whether decodeFile returns null or throws.
	 */
	private static Bitmap readBitmap(String imgPath) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imgPath);// 从文件解码成位图
		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Sizes the picker to screen width minus 30dp, e.g. 1080px at density 3 gives 1080 - 90 =
	 * 990px, and pins it to the bottom; its three choices are handled in onClick.
	 */
	protected void showPopWindow() {
		float density = getResources().getDisplayMetrics().density;
		int width = this.getResources().getDisplayMetrics().widthPixels;
		Popdialog = new Dialog(this, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.add_pic_dialogs, null);
		TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
		TextView tv_album = (TextView) view.findViewById(R.id.tv_album);
		TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) (width - 30 * density);
		Popdialog.setContentView(view, params);
		Popdialog.getWindow().setGravity(Gravity.BOTTOM);
		Popdialog.show();
		tv_camera.setOnClickListener(this);
		tv_album.setOnClickListener(this);
		tv_dismiss.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// A relogin request opens LoginActivity with code 833; a 834 result for that code
		// refreshes the screen below.
		if (resultcode == RESULT_CODE_NEEDRELOGIN) {// 需要重新登录
			startActivityForResultAndAnima(new Intent(mContext, LoginActivity.class), 833);
		} else if (resultcode == Activity.RESULT_OK && (requestcode == REQUEST_CODE_EDITREALNAME || requestcode == REQUEST_CODE_EDITNICKNAME || requestcode == REQUEST_CODE_EDITBINDPHONE || requestcode == REQUEST_CODE_LOGIN) || resultcode == 834 && requestcode == 833) {
			initData();
		} else if (requestcode == TAKE_PHOTO && resultcode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			try {
				// Without a file prepared for the camera, fall back to the URI returned by the
				// capture intent. An empty or missing file then skips the upload with a message.
				if (tempFile == null) {
					Uri uri = data.getData();
					if (uri != null) {
						tempFile = new File(Utils.uri2path(this, uri));
					}
				}
				// A missing or zero-length file means the camera wrote nothing, so no upload is
				// made.
				if (tempFile != null && tempFile.length() > 0) {
					try {
						bitmap = Utils.compressForupload(tempFile.getAbsolutePath());
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}

					if (bitmap == null) {
						toast("提取图片失败");
						Ld.d(TAG, "bitmap==null");
						return;
					}

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// JPEG at quality 80. The source bitmap is recycled once compressed, and the
					// bytes become imageData for uploadData.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
						bitmap.recycle();
						imageData = android.util.Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
						Ld.e("data", imageData);
						uploadData();
					} else {
						toast("提取图片失败");
						Ld.d(TAG, "bitmap.compress failed ");
					}
				} else {
					toast("提取图片失败");
				}
			} catch (Exception e) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				toast("提取图片失败");
				e.printStackTrace();
			}
		} else if (requestcode == ALBUM && resultcode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			try {
				Uri imageUri = data.getData();
				if (imageUri != null) {
					String path = null;
					// A file URI already holds the path; other schemes are resolved through
					// Utils.uri2path.
					if (imageUri.getScheme().equals("file")) {
						path = imageUri.getPath();
					} else {
						path = Utils.uri2path(this, imageUri);
					}
					bitmap = Utils.compressForupload(path);
					if (bitmap == null) {
						toast("获取图片失败");
						Ld.d(TAG, "Utils.compressForupload(path)==null");
						return;
					}
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
						bitmap.recycle();
						imageData = android.util.Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
						Ld.e("data", imageData);
						// Unlike the camera path, the album path also writes the Base64 text to
						// private storage before uploading.
						fileSave(imageData);
						uploadData();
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
	 * Overwrites dataCode.txt in the app's private files directory with the string written through
	 * ObjectOutputStream, so the file holds Java-serialized data rather than plain text; I/O
	 * errors are only printed.
	 */
	public void fileSave(String content) {
		File dataDir = getFilesDir();// 获取应用私有目录
		File dataFile = new File(dataDir, "dataCode.txt");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(dataFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(content);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 获取应用版本信息
	private String getVersionName() {
		String versionName = "";
		try {
			// For versionName 2.1 this gives V2.1; if the package lookup fails it stays empty and
			// the label reads just 版本: .
			versionName = "V" + getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Request codes for the image pickers; the values from 72 to 81 are request codes for the edit
	 * screens and login, and 88 is a result code meaning the user must sign in again.
	 */
	public final static int ALBUM = 2;
	public final static int TAKE_PHOTO = 1;
	public static final int REQUEST_CODE_EDITREALNAME = 72;
	public static final int REQUEST_CODE_EDITNICKNAME = 73;
	public static final int REQUEST_CODE_EDITBINDPHONE = 80;
	public static final int REQUEST_CODE_LOGIN = 81;
	public static final int RESULT_CODE_NEEDRELOGIN = 88;
}
