/*
 * Stand-in for the Baidu navi SDK's BaiduNaviManager, which can't be had here: a navigation engine
 * that plans a route of two or more nodes at once and remembers it (nodes and preference) for the
 * guidance screen (NavigatorActivity). The listener hears the outcome on the main thread.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

	private static final BaiduNaviManager instance = new BaiduNaviManager();

	private List<BNRoutePlanNode> route;
	private int preference;

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, final int preference,
			boolean isGPSNav, final RoutePlanListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (nodes == null || nodes.size() < 2) {
					listener.onRoutePlanFailed();
					return;
				}
				route = new ArrayList<BNRoutePlanNode>(nodes);
				BaiduNaviManager.this.preference = preference;
				listener.onJumpToNavigator();
			}
		});
	}

	/** The nodes of the last planned route, start first; null before any. */
	public List<BNRoutePlanNode> getRoute() {
		return route;
	}

	/** The preference of the last planned route (1, 2, 4, 8 or 16, as RoutePlanActivity gives). */
	public int getPreference() {
		return preference;
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}
}
