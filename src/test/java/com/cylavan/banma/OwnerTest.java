/*
 * Exercises the car owner's screens against the test backend: the car's page with photos and paged
 * comments, the rides taken on the car and the commission they earn, the maintenance log, coin
 * withdrawals and the bank card. The tests set up state either by writing the backend's tables
 * directly or by posting API calls through JoinTest.post, then open screens with open(), which
 * builds an activity, sets it up and settles. Screens started for a result are built by hand from
 * the started intent, and their result is fed back with receiveResult. The last test stops and
 * restarts the backend to check that a paged list survives a page that never arrives and is asked
 * for again.
 */
package com.cylavan.banma;

import static com.cylavan.banma.JoinTest.owner;
import static com.cylavan.banma.JoinTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cylavan.banma.entity.UserCarOrder;
import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.ui.BanmabiInputActivity;
import com.cylavan.banma.ui.BindBankCardActivity;
import com.cylavan.banma.ui.CarBuildHistoryActivity;
import com.cylavan.banma.ui.InputBankCardInfoActivity;
import com.cylavan.banma.ui.MyBanmabiActivity;
import com.cylavan.banma.ui.MyBanmabiHistoryActivity;
import com.cylavan.banma.ui.MyCarInfoActivity;
import com.cylavan.banma.ui.MyCarOderHistoryActivity;
import com.cylavan.banma.ui.OrderInfoActivity;
import com.cylavan.banma.utils.SPF;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

/** The owner's screens: the car, its rides and maintenance, coins, withdrawals, the bank card. */
public class OwnerTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume; settling afterwards lets its
	 * first loads answer before the caller reads views. The intent may be null.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent it) {
		T a = Robolectric.buildActivity(screen, it).setup().get();
		settle();
		return a;
	}

	/** The row the list's adapter shows at the position. */
	private static View row(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		// A null convertView makes the adapter inflate a fresh row, so the row can be read even
		// when the list has not laid it out.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void myCarShowsItsPhotoNameAndCommentsPageByPage() throws Exception {
		owner("13890000101");
		MyCarInfoActivity a = open(MyCarInfoActivity.class, null);
		assertEquals("斑马e10", text(a, R.id.my_raise_car_name));
		ViewPager photos = (ViewPager) a.findViewById(R.id.vp_car_picture);
		assertEquals(1, photos.getAdapter().getCount());
		assertNotNull(((ImageView) photos.getChildAt(0).findViewById(R.id.iv_car_picture)).getDrawable());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_pd_imgswitch)).getChildCount());
		ListView comments = (ListView) a.findViewById(R.id.common_listview);
		// The first page holds 10 comments; selecting row 9, the last one, asks for the next page,
		// which brings the count to 12.
		assertEquals(10, comments.getAdapter().getCount());
		assertEquals("大刘", text(row(a, R.id.common_listview, 0), R.id.comment_nickname));
		comments.setSelection(9);
		settle();
		assertEquals(12, comments.getAdapter().getCount());
		assertEquals("小王", text(row(a, R.id.common_listview, 11), R.id.comment_nickname));
	}

	@Test
	public void aPaidRideOnMyCarShowsItsCommissionAndEarnsCoins() throws Exception {
		owner("13890000102");
		LoginTest.logIn("13890000103");
		// The renter's balance is set before the ride so the payment at the end has something to
		// take from.
		backend.find("users", "id", SPF.getUserId()).put("balance", "100.00");
		post("UserOrderVehicle", "VehicleID", "10010", "isopen", "1");
		post("ReturnVehicle", "ParkingID", "10005");
		String num = (String) backend.find("orders", "vehicleid", "10010").get("ordernum");
		assertEquals("success", post("UserOrderPay", "OrderNum", num, "PayWay", "3").getString("state"));

		LoginTest.logIn("13890000102");
		MyCarOderHistoryActivity rides = open(MyCarOderHistoryActivity.class, null);
		assertEquals(num, text(row(rides, R.id.lv_car_order_history, 0), R.id.tv_mycaroder_num));
		ListView lv = (ListView) rides.findViewById(R.id.lv_car_order_history);
		// A click with a null view is enough to start OrderInfoActivity with type 1 and the order
		// as a serializable extra.
		lv.performItemClick(null, 0, 0);
		Intent it = shadowOf(rides).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra("type", 0));
		UserCarOrder order = (UserCarOrder) it.getSerializableExtra("order");
		assertEquals("0.3", order.getRaisecommissionratio());
		assertEquals("3.00", order.getRaisecommissionmoney());
		// the same ride at a 7% share reads as that percentage
		order.setRaisecommissionratio("0.07");
		// The ratio is shown multiplied by 100 with one decimal, so 0.07 reads 7.0%.
		assertEquals("7.0%", text(open(OrderInfoActivity.class, it.putExtra("order", order)), R.id.info_raise_ratio));

		MyBanmabiActivity coins = open(MyBanmabiActivity.class, null);
		// The owner's coin balance equals the commission of 3.00, and the newest ledger entry is
		// that income.
		assertEquals("3.00", text(coins, R.id.tv_banmabi_num));
		View bill = row(coins, R.id.lv_banmabi_history, 0);
		assertEquals("收入", text(bill, R.id.bill_title));
		assertEquals("3.00", text(bill, R.id.bill_changemoney));
	}

	@Test
	public void maintenanceLogListsTheCarsRecordsNewestFirst() throws Exception {
		owner("13890000104");
		CarBuildHistoryActivity a = open(CarBuildHistoryActivity.class, null);
		// Three records for the car; row 0 is the 保养 with its items and row 1 a 维修.
		assertEquals(3, ((ListView) a.findViewById(R.id.lv_car_build_history)).getAdapter().getCount());
		View first = row(a, R.id.lv_car_build_history, 0);
		assertEquals("电池检测、刹车片检查", text(first, R.id.tv_baoyang_item));
		assertEquals("保养", text(first, R.id.tv_baoyang_type));
		assertEquals("维修", text(row(a, R.id.lv_car_build_history, 1), R.id.tv_baoyang_type));
	}

	@Test
	public void aWithdrawalWithinTheCoinsIsTakenAndListed() throws Exception {
		LoginTest.logIn("13890000105");
		Map<String, Object> user = backend.find("users", "id", SPF.getUserId());
		// user is the backend's own row, so the later read of raisebalance sees what the
		// withdrawal took; 50.00 is the balance the amounts are checked against.
		user.put("raisebalance", "50.00");
		ActivityController<MyBanmabiActivity> coins = Robolectric.buildActivity(MyBanmabiActivity.class).setup();
		settle();
		// With no card bound yet, the withdrawals link leads to the bank card screen.
		coins.get().findViewById(R.id.tv_withdraws_record).performClick();
		assertEquals(BindBankCardActivity.class.getName(),
				shadowOf(coins.get()).getNextStartedActivity().getComponent().getClassName());

		post("UserBindBankCard", "AccountName", "王车主", "Account", "6222000011112222", "BankName", "工商银行", "OpenBank",
				"杭州分行");
		// The card is bound through the API, then pause and resume make the screen reload, so the
		// same link now opens the withdrawal history.
		coins.pause().resume();
		settle();
		coins.get().findViewById(R.id.tv_withdraws_record).performClick();
		MyBanmabiHistoryActivity history = open(MyBanmabiHistoryActivity.class,
				shadowOf(coins.get()).getNextStartedActivity());
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_history).getVisibility());
		history.findViewById(R.id.btn_right1).performClick();
		IntentForResult input = shadowOf(history).getNextStartedActivityForResult();
		BanmabiInputActivity a = open(BanmabiInputActivity.class, input.intent);
		// 50.01 exceeds the 50.00 balance and 0 is not a valid amount; both are refused with their
		// own toasts.
		for (String refused : new String[] { "50.01", "0" }) {
			type(a, R.id.et_tixian_money, refused);
			a.findViewById(R.id.bt_comfirm).performClick();
			settle();
		}
		assertTrue(ShadowToast.showedToast("斑马币余额不足"));
		assertTrue(ShadowToast.showedToast("请输入正确的提现金额"));
		type(a, R.id.et_tixian_money, "20");
		a.findViewById(R.id.bt_comfirm).performClick();
		// Confirm is clicked twice before settling; a balance of 30.00, that is 50.00 less 20.00,
		// shows the amount was taken once.
		a.findViewById(R.id.bt_comfirm).performClick();
		settle();
		assertEquals(1024, shadowOf(a).getResultCode());
		assertEquals("30.00", user.get("raisebalance"));
		assertEquals("-20.00", backend.where("coinledger", "userid", SPF.getUserId()).get(0).get("changescoin"));

		// Result code 1024 is passed back to the history screen; the short idle lets the list lay
		// out, so its first child exists and can be checked as shown.
		shadowOf(history).receiveResult(input.intent, 1024, null);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(history.findViewById(R.id.tv_no_history).isShown());
		View listed = ((ListView) history.findViewById(R.id.lv_banmabi_history)).getChildAt(0);
		assertTrue(listed.isShown());
		assertEquals("20.00", text(listed, R.id.tv_tixian_money));
		assertEquals("审核中", text(listed, R.id.tv_tixian_state));
	}

	@Test
	public void aBankCardIsBoundShownAndChanged() throws Exception {
		LoginTest.logIn("13890000106");
		BindBankCardActivity a = open(BindBankCardActivity.class, null);
		assertEquals("添加", text(a, R.id.btn_right1));
		// Without a card the right button reads 添加 and the card panel is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.ll_bankcard).getVisibility());
		a.findViewById(R.id.btn_right1).performClick();
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		InputBankCardInfoActivity input = open(InputBankCardInfoActivity.class, add.intent);
		type(input, R.id.et_user_name, "王车主");
		type(input, R.id.et_user_cardnum, "6222000011112222");
		type(input, R.id.et_bank_name, "工商银行");
		type(input, R.id.et_bank_address, "杭州分行");
		input.findViewById(R.id.bt_complete).performClick();
		// Complete is clicked twice, yet no 您已绑定银行卡 toast may appear and no dialog may be left
		// showing.
		input.findViewById(R.id.bt_complete).performClick();
		settle();
		assertEquals(1, shadowOf(input).getResultCode());
		assertFalse(ShadowToast.showedToast("您已绑定银行卡"));
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
		// After result code 1 the screen shows the card and offers 修改 instead of 添加.
		shadowOf(a).receiveResult(add.intent, 1, null);
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bankcard).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_card).getVisibility());
		assertEquals("6222000011112222", text(a, R.id.tv_bank_num));
		assertEquals("修改", text(a, R.id.btn_right1));

		a.findViewById(R.id.btn_right1).performClick();
		IntentForResult change = shadowOf(a).getNextStartedActivityForResult();
		input = open(InputBankCardInfoActivity.class, change.intent);
		// The change form opens filled with the card's current details.
		assertEquals("工商银行", text(input, R.id.et_bank_name));
		type(input, R.id.et_bank_name, "建设银行");
		input.findViewById(R.id.bt_complete).performClick();
		settle();
		shadowOf(a).receiveResult(change.intent, 2, null);
		settle();
		assertEquals("建设银行", text(a, R.id.tv_bank_name));
	}

	/**
	 * Needed for the cast from the array's Class object to Class<Activity>.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void aLaterPageWithNoAnswerKeepsTheListAndIsAskedAgain() throws Exception {
		owner("13890000107");
		String id = SPF.getUserId();
		Map<String, Object> log = backend.find("maintainlogs", "vehicleid", "10010");
		// Eleven extra rows of each kind give every list more than one page of 10; rides are
		// copies of the first order moved to car 10010, and the log rows copy the car's own
		// record.
		for (int i = 0; i < 11; i++) {
			backend.insert("coinledger", Backend.row("userid", id, "changescoin", "1.00", "currentcoin", "1.00",
					"changestype", "1", "reflectway", "1"));
			backend.insert("withdrawals", Backend.row("userid", id, "withdrawalmoney", "1.00", "applystatemsg", "审核中"));
			Map<String, Object> ride = new HashMap<String, Object>(backend.table("orders").get(0));
			ride.put("vehicleid", "10010");
			backend.insert("orders", ride);
			backend.insert("maintainlogs", new HashMap<String, Object>(log));
		}
		Object[][] screens = { { MyBanmabiActivity.class, R.id.lv_banmabi_history },
				{ MyBanmabiHistoryActivity.class, R.id.lv_banmabi_history },
				{ MyCarOderHistoryActivity.class, R.id.lv_car_order_history },
				{ CarBuildHistoryActivity.class, R.id.lv_car_build_history }, { MyCarInfoActivity.class, R.id.common_listview } };
		// The port is read from the server address so the backend restarts where the app expects
		// it.
		int port = URI.create(NetConst.SERVER).getPort();
		// left set by an earlier test's withdrawal, which would load the coins' first page twice
		ReflectionHelpers.setStaticField(MyBanmabiActivity.class, "update", false);
		for (Object[] screen : screens) {
			ListView lv = (ListView) open((Class<Activity>) screen[0], null).findViewById((Integer) screen[1]);
			assertEquals(10, lv.getAdapter().getCount());
			// With the backend stopped, scrolling to the last row asks for a page that never
			// answers; the list must stay shown, and after the restart the same scroll must load
			// more than 10 rows.
			backend.stop();
			lv.setSelection(9);
			settle();
			assertTrue(lv.isShown());
			backend.start(port);
			lv.setSelection(9);
			settle();
			assertTrue(screen[0] + " asks again", lv.getAdapter().getCount() > 10);
		}
		// a withdrawal that gets no answer says so
		BanmabiInputActivity a = open(BanmabiInputActivity.class, null);
		type(a, R.id.et_tixian_money, "1");
		backend.stop();
		// The confirm meets a stopped backend: the screen shows 网络数据异常 and stays open.
		a.findViewById(R.id.bt_comfirm).performClick();
		settle();
		assertEquals("网络数据异常", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
