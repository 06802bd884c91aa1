package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.cylavan.banma.codescan.CodeScanActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.BeforePayActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MainActivity;
import com.cylavan.banma.ui.MyBookingCarActivity;
import com.cylavan.banma.ui.ReturnCarSuccessActivity;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.view.CircleProgress;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scanning a car's code and booking it; the control screen of the running ride. */
public class BookingTest extends AppTest {

	/** Sends one request as the logged-in app and returns the answer. */
	static JSONObject request(String method, String... kv) {
		final JSONObject[] answer = new JSONObject[1];
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
		new AsyncHttpClient(method, json -> answer[0] = json).execute(params);
		until(() -> answer[0] != null);
		return answer[0];
	}

	/** Logs in and books the vehicle; unlocked, the ride is billed from now. */
	static void book(String phone, String vid, boolean unlock) {
		LoginTest.logIn(phone);
		request("UserOrderVehicle", "VehicleID", vid, "RentTime", "1");
		if (unlock) request("StartVehicle");
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** A 640×480 NV21 preview frame (the camera's default size), blank or showing the text's QR code. */
	static byte[] frame(String text) throws Exception {
		byte[] f = new byte[640 * 480 * 3 / 2];
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
		for (int i = 0; i < f.length; i++) {
			f[i] = (byte) (i >= 640 * 480 ? 128 : code != null && code.get(i % 640, i / 640) ? 0 : 255);
		}
		return f;
	}

	private MyBookingCarActivity control() {
		MyBookingCarActivity a = Robolectric.buildActivity(MyBookingCarActivity.class).setup().get();
		settle();
		return a;
	}

	@Test
	public void scanningACarsCodeShowsTheCarAndBooksIt() throws Exception {
		LoginTest.logIn("13850000001");
		MainActivity main = home(null).get();
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		main.findViewById(R.id.rb_scaner).performClick();
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class, scan.intent).setup().get();
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("10001"));
		assertTrue(scanner.isFinishing());
		shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		settle();

		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("斑马e1", ((TextView) info.findViewById(R.id.tv_stable_number)).getText().toString());
		assertEquals("西湖文化广场停车点", ((TextView) info.findViewById(R.id.tv_stable_name)).getText().toString());
		assertEquals("每小时10元，每天80元封顶(24小时)", ((TextView) info.findViewById(R.id.tv_hoursPrice)).getText().toString());
		info.findViewById(R.id.tv_ok).performClick();
		settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyBookingCarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", backend.find("vehicles", "id", "10001").get("state"));
		assertEquals("10001", backend.where("orders", "userid", SPF.getUserId()).get(0).get("vehicleid"));

		// A booked car is no longer offered.
		home.onActivityResult(1638, 1, new Intent().putExtra("result", "10001"));
		settle();
		assertEquals("该车辆已被预约", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theControlScreenCommandsTheBookedCar() {
		book("13850000011", "10004", false);
		MyBookingCarActivity a = control();
		assertEquals("斑马e4", text(a, R.id.tv_carNum));
		assertEquals("88%", text(a, R.id.tv_currentPower));
		Map<String, Object> v = backend.find("vehicles", "id", "10004");
		click(a, R.id.booking_findindcar);
		assertEquals("1", v.get("findrequests"));
		click(a, R.id.booking_unlocking);
		assertEquals("0", v.get("lockstate"));
		assertEquals("已开锁", text(a, R.id.tv_currentstate));
		click(a, R.id.booking_locking);
		assertEquals("1", v.get("lockstate"));
		click(a, R.id.kaisuo);
		assertEquals("1", v.get("seatstate"));

		// 还车 asks first, then hands the car to the return screen.
		click(a, R.id.booking_return_car);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BeforePayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10004", next.getStringExtra("vehicleId"));
	}

	@Test
	public void withoutARunningOrderTheControlScreenSaysSoAndCloses() {
		LoginTest.logIn("13850000012");
		MyBookingCarActivity a = control();
		assertEquals("您当前没有进行中的订单", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCarWithoutTopSpeedShowsAndNoOrderLoadedOnlySaysSo() {
		book("13850000016", "10004", false);
		backend.find("vehicles", "id", "10004").put("expecthighestspeed", "");
		assertEquals("斑马e4", text(control(), R.id.tv_carNum));

		backend.stop();
		MyBookingCarActivity a = control();
		assertEquals("网络数据异常", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.vehicl_nav, R.id.booking_return_car }) {
			ShadowToast.reset();
			click(a, id);
			assertEquals("没有检测到您当前预约车辆信息", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void theOrderIsStillPolledAfterTheUserComesBack() throws Exception {
		book("13850000017", "10005", false);
		ActivityController<MyBookingCarActivity> c = Robolectric.buildActivity(MyBookingCarActivity.class).setup();
		settle();
		c.pause().stop().restart().start().resume();
		Thread poller = ReflectionHelpers.getField(c.get(), "sheduleThread");
		poller.join(500);
		assertTrue(poller.isAlive());
	}

	/** The power gauge, sized by a wrap_content spec, filled up to the power set before or after. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePowerGaugeFillsUpToItsPower() {
		CircleProgress gauge = new CircleProgress(RuntimeEnvironment.getApplication());
		gauge.setPower("50");
		int wrap = MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST);
		gauge.measure(wrap, wrap);
		gauge.forceLayout();
		gauge.measure(wrap, wrap);
		assertEquals(100, gauge.getMeasuredWidth());
		gauge.layout(0, 0, 100, 100);
		drawn(gauge);
		Bitmap half = drawn(gauge);
		assertTrue(blue(half.getPixel(50, 0)));
		assertTrue(blue(half.getPixel(50, 90)));
		assertEquals(Color.WHITE, half.getPixel(50, 8));
		gauge.setPower("100");
		assertTrue(blue(drawn(gauge).getPixel(50, 90)));
	}

	private static Bitmap drawn(CircleProgress gauge) {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		gauge.draw(new Canvas(b));
		return b;
	}

	private static boolean blue(int pixel) {
		return Color.red(pixel) < 0x80 && Color.blue(pixel) > 0xc0;
	}

	@Test
	public void navigationHandsBaiduMapTheRouteFromTheUserToTheCar() {
		book("13850000013", "10005", false);
		SPF.setLatitude("30.2745");
		SPF.setLongitude("120.166");
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
		MyBookingCarActivity a = control();
		click(a, R.id.vehicl_nav);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidumap).performClick();
		String uri = shadowOf(a).getNextStartedActivity().getDataString();
		assertTrue(uri, uri.contains("origin=latlng:30.2745,120.166|"));
		assertTrue(uri, uri.contains("&destination=latlng:30.2762,120.1702&mode=driving&region="));
	}

	@Test
	public void aLoginAnswerLogsInAgainAndThenOpensTheSeat() {
		book("13850000014", "10006", false);
		MyBookingCarActivity a = control();
		backend.find("users", "bindphone", "13850000014").put("equipmentid", "another-device");
		click(a, R.id.kaisuo);
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		Map<String, Object> v = backend.find("vehicles", "id", "10006");
		assertEquals("0", v.get("seatstate"));
		LoginTest.logIn("13850000014");
		shadowOf(a).receiveResult(login.intent, 834, null);
		settle();
		assertEquals("1", v.get("seatstate"));
	}

	@Test
	public void aReturnByTheParkingsCodeHereLeadsToTheRating() {
		book("13850000015", "10007", true);
		MyBookingCarActivity a = control();
		// the parking's code, as the scanner this screen offers answers it
		shadowOf(a).callOnActivityResult(1638, 1, new Intent().putExtra("result", "10003"));
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReturnCarSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12.00", next.getStringExtra("money"));
		assertEquals("10007", next.getStringExtra("vehicleId"));
	}

	@Test
	public void theReturnTabOfAUserWithABookedCarReturnsIt() {
		book("13850000016", "10008", true);
		MainActivity main = home(null).get();
		assertEquals("我要还车", ((TextView) main.findViewById(R.id.rb_scaner)).getText().toString());
		click(main, R.id.rb_scaner);
		assertEquals("还车成功，谢谢使用", ShadowToast.getTextOfLatestToast());
		assertEquals("0", backend.find("vehicles", "id", "10008").get("state"));
		assertEquals("扫一扫", ((TextView) main.findViewById(R.id.rb_scaner)).getText().toString());
	}
}
