package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MainActivity;
import com.cylavan.banma.ui.SearchPoiActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends AppTest {

	/** The main screen, its map loaded around the device. */
	static MainActivity home() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return a;
	}

	/** The usable-car count in the shown info window. */
	static String popupCount(Activity a) {
		return ((TextView) a.findViewById(R.id.car_useable_num)).getText().toString();
	}

	static List<View> markers(Activity a) {
		ViewGroup map = (ViewGroup) a.findViewById(R.id.bmapView);
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) list.add(map.getChildAt(i));
		}
		return list;
	}

	static double[] position(View marker) {
		Marker m = (Marker) marker.getTag();
		return new double[] { m.getPosition().latitude, m.getPosition().longitude };
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void loggedOutTheMapsActionsOpenTheLogin() {
		MainActivity a = home();
		a.findViewById(R.id.ll_group).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.iv_remove_car).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.ib_menu_right).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void allParkingsShowsEveryParkingAndATappedOnesWindow() {
		MainActivity a = home();
		a.findViewById(R.id.rb_all_stable).performClick();
		settle();
		assertEquals(backend.table("parkings").size(), markers(a).size());
		for (View m : markers(a)) {
			if (position(m)[0] == 30.271) m.performClick();
		}
		assertEquals("2", popupCount(a));
	}

	@Test
	public void aSearchedPlaceRecentresTheMapAndReloadsAroundIt() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity a = main.get();
		a.findViewById(R.id.et_current_address).performClick();
		Intent search = next(a);
		main.pause().stop();
		SearchPoiActivity s = Robolectric.buildActivity(SearchPoiActivity.class, search).setup().get();
		((EditText) s.findViewById(R.id.searchkey)).setText("火车站");
		settle();
		shadowOf((ListView) s.findViewById(R.id.match_list)).performItemClick(0);
		shadowOf(a).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		main.restart().start().resume();
		settle();
		assertEquals("杭州火车站", ((EditText) a.findViewById(R.id.et_current_address)).getText().toString());
		assertEquals(30.2485, position(markers(a).get(1))[0], 1e-9);
		assertEquals(30.249, position(markers(a).get(0))[0], 1e-9);
		assertEquals("1", popupCount(a));
	}

	@Test
	public void selfChargingShowsTheNearestAndNavigatesFromTheDevice() {
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
		MainActivity a = home();
		a.findViewById(R.id.rb_chargingself).performClick();
		settle();
		Dialog nearest = ShadowDialog.getLatestDialog();
		assertEquals("武林广场停车点", ((TextView) nearest.findViewById(R.id.tv_stable_name)).getText().toString());
		markers(a).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidumap).performClick();
		String uri = next(a).getData().toString();
		assertTrue(uri, uri.contains("origin=latlng:30.2745,120.166|"));
		assertTrue(uri, uri.contains("&destination=latlng:30.276,120.17&mode=driving&region="));
	}
}
