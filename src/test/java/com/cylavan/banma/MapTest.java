/*
 * Drives the home map screen logged in and out: its info window and markers, the parkings dialog,
 * booking, search and self-charging navigation, and the screens they start. The helpers read map
 * state from views: markers() collects the map view's children tagged with a Marker, latitude()
 * reads a marker's position and popupCount() the usable-car count in the shown info window. Tests
 * that need a user call LoginTest.logIn before opening home(), then compare what is shown with
 * backend rows.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MainActivity;
import com.cylavan.banma.ui.MyBookingCarActivity;
import com.cylavan.banma.ui.SearchPoiActivity;
import com.cylavan.banma.ui.UserCarHistoryActivity;
import com.cylavan.banma.utils.SPF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

public class MapTest extends AppTest {

	/**
	 * The inherited home(null) returns the activity controller; this overload only unwraps the
	 * activity.
	 */
	static MainActivity home() {
		return home(null).get();
	}

	/** The usable-car count in the shown info window. */
	static String popupCount(Activity a) {
		return ((TextView) a.findViewById(R.id.car_useable_num)).getText().toString();
	}

	/**
	 * Only children tagged with a Marker count, in child order, which the search test relies on
	 * when it picks markers by index.
	 */
	static List<View> markers(Activity a) {
		ViewGroup map = (ViewGroup) a.findViewById(R.id.bmapView);
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) list.add(map.getChildAt(i));
		}
		return list;
	}

	static double latitude(View marker) {
		return ((Marker) marker.getTag()).getPosition().latitude;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void loggedOutTheMapsActionsOpenTheLogin() {
		// Logged out, the parkings group, the remove-car button and the right menu button each
		// start the login.
		MainActivity a = home();
		a.findViewById(R.id.ll_group).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.iv_remove_car).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.ib_menu_right).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		// nobody logged in: the launch asks for no running order
		assertFalse(ShadowToast.showedToast("您的账号已在其他终端登陆，请重新登陆"));
	}

	@Test
	public void bookingFromThePopupTakesTheNearestParkingsBestCar() {
		// A new phone, so this user has no order; the nearest parking shows 2 usable cars before
		// the booking.
		LoginTest.logIn("13840000001");
		MainActivity a = home();
		assertEquals("2", popupCount(a));
		a.findViewById(R.id.ll_group).performClick();
		settle();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("武林广场停车点", text(info, R.id.tv_stable_name));
		assertEquals("斑马e4", text(info, R.id.tv_stable_number));
		assertEquals("每小时10元，每天80元封顶(24小时)", text(info, R.id.tv_hoursPrice));
		// Confirming orders vehicle 10004 from that parking and starts the booking screen.
		info.findViewById(R.id.tv_ok).performClick();
		settle();
		assertEquals(MyBookingCarActivity.class.getName(), next(a).getComponent().getClassName());
		Map<String, Object> order = backend.find("orders", "userid", SPF.getUserId());
		assertEquals("10004", order.get("vehicleid"));
		assertEquals("1", backend.find("vehicles", "id", "10004").get("state"));
		// the booking's broadcast reloads the parkings: one car fewer is free here
		assertEquals("1", popupCount(a));

		// Now that an order exists, the remove-car button opens the booking with the order passed
		// as the "ov" extra, not the login.
		a.findViewById(R.id.iv_remove_car).performClick();
		settle();
		Intent mine = next(a);
		assertEquals(MyBookingCarActivity.class.getName(), mine.getComponent().getClassName());
		assertNotNull(mine.getSerializableExtra("ov"));
	}

	@Test
	public void offlineTheParkingsWindowSaysSoAndLeavesNoDialogOpen() {
		LoginTest.logIn("13840000003");
		MainActivity a = home();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the click must toast instead of loading, and the latest dialog
		// must not be showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.ll_group).performClick();
		assertEquals("没有检测到网络", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aUserWithAnUnpaidOrderIsSentToHisTrips() {
		LoginTest.logIn("13840000002");
		// The order with orderstate "5" is added before the map opens; the test name treats it as
		// unpaid.
		backend.insert("orders", Backend.row("userid", SPF.getUserId(), "orderstate", "5"));
		MainActivity a = home();
		a.findViewById(R.id.ll_group).performClick();
		settle();
		// Two confirms in a row: the second dialog is only looked up after settle() following the
		// first click.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(UserCarHistoryActivity.class.getName(), next(a).getComponent().getClassName());
		// Still one order for the user and car 10004 back at state "0", so the blocked attempt
		// left nothing booked.
		assertEquals(1, backend.where("orders", "userid", SPF.getUserId()).size());
		assertEquals("0", backend.find("vehicles", "id", "10004").get("state"));
	}

	@Test
	public void allParkingsShowsEveryParkingAndATappedOnesWindow() {
		MainActivity a = home();
		// Switching to all parkings must give one marker per backend parkings row.
		a.findViewById(R.id.rb_all_stable).performClick();
		settle();
		assertEquals(backend.table("parkings").size(), markers(a).size());
		for (View m : markers(a)) {
			// The marker at latitude 30.271 is tapped; its window must show 2 usable cars.
			if (latitude(m) == 30.271) m.performClick();
		}
		assertEquals("2", popupCount(a));
	}

	@Test
	public void aSearchedPlaceRecentresTheMapAndReloadsAroundIt() {
		ActivityController<MainActivity> main = home(null);
		MainActivity a = main.get();
		a.findViewById(R.id.et_current_address).performClick();
		Intent search = next(a);
		// The main screen is paused and stopped while the search screen covers it, gets the
		// result, then restarts, in the order Android runs these calls.
		main.pause().stop();
		SearchPoiActivity s = Robolectric.buildActivity(SearchPoiActivity.class, search).setup().get();
		((EditText) s.findViewById(R.id.searchkey)).setText("火车站");
		settle();
		// Picking the first match ends the search screen with a result, passed on to the main
		// screen with its code and intent.
		shadowOf((ListView) s.findViewById(R.id.match_list)).performItemClick(0);
		shadowOf(a).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		main.restart().start().resume();
		settle();
		assertEquals("杭州火车站", ((EditText) a.findViewById(R.id.et_current_address)).getText().toString());
		// Markers are read by index: the second at 30.2485 and the first at 30.249, so the reload
		// used the searched place as its centre.
		assertEquals(30.2485, latitude(markers(a).get(1)), 1e-9);
		assertEquals(30.249, latitude(markers(a).get(0)), 1e-9);
		assertEquals("1", popupCount(a));
	}

	@Test
	public void selfChargingShowsTheNearestAndNavigatesFromTheDevice() {
		// Installing a package with this name makes the map app appear present, so the navigation
		// button starts an intent with a URI for it.
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
		MainActivity a = home();
		a.findViewById(R.id.rb_chargingself).performClick();
		settle();
		assertEquals("武林广场停车点", text(ShadowDialog.getLatestDialog(), R.id.tv_stable_name));
		markers(a).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidumap).performClick();
		String uri = next(a).getData().toString();
		// The origin is the device position 30.2745, 120.166; the destination is the parking at
		// 30.276, 120.17, in driving mode.
		assertTrue(uri, uri.contains("origin=latlng:30.2745,120.166|"));
		assertTrue(uri, uri.contains("&destination=latlng:30.276,120.17&mode=driving&region="));
	}
}
