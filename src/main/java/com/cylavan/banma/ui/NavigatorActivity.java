/*
 * Takes the start node from the intent and the last node of the route held by BaiduNaviManager. It
 * shows both places, the straight-line distance between them and the route preference in one
 * padded TextView built in code.
 */
package com.cylavan.banma.ui;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.cylavan.banma.base.BaseActivity;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.List;

/**
 * 导航: the navigation engine's guidance for the route RoutePlanActivity planned, as plain text
 * (start from the ROUTE_PLAN_NODE extra, end of the planned route, straight-line distance,
 * preference).
 */
public class NavigatorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNRoutePlanNode start = (BNRoutePlanNode) getIntent().getSerializableExtra(RoutePlanActivity.ROUTE_PLAN_NODE);
		List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
		// The route must hold at least one node, and its last node is taken as the end.
		BNRoutePlanNode end = route.get(route.size() - 1);
		float[] distance = new float[1];
		// Writes metres into distance[0]; dividing by 1000 gives kilometres, so 12345.6 m shows as
		// 12.35公里.
		Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(), distance);
		TextView tv = new TextView(this);
		tv.setPadding(30, 30, 30, 30);
		tv.setText("导航\n起点：" + place(start) + "\n终点：" + place(end)
				+ String.format("\n直线距离：%.2f公里", distance[0] / 1000)
				+ "\n路线偏好：" + preference(BaiduNaviManager.getInstance().getPreference()));
		setContentView(tv);
	}

	private static String place(BNRoutePlanNode node) {
		return String.format("%s（%.6f, %.6f）", node.getName(), node.getLatitude(), node.getLongitude());
	}

	/** The names of RoutePlanActivity's route buttons. */
	private static String preference(int preference) {
		// Any value not listed here, 0 included, shows as 推荐.
		switch (preference) {
		case 2:
			return "最短时间";
		case 4:
			return "最小距离";
		case 8:
			return "避开高速";
		case 16:
			return "避开拥堵";
		default:
			return "推荐";
		}
	}
}
