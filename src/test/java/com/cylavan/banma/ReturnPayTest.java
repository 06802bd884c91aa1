/*
 * Drives the return and payment screens under Robolectric against the in-memory backend. Each test
 * books a vehicle through BookingTest.book, opens BeforePayActivity or PayActivity with the extras
 * they read, clicks through the screen, then checks the started intents, toasts and backend rows.
 * The helpers returning and paying build the screens; order reads a vehicle's latest order row.
 * Alipay and WeChat end cancelled ("msg:用户取消") unless a test first sets the next outcome with
 * PayTask.payNextAs or WXAPIFactory.payNextAs.
 */
package com.cylavan.banma;

import static com.cylavan.banma.BookingTest.book;
import static com.cylavan.banma.BookingTest.click;
import static com.cylavan.banma.BookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.cylavan.banma.codescan.CodeScanActivity;
import com.cylavan.banma.ui.BeforePayActivity;
import com.cylavan.banma.ui.PayActivity;
import com.cylavan.banma.ui.ReturnCarSuccessActivity;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Returning a ride (BeforePayActivity) and paying it (PayActivity). */
public class ReturnPayTest extends AppTest {

	/**
	 * Opens BeforePayActivity for vehicle vid through the full Robolectric lifecycle (setup runs
	 * create, start and resume), then settles before the caller reads the screen.
	 */
	private BeforePayActivity returning(String vid) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BeforePayActivity.class).putExtra("vehicleId", vid);
		BeforePayActivity a = Robolectric.buildActivity(BeforePayActivity.class, it).setup().get();
		settle();
		return a;
	}

	/**
	 * Backend.where keeps table order and Backend.insert appends, so the last match is the
	 * vehicle's newest order; with no order at all, get(-1) throws IndexOutOfBoundsException.
	 */
	private static Map<String, Object> order(String vid) {
		List<Map<String, Object>> orders = backend.where("orders", "vehicleid", vid);
		return orders.get(orders.size() - 1);
	}

	/**
	 * Compares class names only; an intent without a component fails here with a
	 * NullPointerException rather than an assertion message.
	 */
	private static void assertStarted(Class<?> screen, Intent it) {
		assertEquals(screen.getName(), it.getComponent().getClassName());
	}

	@Test
	public void awayFromParkingsTheCarIsReturnedByTheParkingsCode() {
		// never unlocked: nothing is owed
		book("13850000021", "10002", false);
		BeforePayActivity a = returning("10002");
		assertEquals("0.00元", text(a, R.id.tv_money));
		// OK asks for confirmation first; the positive button does not end the ride but starts the
		// code scan for a result, so the vehicle is still state "1" at this point.
		click(a, R.id.tv_ok);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertStarted(CodeScanActivity.class, scan.intent);
		assertEquals("1", backend.find("vehicles", "id", "10002").get("state"));

		// Answers the scan with result code 1 and parking 10004: the ride ends owing "0", the
		// vehicle goes to state "0" at that parking, and the order reaches state "2".
		shadowOf(a).receiveResult(scan.intent, 1, new Intent().putExtra("result", "10004"));
		settle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertStarted(ReturnCarSuccessActivity.class, next);
		assertEquals("0", next.getStringExtra("money"));
		Map<String, Object> v = backend.find("vehicles", "id", "10002");
		assertEquals("0", v.get("state"));
		assertEquals("10004", v.get("parkingid"));
		assertEquals("2", order("10002").get("orderstate"));
	}

	@Test
	public void atAParkingTheRideIsReturnedAndThenPaid() {
		// The device position is set before booking, so the return screen resolves the nearby
		// parking by name; an unlocked ride owes 12.00 and OK goes straight to PayActivity,
		// leaving the order at state "5".
		SPF.setLatitude("30.259");
		SPF.setLongitude("120.169");
		book("13850000022", "10003", true);
		BeforePayActivity a = returning("10003");
		assertEquals("湖滨银泰停车点", text(a, R.id.tv_stable_name));
		assertEquals("12.00元", text(a, R.id.tv_money));
		click(a, R.id.tv_ok);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertStarted(PayActivity.class, next);
		assertEquals(order("10003").get("ordernum"), next.getStringExtra("orderid"));
		assertEquals("10003", next.getStringExtra("vehicleId"));
		assertEquals("5", order("10003").get("orderstate"));
	}

	/** A ride of the vehicle, returned at a parking and owing 12.00, on the screen that pays it. */
	private PayActivity paying(String phone, String vid, String balance) throws Exception {
		// Books and unlocks, then overwrites the balance as a string and returns the vehicle at
		// parking 10001 directly through the backend rather than through BeforePayActivity, taking
		// ordernum from content.orderinfo.
		book(phone, vid, true);
		backend.find("users", "bindphone", phone).put("balance", balance);
		String ordernum = BookingTest.request("ReturnVehicle", "ParkingID", "10001").getJSONObject("content")
				.getJSONObject("orderinfo").getString("ordernum");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("orderid", ordernum)
				.putExtra("vehicleId", vid);
		PayActivity a = Robolectric.buildActivity(PayActivity.class, it).setup().get();
		settle();
		// Every caller starts from the same 12.00 owed, which the balance cases below rely on.
		assertEquals("12.00元", text(a, R.id.tv_money));
		return a;
	}

	@Test
	public void theBalancePaysTheRideAndTheLedgerShowsIt() throws Exception {
		PayActivity a = paying("13850000023", "10005", "50.00");
		// fl_yue picks the balance: 50.00 − 12.00 leaves "38.00", and the ledger gets one row of
		// "-12.00".
		click(a, R.id.fl_yue);
		click(a, R.id.tv_ok);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertStarted(ReturnCarSuccessActivity.class, next);
		assertEquals("12.00", next.getStringExtra("money"));
		assertEquals("10005", next.getStringExtra("vehicleId"));
		assertEquals("1", order("10005").get("paystate"));
		Map<String, Object> user = backend.find("users", "bindphone", "13850000023");
		assertEquals("38.00", user.get("balance"));
		Map<String, Object> row = backend.find("accountledger", "userid", user.get("id"));
		assertEquals("-12.00", row.get("changesamount"));
	}

	@Test
	public void aShortBalanceAndTheBankCardLeaveTheRideUnpaid() throws Exception {
		PayActivity a = paying("13850000024", "10006", "5.00");
		// A balance of 5.00 cannot cover 12.00, so the choice is refused and OK then reports that
		// no way is chosen.
		click(a, R.id.fl_yue);
		assertFalse(a.findViewById(R.id.fl_yue).isSelected());
		click(a, R.id.tv_ok);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_cardpay);
		click(a, R.id.tv_ok);
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		// Neither attempt changes the order, which stays at state "5".
		assertEquals("5", order("10006").get("orderstate"));
	}

	@Test
	public void withoutTheOrderLoadedNoWayPays() {
		// With the backend stopped the order never loads, so neither balance way can be picked,
		// Alipay is refused with the network error toast, and the screen stays open.
		backend.stop();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("orderid", "1");
		PayActivity a = Robolectric.buildActivity(PayActivity.class, it).setup().get();
		settle();
		click(a, R.id.fl_yue);
		click(a, R.id.fl_banmabi);
		assertFalse(a.findViewById(R.id.fl_yue).isSelected() || a.findViewById(R.id.fl_banmabi).isSelected());
		click(a, R.id.tv_aliplay);
		click(a, R.id.tv_ok);
		assertEquals("网络数据异常,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void alipayAndWechatEndUnpaidUnlessTheyPay() throws Exception {
		PayActivity a = paying("13850000025", "10007", "0");
		click(a, R.id.tv_aliplay);
		click(a, R.id.tv_ok);
		// A balance of "0" rules out the balance way, so this Alipay call with no outcome set ends
		// cancelled.
		assertEquals("msg:用户取消", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_weiplay);
		click(a, R.id.tv_ok);
		// The WeChat answer comes as an activity started on the application; building
		// WXPayEntryActivity from that intent delivers it, and the entry screen finishes at once.
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertTrue(wx.isFinishing());
		assertEquals("msg:用户取消", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("5", order("10007").get("orderstate"));

		// Outcome 0 makes the next WeChat payment succeed, which leads to the success screen.
		WXAPIFactory.payNextAs(0);
		click(a, R.id.tv_ok);
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup();
		assertStarted(ReturnCarSuccessActivity.class, shadowOf(a).getNextStartedActivity());
		// A second PayActivity built from the same intent, paid by Alipay with status "9000", also
		// reaches the success screen.
		PayActivity again = Robolectric.buildActivity(PayActivity.class, a.getIntent()).setup().get();
		settle();
		PayTask.payNextAs("9000");
		click(again, R.id.tv_aliplay);
		click(again, R.id.tv_ok);
		assertStarted(ReturnCarSuccessActivity.class, shadowOf(again).getNextStartedActivity());
	}
}
