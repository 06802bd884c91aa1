/*
 * Opens RoutePlanActivity with the device position saved in SPF and the destination as string
 * extras. It reads both markers back from the map's child views, each holding its Marker as tag.
 * It then picks the shortest-distance route and follows the started intent into NavigatorActivity,
 * whose text must name the end point and the route preference.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.cylavan.banma.ui.NavigatorActivity;
import com.cylavan.banma.ui.RoutePlanActivity;
import com.cylavan.banma.utils.SPF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RoutePlanTest extends AppTest {

	@Test
	public void marksBothEndsAndHandsTheChosenRouteToTheNavigator() {
		SPF.setLatitude("30.2745");
		SPF.setLongitude("120.166");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RoutePlanActivity.class);
		it.putExtra("end_latitude", "30.281");
		it.putExtra("end_longitude", "120.169");
		RoutePlanActivity a = Robolectric.buildActivity(RoutePlanActivity.class, it).setup().get();
		settle();
		// The map is the first child of mapview_layout; child 0 of the map is the start marker and
		// child 1 the end marker.
		MapView map = (MapView) ((ViewGroup) a.findViewById(R.id.mapview_layout)).getChildAt(0);
		LatLng start = ((Marker) map.getChildAt(0).getTag()).getPosition();
		LatLng end = ((Marker) map.getChildAt(1).getTag()).getPosition();
		assertEquals(30.2745, start.latitude, 1e-9);
		assertEquals(120.166, start.longitude, 1e-9);
		assertEquals(30.281, end.latitude, 1e-9);
		assertEquals(120.169, end.longitude, 1e-9);

		a.findViewById(R.id.tv_min_distance).performClick();
		settle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NavigatorActivity.class.getName(), next.getComponent().getClassName());
		// the navigator gets gcj02, a few hundred metres off bd09ll
		BNRoutePlanNode node = (BNRoutePlanNode) next.getSerializableExtra(RoutePlanActivity.ROUTE_PLAN_NODE);
		// A 0.01-degree tolerance is used here, while the markers were matched to 1e-9.
		assertEquals(30.2745, node.getLatitude(), 0.01);
		assertEquals(120.166, node.getLongitude(), 0.01);
		NavigatorActivity n = Robolectric.buildActivity(NavigatorActivity.class, next).setup().get();
		// The navigator's only readable output is the TextView at the first child of its content
		// view.
		String text = ((TextView) ((ViewGroup) n.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("终点") && text.contains("路线偏好：最小距离"));
	}
}
