package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cylavan.banma.chooseplace.ChoosePlaceActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.BookingCarActivity;
import com.cylavan.banma.ui.OrderInfoActivity;
import com.cylavan.banma.ui.PayActivity;
import com.cylavan.banma.ui.UserCarHistoryActivity;
import com.cylavan.banma.ui.VehicleTraceActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reservations, the rides list, a ride's detail and its trace replay (phones 1387000xxxx). */
public class TripTest extends AppTest {

	/** The seeded user with a finished ride (order 17001 of vehicle 10001) and its trace. */
	private static final String RIDER = "13870000001";

	/** Opens the booking screen and returns its form (the order fragment's view). */
	private static View form(Activity[] screen) {
		// The array hands the new activity back to the caller alongside the returned form.
		screen[0] = Robolectric.buildActivity(BookingCarActivity.class).setup().get();
		settle();
		return screen[0].findViewById(R.id.fl_beReplace);
	}

	/** Opens a picker dialog from the form, checks a button and presses ok or cancel. */
	private static void choose(View form, int row, int group, int button, int press) {
		form.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((RadioGroup) d.findViewById(group)).check(button);
		d.findViewById(press).performClick();
	}

	/** Taps a place row and answers ChoosePlaceActivity as it answers. */
	private static void place(Activity a, View form, int row, String lat, String lng, String name) {
		form.findViewById(row).performClick();
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ChoosePlaceActivity.class.getName(), it.getComponent().getClassName());
		shadowOf(a).receiveResult(it, Activity.RESULT_OK,
				new Intent().putExtra("Latitude", lat).putExtra("Longitude", lng).putExtra("Name", name));
	}

	/** Fills phone, a time next year, the start place (which the return place follows) and two days. */
	private static void fill(Activity a, View form, String phone) {
		((EditText) form.findViewById(R.id.et_phoneNumber)).setText(phone);
		form.findViewById(R.id.ll_chooseTime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		DatePicker date = (DatePicker) d.findViewById(R.id.datePickerStrat);
		// One year ahead on the 1st keeps the chosen time in the future whatever day the test
		// runs.
		date.updateDate(date.getYear() + 1, date.getMonth(), 1);
		d.findViewById(R.id.truebt).performClick();
		place(a, form, R.id.ll_start_place, "30.2805", "120.1685", "西湖文化广场");
		choose(form, R.id.ll_choose_days, R.id.rg_choosedays, R.id.rb_tow, R.id.bt_choose_ok);
		((CheckBox) form.findViewById(R.id.cb_accept)).setChecked(true);
	}

	@Test
	public void aReservationIsStoredAndListedInTheHistory() {
		LoginTest.logIn("13870000002");
		Activity[] a = new Activity[1];
		View form = form(a);
		fill(a[0], form, "13870000002");
		place(a[0], form, R.id.ll_end_place, "30.296", "120.219", "杭州东站");
		choose(form, R.id.ll_choose_ways, R.id.rg_chooseways, R.id.rb_othersdo_return, R.id.bt_choose_ok);
		form.findViewById(R.id.bt_submit).performClick();
		settle();
		assertTrue(a[0].isFinishing());
		Map<String, Object> r = backend.table("reservations").get(0);
		// All fields are joined into one string, so a mismatch shows every value at once.
		assertEquals("西湖文化广场 30.2805 120.1685 杭州东站 30.296 120.219 2 送车", r.get("address") + " " + r.get("latitude") + " "
				+ r.get("longitude") + " " + r.get("returnaddress") + " " + r.get("returnlatitude") + " "
				+ r.get("returnlongitude") + " " + r.get("usedays") + " " + r.get("deliverycost"));

		// Clearing the state leaves the reservation in no state, which lists as waiting and must
		// not open the lease dialog.
		r.put("state", "");
		// The booking screen is opened anew and a[0] now points at it; the old form is not used
		// again.
		form(a);
		a[0].findViewById(R.id.bt_history).performClick();
		settle();
		ListView list = (ListView) a[0].findViewById(R.id.lv_historyorder);
		// The adapter builds the row directly, without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(r.get("usetime"), text(row, R.id.tv_usetime));
		assertEquals("杭州东站", text(row, R.id.tv_returnplace));
		assertEquals("2天", text(row, R.id.tv_rentdays));
		assertEquals("等待处理", text(row, R.id.tv_orderstate));
		// the lease dialog is for a reservation in state 1 alone, not one with no state
		Dialog shown = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.tv_orderstate).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aReservationWithOnlyAStartPlaceReturnsThere() {
		LoginTest.logIn("13870000005");
		Activity[] a = new Activity[1];
		View form = form(a);
		fill(a[0], form, "13870000005");
		// the way the dialog preselects, taken as it is
		choose(form, R.id.ll_choose_ways, R.id.rg_chooseways, R.id.rb_domyself_get, R.id.bt_choose_ok);
		form.findViewById(R.id.bt_submit).performClick();
		settle();
		Map<String, Object> r = backend.table("reservations").get(0);
		assertEquals("西湖文化广场 30.2805 120.1685 自取", r.get("returnaddress") + " " + r.get("returnlatitude") + " "
				+ r.get("returnlongitude") + " " + r.get("deliverycost"));
	}

	@Test
	public void aMissingFieldOrAPastTimeStopsWithTheScreensToast() {
		LoginTest.logIn("13870000003");
		Activity[] a = new Activity[1];
		View form = form(a);
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.ll_chooseTime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TimePicker) d.findViewById(R.id.timePicker1)).setHour(0);
		((TimePicker) d.findViewById(R.id.timePicker1)).setMinute(0);
		d.findViewById(R.id.truebt).performClick();
		assertEquals("请重新选择日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_time));
		// The refused dialog is closed by hand before fill opens it again.
		d.dismiss();

		// the delivery way chosen, then cancelled: the days stay, the way is gone
		fill(a[0], form, "13870000003");
		choose(form, R.id.ll_choose_ways, R.id.rg_chooseways, R.id.rb_othersdo_get, R.id.bt_choose_ok);
		assertEquals("取车", text(form, R.id.tv_getcarways));
		// Pressing cancel with a way checked clears the way but leaves the days as they were.
		choose(form, R.id.ll_choose_ways, R.id.rg_chooseways, R.id.rb_othersdo_get, R.id.bt_choose_cansel);
		assertEquals("2天", text(form, R.id.tv_usecarday));
		form.findViewById(R.id.bt_submit).performClick();
		settle();
		assertEquals("请选择送取方式", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.table("reservations").isEmpty());
		assertFalse(a[0].isFinishing());

		// the server refuses: its message is shown and the form stays
		choose(form, R.id.ll_choose_ways, R.id.rg_chooseways, R.id.rb_othersdo_get, R.id.bt_choose_ok);
		// The changed device id makes the server refuse the submit.
		backend.find("users", "bindphone", "13870000003").put("equipmentid", "another-device");
		form.findViewById(R.id.bt_submit).performClick();
		settle();
		assertEquals("您的账号已在其他终端登陆，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(a[0].isFinishing());
	}

	/** Calls the backend as the app does and returns the successful answer. */
	private static JSONObject call(String method, String... kv) throws Exception {
		// Keys and values alternate in kv; an odd count throws.
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
		final JSONObject[] answer = new JSONObject[1];
		new AsyncHttpClient(method, json -> answer[0] = json).execute(params);
		// until blocks until the callback has stored the answer. The assertion message names the
		// method that failed.
		until(() -> answer[0] != null);
		assertEquals(method, "success", answer[0].getString("state"));
		return answer[0];
	}

	/** Books, unlocks and returns a car: a ride left unpaid. Returns its order number. */
	private static String unpaidRide() throws Exception {
		// Order, unlock, then return at parking 10001 leaves a ride returned but unpaid.
		call("UserOrderVehicle", "VehicleID", "10004");
		call("StartVehicle");
		return call("ReturnVehicle", "ParkingID", "10001").getJSONObject("content").getJSONObject("orderinfo")
				.getString("ordernum");
	}

	/** Opens the rides list and the detail of the ride in that row. */
	private static OrderInfoActivity detail(int row) {
		UserCarHistoryActivity list = Robolectric.buildActivity(UserCarHistoryActivity.class).setup().get();
		settle();
		((ListView) list.findViewById(R.id.lv_car_order_history)).performItemClick(null, row, row);
		return Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theRidesListOpensARidesDetailWithItsPayState() throws Exception {
		LoginTest.logIn(RIDER);
		unpaidRide();
		// newest first: the seeded ride comes second
		OrderInfoActivity info = detail(1);
		assertEquals("2024051810000017001", text(info.getWindow().getDecorView(), R.id.info_ordernum));
		assertEquals("已支付", text(info.getWindow().getDecorView(), R.id.info_pay_state));
		// A paid ride offers no pay button.
		assertEquals(View.GONE, info.findViewById(R.id.tv_pay).getVisibility());
		info.findViewById(R.id.vehicle_trace).performClick();
		Intent trace = shadowOf(info).getNextStartedActivity();
		assertEquals(VehicleTraceActivity.class.getName(), trace.getComponent().getClassName());
		// Both extras are compared in one string: order 17001 and vehicle 10001.
		assertEquals("17001 10001", trace.getStringExtra("orderId") + " " + trace.getStringExtra("vehicleId"));
	}

	@Test
	public void anUnpaidRideGoesToPay() throws Exception {
		LoginTest.logIn(RIDER);
		String orderNum = unpaidRide();
		OrderInfoActivity info = detail(0);
		assertEquals("未支付", text(info.getWindow().getDecorView(), R.id.info_pay_state));
		info.findViewById(R.id.tv_pay).performClick();
		Intent pay = shadowOf(info).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orderNum, pay.getStringExtra("orderid"));
	}

	@Test
	public void anUnreadableRidesPageShowsTheRetryPanel() {
		LoginTest.logIn(RIDER);
		// a success whose content holds no ordersinfo
		backend.onUser("GetOrderListByUser", c -> null);
		UserCarHistoryActivity list = Robolectric.buildActivity(UserCarHistoryActivity.class).setup().get();
		settle();
		assertEquals("解析数据异常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.findViewById(R.id.process_page).getVisibility());
	}

	@Test
	public void aUserWithoutRidesSeesTheBackendsMessage() {
		LoginTest.logIn("13870000004");
		UserCarHistoryActivity list = Robolectric.buildActivity(UserCarHistoryActivity.class).setup().get();
		settle();
		assertEquals("您还没有行程记录", text(list.getWindow().getDecorView(), R.id.err_message_tips));
	}

	/** Lets the replay run a while and returns where the car stays. */
	private static double staysAt(Marker car) throws Exception {
		// The replay moves the car on its own thread, so real time has to pass. The same latitude
		// 700 ms later, compared with no tolerance, means the car has stopped.
		Thread.sleep(400);
		settle();
		double lat = car.getPosition().latitude;
		Thread.sleep(700);
		settle();
		assertEquals(lat, car.getPosition().latitude, 0);
		return lat;
	}

	@Test
	public void tappingTheCarStartsStopsAndRestartsTheReplay() throws Exception {
		LoginTest.logIn(RIDER);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), VehicleTraceActivity.class)
				.putExtra("vehicleId", "10001").putExtra("orderId", "17001");
		VehicleTraceActivity screen = Robolectric.buildActivity(VehicleTraceActivity.class, it).setup().get();
		settle();
		View icon = ((MapView) screen.findViewById(R.id.bmapView)).getChildAt(0);
		Marker car = (Marker) icon.getTag();
		double start = car.getPosition().latitude;
		// 30.276 is where the trace puts the car before any replay.
		assertEquals(30.276, start, 1e-9);
		icon.performClick();
		// Moving past the start shows the replay is running.
		until(() -> car.getPosition().latitude > start);
		icon.performClick();
		// After a stop the car keeps the point it had reached.
		assertTrue(staysAt(car) > start);
		icon.performClick();
		// played to its last point, the replay ends back at the start
		until(() -> car.getPosition().latitude == start);
		staysAt(car);
		icon.performClick();
		until(() -> car.getPosition().latitude > start);
		icon.performClick();

		// stopped and started again at once: one replay runs on
		icon.performClick();
		Thread.sleep(400);
		// This counts live threads with any frame in VehicleTraceActivity or its nested classes.
		// More than one means the restart left the old replay running.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(VehicleTraceActivity.class.getName()))).count());
		// The last tap stops the replay, so no thread outlives the test.
		icon.performClick();
	}
}
