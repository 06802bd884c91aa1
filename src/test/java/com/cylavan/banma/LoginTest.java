/*
 * Exercises the login screen against the test backend: requesting a code, typing the code the
 * backend recorded for the phone, and checking what SPF stores, the result the screen returns and
 * its toasts, dialog and countdown. logIn() is static so other test classes can log a user in
 * through the real screen before opening their own; it builds a throwaway LoginTest only to reuse
 * the instance helpers. Each test here uses a phone number of its own.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.utils.SPF;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTest {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Tapping the code button after filling the phone makes the backend keep a code for that phone
	 * in backend.codes, which logIn reads back.
	 */
	private void requestCode(LoginActivity a, String phone) {
		((EditText) a.findViewById(R.id.et_userphone)).setText(phone);
		a.findViewById(R.id.bt_getcode).performClick();
		settle();
	}

	/** Logs in through the screen and returns it. */
	static LoginActivity logIn(String phone) {
		LoginTest t = new LoginTest();
		LoginActivity a = t.open();
		t.requestCode(a, phone);
		((EditText) a.findViewById(R.id.et_code)).setText(backend.codes.get(phone));
		a.findViewById(R.id.bt_submit).performClick();
		settle();
		return a;
	}

	@Test
	public void logsInWithTheCodeTheBackendSent() {
		LoginActivity a = logIn("13700000001");
		assertTrue(SPF.isLogin());
		assertEquals("13700000001", SPF.getBindphone());
		assertEquals(backend.find("users", "bindphone", "13700000001").get("id"), SPF.getUserId());
		// 834 is the result code the screen sets on success; DetailsTest hands this same code back
		// to its waiting screen.
		assertEquals(834, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aWrongCodeShowsTheBackendsMessageAndStoresNothing() {
		LoginActivity a = open();
		requestCode(a, "13700000002");
		((EditText) a.findViewById(R.id.et_code)).setText("wrong");
		a.findViewById(R.id.bt_submit).performClick();
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(SPF.isLogin());
		assertFalse(a.isFinishing());
	}

	@Test
	public void anEmptyPhoneOrCodeShowsTheScreensOwnToast() {
		LoginActivity a = open();
		// No phone typed yet; both toasts appear straight from the clicks, before any request and
		// with no settle().
		a.findViewById(R.id.bt_getcode).performClick();
		assertEquals("请输入您的手机号码！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_userphone)).setText("13700000003");
		a.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCodeCountdownEndsWithTheScreenAndAFailedRequestGivesTheButtonBack() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		requestCode(c.get(), "13700000006");
		// countThread is the screen's private thread that counts down after a code request;
		// destroying the screen must end it within three seconds.
		Thread countdown = ReflectionHelpers.getField(c.get(), "countThread");
		c.pause().stop().destroy();
		countdown.join(3000);
		assertFalse(countdown.isAlive());
		LoginActivity a = open();
		// With the backend stopped the code request fails; the button must be enabled again so the
		// user can ask once more.
		backend.stop();
		requestCode(a, "13700000007");
		assertEquals("网络异常，请稍后再试!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.bt_getcode).isEnabled());
	}

	@Test
	public void theProgressDialogSaysWhatIsUnderWay() {
		LoginActivity a = open();
		requestCode(a, "13700000004");
		((EditText) a.findViewById(R.id.et_code)).setText(backend.codes.get("13700000004"));
		a.findViewById(R.id.bt_submit).performClick();
		// Read before settle(), while the login request is under way and its progress dialog is
		// still up; settle() follows so the request ends within this test.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_message);
		assertEquals("正在登陆,请稍后...", message.getText().toString());
		settle();
	}

	@Test
	public void aRequestFromAnotherDeviceGetsLogin() throws Exception {
		logIn("13700000005");
		// NetConst.IMEI is a static used by the client; changing it after login makes the same
		// user's next request answer with state "login", as from another device.
		NetConst.IMEI = "another-device";
		// The callback stores into an array because a lambda cannot assign a local; until() waits
		// for it to be set.
		final JSONObject[] answer = new JSONObject[1];
		Map<String, String> params = new HashMap<String, String>();
		new AsyncHttpClient("GetUserInfo", json -> answer[0] = json).execute(params);
		until(() -> answer[0] != null);
		assertEquals("login", answer[0].getString("state"));
	}
}
