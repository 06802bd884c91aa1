/*
 * Drives the car, charging-pile and maintenance-station detail screens under Robolectric, checks
 * the values they show against the inherited test backend, and checks which screens their buttons
 * start. Each test opens a screen through open(), which passes a Poi and a Page in the intent the
 * way callers do, then reads its views, the URLs its web views loaded and the intents it started.
 * The stored user position written before every test is the starting point for the distance the
 * car screen shows.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.cylavan.banma.entity.Poi;
import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.slideview.fragment.HomeFragment.Page;
import com.cylavan.banma.ui.ChargingAndMaintanceStationDetailsActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MyBookingCarActivity;
import com.cylavan.banma.ui.NearCarDetailsActivity;
import com.cylavan.banma.ui.RoutePlanActivity;
import com.cylavan.banma.utils.SPF;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends AppTest {

	/**
	 * Runs before each test, so every screen measures from the same stored position; the car test
	 * recomputes its expected distance from these same two values.
	 */
	@Before
	public void storeTheLocation() {
		SPF.setLatitude("30.2745");
		SPF.setLongitude("120.166");
	}

	/** Opens the screen as the map and the lists do: the marker's Poi and the page. */
	private static <T extends Activity> T open(Class<T> screen, String id, Page page) {
		// The car test expects a distance to 30.281, 120.169, not to these coordinates, so the
		// shown distance is not computed from the Poi; the address set here is what the route-plan
		// check expects.
		Poi poi = new Poi();
		poi.setId(id);
		poi.setAddress("地址" + id);
		poi.setLatitude("30.28");
		poi.setLongitude("120.17");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
		it.putExtra("poi", poi);
		it.putExtra("page", page);
		// setup() takes the screen through create, start and resume with this intent, and callers
		// only read the screen after the settle() that follows.
		T a = Robolectric.buildActivity(screen, it).setup().get();
		settle();
		return a;
	}

	/** The distance label opens the route plan to the Poi's address. */
	private static void distanceOpensTheRoutePlan(Activity a, String id) {
		// The route plan is the activity started by this click, consumed here so it is read as the
		// click's own intent.
		a.findViewById(R.id.detail_distance).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), next.getComponent().getClassName());
		// The shown address comes from the backend and differs from this one, so this checks that
		// the route goes to the Poi that was passed in.
		assertEquals("地址" + id, next.getStringExtra("Destination"));
	}

	@Test
	public void carDetailShowsTheBackendsVehicle() {
		// Price, range, power, address, price page, grid and photos of vehicle 10001 all come from
		// the backend. The expected distance is the backend's distanceKm from the stored position
		// to the vehicle, formatted with two decimals and "Km".
		NearCarDetailsActivity a = open(NearCarDetailsActivity.class, "10001", Page.NEAR_STABLE);
		assertEquals("0.17元/分钟", text(a, R.id.detail_price));
		assertEquals(String.format("%.2fKm", server.Backend.distanceKm(30.2745, 120.166, 30.281, 120.169)),
				text(a, R.id.detail_distance));
		assertEquals("120Km", text(a, R.id.detail_max_trace));
		assertEquals("92", text(a, R.id.detail_power_available));
		assertEquals("杭州市下城区中山北路西湖文化广场", text(a, R.id.detail_address));
		// The price info is a web page; served() reads the file behind the loaded URL and checks
		// its text.
		assertTrue(served(a, R.id.detail_price_info).contains("每小时10元"));
		assertEquals(4, ((GridView) a.findViewById(R.id.gv)).getAdapter().getCount());
		// the photos come from the backend
		ViewPager pager = (ViewPager) a.findViewById(R.id.detail_pic_pager);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView photo = (ImageView) pager.getChildAt(0);
		// Reads the decoded bitmap's width, so the photo's data was actually loaded, not just the
		// page count.
		assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		distanceOpensTheRoutePlan(a, "10001");
	}

	/** The page the web view loaded, as the backend serves it. */
	private static String served(Activity a, int webView) {
		// The loaded URL is NetConst.SERVER plus a path; removing the prefix gives the key into
		// backend.files, whose bytes are decoded as UTF-8.
		String url = shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
		return new String(backend.files.get(url.replace(NetConst.SERVER, "")), StandardCharsets.UTF_8);
	}

	@Test
	public void bookingWhileLoggedOutLogsInFirstThenMakesTheOrder() {
		// Nobody is logged in here, so the order button starts the login screen for a result
		// before any order is made.
		NearCarDetailsActivity a = open(NearCarDetailsActivity.class, "10002", Page.NEAR_STABLE);
		GridView gv = (GridView) a.findViewById(R.id.gv);
		// Picking grid position 1 is what makes the order's rentduration "3"; without a pick the
		// reservation test gets a toast instead.
		gv.performItemClick(null, 1, 1);
		a.findViewById(R.id.detail_make_oder).performClick();
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login runs in its own LoginActivity; its result is then handed back by hand with
		// 834, the code LoginTest sees the login screen set, which lets this screen go on to the
		// order.
		LoginTest.logIn("13860000101");
		shadowOf(a).receiveResult(login.intent, 834, null);
		// The confirm dialog's positive button sends the order; the started screen and the backend
		// rows are checked only after settle().
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyBookingCarActivity.class.getName(), next.getComponent().getClassName());
		Map<String, Object> order = backend.where("orders", "userid", SPF.getUserId()).get(0);
		assertEquals("10002", order.get("vehicleid"));
		assertEquals("3", order.get("rentduration"));
		// Vehicle 10002's state changing to "1" is the backend's side of the booking.
		assertEquals("1", backend.find("vehicles", "id", "10002").get("state"));
	}

	@Test
	public void stationDetailShowsAPileOrAPit() {
		// One activity class serves both station kinds; the Page extra is what switches the header
		// and the data between the pile and the pit.
		ChargingAndMaintanceStationDetailsActivity pile = open(ChargingAndMaintanceStationDetailsActivity.class, "10001",
				Page.CHARGING_POSITION_PAGE);
		assertEquals("充电桩详情", text(pile, R.id.tv_header));
		assertEquals("0571-88000011", text(pile, R.id.detail_call_num));
		assertEquals("08:00-22:00", text(pile, R.id.detail_service_time));
		assertEquals("杭州市下城区体育场路218号", text(pile, R.id.detail_address));
		// The description is also a served web page, read back from the backend's files.
		assertTrue(served(pile, R.id.detail_description).contains("快充桩8个"));
		distanceOpensTheRoutePlan(pile, "10001");

		ChargingAndMaintanceStationDetailsActivity pit = open(ChargingAndMaintanceStationDetailsActivity.class, "10002",
				Page.MAINTENANCE_STATION);
		assertEquals("维修站详情", text(pit, R.id.tv_header));
		assertEquals("0571-88000022", text(pit, R.id.detail_call_num));
		assertEquals("杭州市西湖区文三路158号", text(pit, R.id.detail_address));
	}

	@Test
	public void reservingWithoutADurationAsksForOne() {
		// Logged in first, so the order button reaches the duration check instead of the login; no
		// grid item is picked.
		LoginTest.logIn("13860000102");
		NearCarDetailsActivity a = open(NearCarDetailsActivity.class, "10003", Page.NEAR_STABLE);
		a.findViewById(R.id.detail_make_oder).performClick();
		assertEquals("您还未选择约车租用时长，请先选择租用时长后再进行约车", ShadowToast.getTextOfLatestToast());
		// No confirm dialog appeared, so the flow stopped before asking to confirm an order.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aStationDetailOpenedWithoutItsPageCloses() {
		// Built without an intent, so there is no Page extra, and the screen finishes itself
		// during setup.
		Activity a = Robolectric.buildActivity(ChargingAndMaintanceStationDetailsActivity.class).setup().get();
		assertTrue(a.isFinishing());
	}
}
