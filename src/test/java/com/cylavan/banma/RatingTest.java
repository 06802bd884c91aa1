/*
 * Tests the screens that follow a ride: the return-success screen with its fault dialog, its share
 * action and two star ratings, then the car comment screen and the fault report form, checking
 * what the backend stores. open() builds an activity from string extras given as key and value
 * pairs. tapStar() rates by sending real touch events to the place where a star is drawn. click
 * comes from BookingTest.
 */
package com.cylavan.banma;

import static com.cylavan.banma.BookingTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.cylavan.banma.ui.CarCommentActivity;
import com.cylavan.banma.ui.FaultReportInputActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.ReturnCarSuccessActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating a ride, commenting on a car and reporting its faults. */
public class RatingTest extends AppTest {

	private <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras alternate key and value; an odd count would read past the end at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) it.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	/** Taps the screen (320 dp wide) in the middle of the bar's star (1 to 5), where the bar draws it. */
	private static void tapStar(Activity a, int bar, int star) {
		RatingBar r = (RatingBar) a.findViewById(bar);
		int[] at = new int[2];
		r.getLocationInWindow(at);
		// The progress drawable's intrinsic width is taken as one star: for star 4 with 16 px
		// stars and no padding, x lies 56 px past the bar's left edge in the window.
		float x = at[0] + r.getPaddingLeft() + (star - 0.5f) * r.getProgressDrawable().getIntrinsicWidth();
		float y = at[1] + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and place make one tap on that star.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
	}

	@Test
	public void theRatingIsStoredAndRewardedTheReportAndTheShareGoOut() {
		LoginTest.logIn("13850000031");
		ReturnCarSuccessActivity a = open(ReturnCarSuccessActivity.class, "money", "12.00", "vehicleId", "10001");
		click(a, R.id.tv_reported);
		Dialog trouble = ShadowDialog.getLatestDialog();
		((RadioGroup) trouble.findViewById(R.id.rg_problem)).check(R.id.rb_light_problem);
		trouble.findViewById(R.id.bt_submit).performClick();
		settle();
		// The light option picked in the dialog is stored as 灯光不亮.
		assertEquals("灯光不亮", backend.find("faultreports", "vehicleid", "10001").get("faulttype"));

		click(a, R.id.tv_shared);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The share goes out through a chooser wrapping a send intent whose text starts with the
		// app's slogan.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("易行-您出行的最佳选择"));

		// The short idle lets layout finish, so the bars have a position and size before they are
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tapStar(a, R.id.rating_fasion, 4);
		tapStar(a, R.id.rating_useagain, 5);
		click(a, R.id.bt_ok);
		Map<String, Object> comment = backend.find("vehiclecomments", "vehicleid", "10001");
		// Stars are stored as decimals, 4 as "4.0", and the 12.00 passed in as money is credited
		// to raisebalance and to the ledger.
		assertEquals("4.0", comment.get("model"));
		assertEquals("5.0", comment.get("useagain"));
		Map<String, Object> user = backend.find("users", "bindphone", "13850000031");
		assertEquals("12.00", user.get("raisebalance"));
		assertEquals("12.00", backend.find("coinledger", "userid", user.get("id")).get("changescoin"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aRatingTheServerRefusesIsNotShownAsSent() {
		LoginTest.logIn("13850000034");
		ReturnCarSuccessActivity a = open(ReturnCarSuccessActivity.class, "money", "12.00", "vehicleId", "10001");
		// The stored device is changed, so the server answers with a login message: the app shows
		// it, starts LoginActivity and keeps the screen open.
		backend.find("users", "bindphone", "13850000034").put("equipmentid", "another-device");
		click(a, R.id.bt_ok);
		assertEquals("您的账号已在其他终端登陆，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aCommentIsStoredOnTheCar() {
		LoginTest.logIn("13850000032");
		CarCommentActivity a = open(CarCommentActivity.class, "vid", "10002");
		// only blanks: the server refuses it, once
		((EditText) a.findViewById(R.id.et_comment)).setText("  ");
		// Reset so that the count below covers only the refusal and the success toast.
		ShadowToast.reset();
		click(a, R.id.btn_right1);
		assertEquals("参数content不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_comment)).setText("车很新，开起来很顺");
		click(a, R.id.btn_right1);
		assertEquals("车很新，开起来很顺", backend.find("vehiclecomments", "vehicleid", "10002").get("commentscontent"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aFaultReportNeedsTenCharactersAndIsStoredOnTheCar() {
		LoginTest.logIn("13850000033");
		FaultReportInputActivity a = open(FaultReportInputActivity.class, "vid", "10003");
		((RadioGroup) a.findViewById(R.id.fault_type)).check(R.id.flat_tired);
		((EditText) a.findViewById(R.id.report_text)).setText("后轮没气");
		click(a, R.id.summit_fault_report);
		// Four characters are below the limit of 10, so the report is refused in the app and
		// nothing is stored.
		assertEquals("请认真填写故障描信息，不能少于10个字", ShadowToast.getTextOfLatestToast());
		assertNull(backend.find("faultreports", "vehicleid", "10003"));
		((EditText) a.findViewById(R.id.report_text)).setText("后轮没气了，骑起来很费力");
		click(a, R.id.summit_fault_report);
		Map<String, Object> report = backend.find("faultreports", "vehicleid", "10003");
		// The flat-tyre option is stored as 轮胎没气, next to the text as typed.
		assertEquals("轮胎没气", report.get("faulttype"));
		assertEquals("后轮没气了，骑起来很费力", report.get("remark"));
		assertTrue(a.isFinishing());
	}
}
