/*
 * Tests the main screen's sliding menus: the left menu's user details and rows, logout, a card
 * recharge reaching the balance, the logged-out rows and the right menu, and opening and closing
 * menus by touch drags. ROWS and SCREENS are parallel arrays, so the row at an index must open the
 * screen at the same index when logged in. click() taps a view and returns the intent that tap
 * started, so each check sees only its own click.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cylavan.banma.ui.BindCardFirstActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MainActivity;
import com.cylavan.banma.ui.MessageActivity;
import com.cylavan.banma.ui.MoreActivity;
import com.cylavan.banma.ui.MyFinancialActivity;
import com.cylavan.banma.ui.NotificationCentreActivity;
import com.cylavan.banma.ui.RechargeActivity;
import com.cylavan.banma.ui.RoutInvoiceActivity;
import com.cylavan.banma.ui.UserCarHistoryActivity;
import com.cylavan.banma.slideview.SlidingMenu;
import com.cylavan.banma.ui.UserInfoActivity;
import com.cylavan.banma.utils.SPF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

public class MenuTest extends AppTest {

	/**
	 * ll_login and rl_touxiang both open the user info screen, hence the repeated class in
	 * SCREENS; keep both arrays the same length and order.
	 */
	private static final int[] ROWS = { R.id.ll_login, R.id.rl_touxiang, R.id.iv_chongzhi, R.id.ll_bindcard,
			R.id.ll_financial_information, R.id.ll_car_history, R.id.ll_invoice, R.id.iv_message };
	private static final Class<?>[] SCREENS = { UserInfoActivity.class, UserInfoActivity.class, RechargeActivity.class,
			BindCardFirstActivity.class, MyFinancialActivity.class, UserCarHistoryActivity.class,
			RoutInvoiceActivity.class, MessageActivity.class };

	private static Intent click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void theLeftMenuShowsTheUserAndItsRowsOpenTheirScreens() {
		// The user row exists before the login, so logIn works on this prepared user: the menu
		// shows its nickname, the certified label for realnamecertification "4" and "25.5元" for
		// its balance.
		backend.insert("users", Backend.row("bindphone", "13840000101", "nickname", "小明", "balance", "25.5",
				"realnamecertification", "4"));
		LoginTest.logIn("13840000101");
		MainActivity a = home(null).get();
		a.findViewById(R.id.ib_menu_left).performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		assertEquals("小明", text(a, R.id.tv_login_state));
		assertEquals("已认证", text(a, R.id.tv_renzheng_state));
		assertEquals("25.5元", text(a, R.id.tv_yuan));
		// The badge is the count of backend messages with moduletype "1" and must be visible.
		assertEquals(String.valueOf(backend.where("messages", "moduletype", "1").size()), text(a, R.id.tv_messagecount));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_messagecount).getVisibility());

		for (int i = 0; i < ROWS.length; i++) {
			assertEquals(SCREENS[i].getName(), click(a, ROWS[i]).getComponent().getClassName());
		}
		// Each click starts a fresh intent, so the recharge and message rows are clicked again to
		// read their extras: the balance as "yueMoney", module "1".
		assertEquals("25.5", click(a, R.id.iv_chongzhi).getStringExtra("yueMoney"));
		assertEquals("1", click(a, R.id.iv_message).getStringExtra("ModuleType"));
		assertEquals(MoreActivity.class.getName(), click(a, R.id.ll_about_us).getComponent().getClassName());
		assertEquals(Intent.ACTION_CHOOSER, click(a, R.id.ll_share).getAction());
		assertEquals(NotificationCentreActivity.class.getName(), click(a, R.id.ib_menu_right).getComponent().getClassName());

		a.findViewById(R.id.ll_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(SPF.isLogin());
		assertEquals("登录", text(a, R.id.tv_login_state));
	}

	@Test
	public void afterACardRechargeTheMenuShowsTheNewBalanceAndTheNumberOfAUserWithNoName() {
		LoginTest.logIn("13840000102");
		ActivityController<MainActivity> home = home(null);
		MainActivity a = home.get();
		// This user has no nickname, so the menu shows the bound phone in its place.
		assertEquals("13840000102", text(a, R.id.tv_login_state));
		// The intent the recharge row started builds the recharge screen itself, so it gets the
		// same extras.
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, click(a, R.id.iv_chongzhi)).setup().get();
		r.findViewById(R.id.card_pay_line).performClick();
		((EditText) r.findViewById(R.id.et_cardno)).setText("8800100001");
		r.findViewById(R.id.pay_nextstep).performClick();
		settle();
		// The new balance is checked only after the main screen is paused and resumed and then
		// settled.
		home.pause().resume();
		settle();
		assertEquals("100.00元", text(a, R.id.tv_yuan));
	}

	@Test
	public void loggedOutTheMenusRowsOpenTheLoginAndTheRightMenuGoesBack() {
		MainActivity a = home(null).get();
		assertEquals("登录", text(a, R.id.tv_login_state));
		for (int row : ROWS) {
			assertEquals(LoginActivity.class.getName(), click(a, row).getComponent().getClassName());
		}
		assertEquals(MoreActivity.class.getName(), click(a, R.id.ll_about_us).getComponent().getClassName());

		a.showSecondaryMenu();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_join).getVisibility());
		a.findViewById(R.id.ib_back).performClick();
		assertFalse(a.getSlidingMenu().isMenuShowing());
	}

	/** Drags across the main screen, at mid height, from one x to another. */
	private static void drag(SlidingMenu menu, int from, int to) {
		// All events share one timestamp; the move goes in ten equal steps, so from 300 to 50 the
		// x values are 275, 250, …, 50. Multiplying before dividing keeps the last step exactly on
		// the target.
		long t = SystemClock.uptimeMillis();
		int y = menu.getHeight() / 2;
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
	}

	private static boolean shown(MainActivity a, int frame) {
		Fragment menu = a.getSupportFragmentManager().findFragmentById(frame);
		// A menu counts as shown when its fragment's view is on screen; the fragment must already
		// be in the manager.
		return menu.getView().isShown();
	}

	@Test
	public void aDragFromAnEdgeOpensTheMenuOnThatSideAndADragBackClosesIt() {
		MainActivity a = home(null).get();
		SlidingMenu menu = a.getSlidingMenu();
		int w = menu.getWidth();
		// Drags starting in the middle, away from either edge, open no menu, in either direction.
		drag(menu, w / 2, w / 6);
		drag(menu, w / 2, w - 10);
		assertFalse(menu.isMenuShowing());

		// Starting 5 pixels from the right edge and moving left opens only the right menu; the
		// next drag runs the other way and closes it.
		drag(menu, w - 5, w / 3);
		assertTrue(shown(a, R.id.id_right_menu_frame));
		assertFalse(shown(a, R.id.id_left_menu_frame));
		drag(menu, w / 4, w - 10);
		assertFalse(menu.isMenuShowing());

		// Starting 5 pixels from the left edge and moving right opens only the left menu.
		drag(menu, 5, w * 2 / 3);
		assertTrue(shown(a, R.id.id_left_menu_frame));
		assertFalse(shown(a, R.id.id_right_menu_frame));
		drag(menu, w - 10, w / 4);
		assertFalse(menu.isMenuShowing());
	}
}
