/*
 * Drives the common-address screen under Robolectric against the test backend: adding, changing
 * and deleting addresses through its popup windows, with checks on both the list on screen and the
 * backend's addresses table. The helpers work on the most recent popup window, so each must run
 * right after the click that opens it. fill() also runs the place picker as its own activity and
 * hands that activity's result back to the address screen by hand. The other tests check that
 * requests which never reach the server are each told by a toast, and that the server refuses to
 * change or delete another user's address.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.chooseplace.ChoosePlaceActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.ui.NomalAddressActivity;
import com.cylavan.banma.ui.RoutePlanActivity;
import com.cylavan.banma.utils.SPF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class NomalAddressTest extends AppTest {

	/**
	 * Looked up anew on every call, so it always gives the content of the popup window opened most
	 * recently.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Fills the open add/change window: the title, and the place picked by ChoosePlaceActivity. */
	private static void fill(NomalAddressActivity a, String title, String keyword) {
		((EditText) popup().findViewById(R.id.et_short_title)).setText(title);
		// A null keyword skips the place picker, so the popup keeps the place it already holds, as
		// when only the title of an existing address is changed.
		if (keyword != null) {
			popup().findViewById(R.id.ll_address).performClick();
			// The picker is started for a result but not run, so the test builds it from the same
			// intent, searches, picks the first hit and passes its result code and intent back to
			// the address screen itself.
			IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			ChoosePlaceActivity c = Robolectric.buildActivity(ChoosePlaceActivity.class, pick.intent).setup().get();
			((EditText) c.findViewById(R.id.etMLCityPoi)).setText(keyword);
			c.findViewById(R.id.ibtn_serch).performClick();
			// The search answer has to arrive before the list has a row 0 to click.
			settle();
			shadowOf((ListView) c.findViewById(R.id.lvMLCityPoi)).performItemClick(0);
			shadowOf(a).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		}
		// Completing sends the add or the change; settling lets the answer and its toast arrive
		// before the caller asserts.
		popup().findViewById(R.id.tv_complete).performClick();
		settle();
	}

	/** Long-presses the row, then picks 修改 or 删除. */
	private static void rowAction(NomalAddressActivity a, int row, int action) {
		ListView lv = (ListView) a.findViewById(R.id.lv_address);
		// The listener is called directly with a null view and the row as both position and id; it
		// opens the action popup that is clicked next.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
		popup().findViewById(action).performClick();
	}

	@Test
	public void addChangeAndDeleteAddresses() {
		LoginTest.logIn("13860000001");
		NomalAddressActivity a = Robolectric.buildActivity(NomalAddressActivity.class).setup().get();
		settle();
		// A user with no addresses sees the empty hint and a toast, and the list stays hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_address).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lv_address).getVisibility());
		assertEquals("您还没有常用地址", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.adddizhi).performClick();
		fill(a, "家", "断桥");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.adddizhi).performClick();
		fill(a, "公司", "武林广场");
		// This is the backend's own list, so the later asserts on it see the effects of the change
		// and the delete; rows keep the order in which they were added, so row 0 is 家.
		List<Map<String, Object>> rows = backend.table("addresses");
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_address)).getAdapter().getCount());
		assertEquals("西湖断桥", rows.get(0).get("address"));
		assertEquals("30.264", rows.get(0).get("latitude"));

		// a change of the title alone keeps the address's own place, not the last pick's
		rowAction(a, 0, R.id.tv_change);
		assertEquals("修改", ((TextView) popup().findViewById(R.id.tv_complete)).getText().toString());
		fill(a, "老家", null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("老家", rows.get(0).get("shorttitle"));
		// Both coordinates must still be those of 断桥, not those of 武林广场, the place picked last.
		assertEquals("30.264", rows.get(0).get("latitude"));
		assertEquals("120.157", rows.get(0).get("longitude"));

		ListView lv = (ListView) a.findViewById(R.id.lv_address);
		// getView with a null convertView builds a fresh row; its go button starts the route
		// screen with the address's latitude as the end point.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_go).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("30.264", route.getStringExtra("end_latitude"));

		rowAction(a, 0, R.id.tv_delete);
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After deleting row 0, the backend and the adapter each hold one row, the one titled 公司.
		assertEquals(1, rows.size());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("公司", rows.get(0).get("shorttitle"));
	}

	@Test
	public void anAddChangeOrDeleteTheServerNeverGotIsTold() {
		LoginTest.logIn("13860000003");
		// The address is written straight into the backend so that change and delete have a row
		// without a working network.
		backend.insert("addresses", server.Backend.row("userid", SPF.getUserId(), "shorttitle", "家", "address", "西湖断桥",
				"latitude", "30.264", "longitude", "120.157"));
		NomalAddressActivity a = Robolectric.buildActivity(NomalAddressActivity.class).setup().get();
		settle();
		// Once the list is loaded, the app is pointed at a local port where nothing answers, so
		// every later request fails; resetting the toasts first makes the count cover only the
		// three failing actions.
		NetConst.SERVER = "http://127.0.0.1:1/";
		ShadowToast.reset();
		a.findViewById(R.id.adddizhi).performClick();
		((TextView) popup().findViewById(R.id.et_address)).setText("武林广场");
		fill(a, "公司", null);
		rowAction(a, 0, R.id.tv_change);
		fill(a, "老家", null);
		rowAction(a, 0, R.id.tv_delete);
		settle();
		// One toast each for the add, the change and the delete, the last one being 网络数据异常.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("网络数据异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyTheOwnerMayChangeOrDeleteAnAddress() throws Exception {
		backend.insert("addresses", server.Backend.row("userid", "someone", "shorttitle", "家", "address", "西湖断桥",
				"latitude", "30.264", "longitude", "120.157"));
		LoginTest.logIn("13860000002");
		for (String method : new String[] { "ModifyOftenAddress", "DelOftenAddressByID" }) {
			// The callback stores the answer in a one-element array because a lambda may only
			// capture effectively final locals; until() then waits for it to be set.
			final JSONObject[] answer = new JSONObject[1];
			Map<String, String> params = new HashMap<String, String>();
			params.put("AddressID", "10001");
			params.put("ShortTitle", "我家");
			params.put("Address", "西湖断桥");
			params.put("Latitude", "30.264");
			params.put("Longitude", "120.157");
			new AsyncHttpClient(method, json -> answer[0] = json).execute(params);
			until(() -> answer[0] != null);
			assertEquals("faild", answer[0].getString("state"));
		}
		// The row still has its title 家, so neither call changed it.
		assertEquals("家", backend.table("addresses").get(0).get("shorttitle"));
	}
}
