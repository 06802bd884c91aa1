/*
 * Covers the user profile screen: uploading the avatar, ID card and driving licence by camera or
 * album, editing the name and nickname through InputActivity, changing the bound phone with a
 * code, the real-name check, logging out, and being logged out by a login answer to an edit.
 * MediaScanner is registered under the media authority by the picture tests, so the app's media
 * calls reach it. Pictures are real JPEGs written with Bitmap, and assertHeld checks that the
 * backend stored JPEG bytes at the user's url. edit() and verify() run a whole input flow, so each
 * test reads as one step per field.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.ui.InputActivity;
import com.cylavan.banma.ui.UserInfoActivity;
import com.cylavan.banma.utils.SPF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

public class ProfileTest extends AppTest {

	/**
	 * The device's media provider, which Robolectric lacks: Android converts the camera's file Uri
	 * (targetSdk 22) by scanning it; this scanner answers with the file's own Uri. Asked for a
	 * picture's row, it has one without a file path.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Holds the last cursor handed out, so a test can check that the app closed it.
		 */
		static Cursor cursor;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One row with only an _id column and no data column, so any lookup of the picture's
			// file path finds none.
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { 1 });
			return cursor = c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static UserInfoActivity profile(String phone) {
		LoginTest.logIn(phone);
		// Logs in first, so the screen loads the data of that user.
		return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	private static Map<String, Object> user(String phone) {
		return backend.find("users", "bindphone", phone);
	}

	/** A real 40×30 JPEG, as a camera or the gallery would leave it. */
	private static File picture(File f) throws Exception {
		// The camera's output directory may not exist yet, so it is created first.
		f.getParentFile().mkdirs();
		// 40 by 30 in one colour, saved as a JPEG at quality 90; the width of 40 is how the avatar
		// is later recognised.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** The picture the backend holds at the user's url, a JPEG. */
	private static void assertHeld(String url) {
		// The backend keys its files by the url's tail from "upload/" onward.
		byte[] held = backend.files.get(url.substring(url.indexOf("upload/")));
		// FF D8 is the JPEG start-of-image marker, so the stored bytes are a JPEG and not some
		// other payload.
		assertEquals(0xFF, held[0] & 0xFF);
		assertEquals(0xD8, held[1] & 0xFF);
	}

	@Test
	public void eachPhotoKindGoesUpByCameraOrAlbumAndShows() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		UserInfoActivity a = profile("13880000001");
		// The avatar by camera: the camera writes the file the intent names.
		a.findViewById(R.id.ll_touxiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		// Acts as the camera: writes the picture to the path that the intent's EXTRA_OUTPUT names.
		picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		settle();
		assertHeld((String) user("13880000001").get("headportrait"));
		ImageView avatar = (ImageView) a.findViewById(R.id.iv_touxiang);
		// The avatar is shown only after the upload answers, so until() waits for a drawable that
		// is 40 px wide.
		until(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);
		// The ID card and the licence from the album.
		File file = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
		// Each pair is the row to click and the label showing that kind's state.
		int[][] kinds = { { R.id.ll_shenfenzheng, R.id.tv_sfz_state }, { R.id.ll_jiashizheng, R.id.tv_jsz_state } };
		for (int[] kind : kinds) {
			assertEquals("", text(a, kind[1]));
			a.findViewById(kind[0]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// The album's answer is a file Uri of the same picture, for both kinds.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			settle();
			assertEquals("已上传", text(a, kind[1]));
		}
		assertHeld((String) user("13880000001").get("idcard"));
		assertHeld((String) user("13880000001").get("driverlicense"));
	}

	@Test
	public void aPictureThatCannotBeHadIsToldAndLeavesNoCursorOpen() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		UserInfoActivity a = profile("13880000010");
		// The camera's answer to a screen made anew, which has no file of its own for it.
		for (Intent data : new Intent[] { null, new Intent() }) {
			// Reset on each pass so that each pass checks its own toast.
			ShadowToast.reset();
			// onActivityResult is called directly; both a null result and an empty intent must
			// give 提取图片失败.
			shadowOf(a).callOnActivityResult(UserInfoActivity.TAKE_PHOTO, Activity.RESULT_OK, data);
			assertEquals("提取图片失败", ShadowToast.getTextOfLatestToast());
		}
		// MediaScanner answers this content Uri with a row that has no path, so the app must
		// report 获取图片失败 and still close the cursor.
		shadowOf(a).callOnActivityResult(UserInfoActivity.ALBUM, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		assertTrue(MediaScanner.cursor.isClosed());
	}

	/** Opens the row's InputActivity as the profile does, types and confirms; returns the request. */
	private static IntentForResult edit(UserInfoActivity a, int row, String value) {
		a.findViewById(row).performClick();
		IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		InputActivity in = Robolectric.buildActivity(InputActivity.class, request.intent).setup().get();
		((EditText) in.findViewById(R.id.data_edit)).setText(value);
		in.findViewById(R.id.btn_right1).performClick();
		settle();
		assertTrue(in.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
		// The profile never gets the result by itself, so it is handed over here; the returned
		// request lets the caller check its type extra.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
		return request;
	}

	@Test
	public void nameAndNicknameAreEditedThroughInputActivity() {
		UserInfoActivity a = profile("13880000002");
		assertEquals("未设置", text(a, R.id.tv_name_state));
		// The profile tells InputActivity which field it edits with the type extra: 2 for the name
		// and 3 for the nickname, while the phone uses 4.
		assertEquals(2, edit(a, R.id.ll_name, "张三").intent.getIntExtra("type", 0));
		assertEquals("张三", text(a, R.id.tv_name_state));
		assertEquals(3, edit(a, R.id.ll_nicheng, "斑马侠").intent.getIntExtra("type", 0));
		assertEquals("斑马侠", text(a, R.id.tv_nicheng_state));
		assertEquals("张三", user("13880000002").get("realname"));
		assertEquals("斑马侠", user("13880000002").get("nickname"));
	}

	@Test
	public void thePhoneChangesOnlyWithTheCodeSentToTheFreeNewNumber() throws Exception {
		UserInfoActivity a = profile("13880000003");
		// Only the first three and the last four digits are shown.
		assertEquals("138****0003", text(a, R.id.tv_phonenumber));
		a.findViewById(R.id.ll_phone).performClick();
		IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4, request.intent.getIntExtra("type", 0));
		InputActivity in = Robolectric.buildActivity(InputActivity.class, request.intent).setup().get();
		EditText phone = (EditText) in.findViewById(R.id.data_edit);
		EditText code = (EditText) in.findViewById(R.id.edit_code);
		TextView getCode = (TextView) in.findViewById(R.id.edit_verificationcode);
		phone.setText("13880000004");
		getCode.performClick();
		settle();
		// Requesting a code disables the button while the countdown runs.
		assertFalse(getCode.isEnabled());
		code.setText("wrong");
		in.findViewById(R.id.btn_right1).performClick();
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The countdown's end gives the button back.
		Thread countdown = (Thread) field(in, "countThread");
		while (countdown.isAlive()) {
			countdown.interrupt();
			Thread.sleep(1);
		}
		settle();
		assertTrue(getCode.isEnabled());
		assertEquals("重新获取验证码", getCode.getText().toString());
		// A number another user holds is refused even with its code.
		backend.insert("users", Backend.row("bindphone", "13880000005"));
		// The number belongs to another user and its code is planted, so only the already-bound
		// check can refuse it.
		backend.codes.put("13880000005", "1234");
		phone.setText("13880000005");
		code.setText("1234");
		in.findViewById(R.id.btn_right1).performClick();
		settle();
		assertEquals("该手机号已被其他用户绑定", ShadowToast.getTextOfLatestToast());
		phone.setText("13880000004");
		// The right code is read from the codes the backend sent.
		code.setText(backend.codes.get("13880000004"));
		in.findViewById(R.id.btn_right1).performClick();
		settle();
		assertTrue(in.isFinishing());
		assertEquals("13880000004", SPF.getBindphone());
		// The new number now belongs to the same user id, and the profile shows it masked.
		assertEquals(SPF.getUserId(), user("13880000004").get("id"));
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("138****0004", text(a, R.id.tv_phonenumber));
	}

	@Test
	public void aNewNumberOf17xBindsAfterASecondCodeAndLeavingEndsTheCountdown() throws Exception {
		UserInfoActivity a = profile("13880000009");
		a.findViewById(R.id.ll_phone).performClick();
		// The controller is kept so the screen can later be paused, stopped and destroyed.
		ActivityController<InputActivity> c = Robolectric.buildActivity(InputActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup();
		InputActivity in = c.get();
		TextView getCode = (TextView) in.findViewById(R.id.edit_verificationcode);
		((EditText) in.findViewById(R.id.data_edit)).setText("17012345678");
		getCode.performClick();
		settle();
		Thread countdown = (Thread) field(in, "countThread");
		while (countdown.isAlive()) {
			countdown.interrupt();
			Thread.sleep(1);
		}
		settle();
		// Asked again once the countdown is over, the code comes with a new countdown.
		getCode.performClick();
		settle();
		assertFalse(getCode.isEnabled());
		((EditText) in.findViewById(R.id.edit_code)).setText(backend.codes.get("17012345678"));
		in.findViewById(R.id.btn_right1).performClick();
		settle();
		assertEquals("17012345678", SPF.getBindphone());
		// Read again, because the second request started a new countdown thread.
		countdown = (Thread) field(in, "countThread");
		c.pause().stop().destroy();
		// Destroying the screen must end the countdown; join waits at most 3 seconds.
		countdown.join(3000);
		assertFalse(countdown.isAlive());
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void verify(UserInfoActivity a, String name, String number) {
		a.findViewById(R.id.ll_renzheng1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_realname)).setText(name);
		((EditText) d.findViewById(R.id.et_identifity_num)).setText(number);
		d.findViewById(R.id.tv_ok).performClick();
		settle();
	}

	@Test
	public void theRealNameCheckTakesOnlyAnIdNumberWithTheRightCheckDigit() {
		UserInfoActivity a = profile("13880000006");
		assertEquals("未认证", text(a, R.id.tv_renzheng_state1));
		// A number ending in 1 is refused and the state stays 未认证; the same digits ending in X
		// pass, and the backend's value moves from "1" to "4".
		verify(a, "李四", "110105194912310021");
		assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("未认证", text(a, R.id.tv_renzheng_state1));
		assertEquals("1", user("13880000006").get("realnamecertification"));
		verify(a, "李四", "11010519491231002X");
		assertEquals("已认证", text(a, R.id.tv_renzheng_state1));
		assertEquals("4", user("13880000006").get("realnamecertification"));
		assertEquals("李四", user("13880000006").get("realname"));
	}

	@Test
	public void quittingAfterTheConfirmLogsOut() {
		UserInfoActivity a = profile("13880000007");
		a.findViewById(R.id.bt_quit).performClick();
		// Confirming the dialog logs out and closes the profile.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_complete).performClick();
		assertFalse(SPF.isLogin());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLoginAnswerToAnEditLogsOut() {
		UserInfoActivity a = profile("13880000008");
		// The edit is sent after NetConst.IMEI is changed, and its answer must log the user out
		// and close the input screen.
		NetConst.IMEI = "another-device";
		a.findViewById(R.id.ll_nicheng).performClick();
		InputActivity in = Robolectric.buildActivity(InputActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) in.findViewById(R.id.data_edit)).setText("斑马侠");
		in.findViewById(R.id.btn_right1).performClick();
		settle();
		assertFalse(SPF.isLogin());
		assertTrue(in.isFinishing());
	}
}
