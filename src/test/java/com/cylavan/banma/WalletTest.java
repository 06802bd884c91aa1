/*
 * Exercises the wallet screens (recharge, ledger, trip invoicing, card binding) for users logged
 * in through LoginTest.logIn, each test using its own phone number. Screens are opened with
 * open(). Backend state is prepared either by call(), which sends requests through the app's own
 * AsyncHttpClient and waits for the callback, or by inserting rows straight into backend tables.
 * Results are checked as toasts, finishing screens, started intents and backend rows.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.entity.RoutInvoiceInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.BankCardRechargeActivity;
import com.cylavan.banma.ui.BindCardFirstActivity;
import com.cylavan.banma.ui.BindCardSecondActivity;
import com.cylavan.banma.ui.InvoiceActivity;
import com.cylavan.banma.ui.MyFinancialActivity;
import com.cylavan.banma.ui.RechargeActivity;
import com.cylavan.banma.ui.RoutInvoiceActivity;
import com.cylavan.banma.ui.XieYiActivity;
import com.cylavan.banma.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

public class WalletTest extends AppTest {

	private static <T extends Activity> T open(Class<T> screen, Intent it) {
		// setClass points the intent at the screen, so callers may pass a bare Intent or one
		// another screen started; the screen is then set up and settled.
		T a = Robolectric.buildActivity(screen, it.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		settle();
		return a;
	}

	/** RechargeActivity as the left menu opens it. */
	private static RechargeActivity recharge() {
		// yueMoney is the balance shown; a new user here reads "0.00元".
		return open(RechargeActivity.class, new Intent().putExtra("yueMoney", "0.00"));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Calls the backend as the app does, for the logged-in user. */
	private static JSONObject call(String method, String... kv) {
		Map<String, String> params = new HashMap<String, String>();
		// kv holds name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on kv[i +
		// 1].
		for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
		// A one-slot array lets the lambda store the reply; until then waits for the callback to
		// fill it.
		final JSONObject[] answer = new JSONObject[1];
		new AsyncHttpClient(method, json -> answer[0] = json).execute(params);
		until(() -> answer[0] != null);
		return answer[0];
	}

	/** A ride booked, unlocked, returned and paid from the balance: 12.00 (an hour and the insurance). */
	private static void paidRide() throws Exception {
		// Book vehicle 10001, start it, return it at parking 10001, then pay; the pay must answer
		// "success", so callers first credit at least 12.00 with the recharge card.
		call("UserOrderVehicle", "VehicleID", "10001");
		call("StartVehicle");
		JSONObject order = call("ReturnVehicle", "ParkingID", "10001").getJSONObject("content").getJSONObject("orderinfo");
		assertEquals("success", call("UserOrderPay", "OrderNum", order.getString("ordernum"), "PayWay", "3").getString("state"));
	}

	private static Map<String, Object> user(String phone) {
		return backend.find("users", "bindphone", phone);
	}

	@Test
	public void aRechargeCardCreditsTheBalanceOnce() {
		LoginTest.logIn("13810000001");
		RechargeActivity a = recharge();
		assertEquals("0.00元", text(a, R.id.tv_yuemoney));
		// card_pay_line shows the card-number panel charge_type_2; card 8800100001 credits 100.00,
		// finishes the screen and writes one ledger row with current balance 100.00.
		a.findViewById(R.id.card_pay_line).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.charge_type_2).getVisibility());
		((EditText) a.findViewById(R.id.et_cardno)).setText("8800100001");
		a.findViewById(R.id.pay_nextstep).performClick();
		settle();
		assertEquals("充值成功，充值金额100.00元", toast());
		assertTrue(a.isFinishing());
		assertEquals("100.00", user("13810000001").get("balance"));
		List<Map<String, Object>> ledger = backend.where("accountledger", "userid", user("13810000001").get("id"));
		assertEquals(1, ledger.size());
		assertEquals("100.00", ledger.get(0).get("currentbalance"));
		// the same card again, or an unknown one, credits nothing
		String[][] refused = { { "8800100001", "该充值卡已被使用" }, { "8800999999", "充值卡不存在" } };
		// The first screen finished, so each refused card opens a fresh one; it stays open and the
		// balance stays 100.00.
		for (String[] card : refused) {
			a = recharge();
			a.findViewById(R.id.card_pay_line).performClick();
			((EditText) a.findViewById(R.id.et_cardno)).setText(card[0]);
			a.findViewById(R.id.pay_nextstep).performClick();
			settle();
			assertEquals(card[1], toast());
			assertFalse(a.isFinishing());
		}
		assertEquals("100.00", user("13810000001").get("balance"));
	}

	@Test
	public void alipayAndWeChatRechargesEndUnpaid() {
		LoginTest.logIn("13810000002");
		RechargeActivity a = recharge();
		// bt_200 fills the amount field with "200" and selects itself; the first submit uses the
		// screen's default way, which ends cancelled.
		a.findViewById(R.id.bt_200).performClick();
		assertEquals("200", text(a, R.id.et_money));
		assertTrue(a.findViewById(R.id.bt_200).isSelected());
		a.findViewById(R.id.pay_nextstep).performClick();
		settle();
		assertEquals("用户取消", toast());
		a.findViewById(R.id.weichat_pay_line).performClick();
		assertTrue(((CheckBox) a.findViewById(R.id.weichat_cb)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.alipay_cb)).isChecked());
		a.findViewById(R.id.pay_nextstep).performClick();
		// The WeChat answer is an activity started on the application; building WXPayEntryActivity
		// from it delivers the cancel, and the balance keeps the "0" the Login row was created
		// with.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertEquals("用户取消", toast());
		assertFalse(a.isFinishing());
		assertEquals("0", user("13810000002").get("balance"));
		// 银联 is not open; the agreement is the recharge agreement
		a.findViewById(R.id.yinlianka_pay_line).performClick();
		assertEquals("尚未开放", toast());
		a.findViewById(R.id.tv_xieyi).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(XieYiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("充值协议", next.getStringExtra("showtype"));
	}

	@Test
	public void theLedgerListsARechargeAndARidePaymentNewestFirst() throws Exception {
		LoginTest.logIn("13810000003");
		MyFinancialActivity a = open(MyFinancialActivity.class, new Intent());
		// A user with no records sees tv_no_data.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
		call("UseRechargeCard", "CardId", "8800100001");
		paidRide();
		a = open(MyFinancialActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_financial_list);
		assertEquals(2, lv.getAdapter().getCount());
		// After a 100.00 recharge and a 12.00 ride, the ride is listed first: −12.00 leaves 88.00.
		String[][] rows = { { "消费", "-12.00", "88.00" }, { "充值", "100.00", "100.00" } };
		for (int i = 0; i < rows.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(rows[i][0], text(row, R.id.financial_title));
			assertEquals(rows[i][1], text(row, R.id.financial_changemoney));
			assertEquals(rows[i][2], text(row, R.id.tv_money));
		}
	}

	@Test
	public void aLaterLedgerPageThatCannotBeReadKeepsTheRowsAndIsAskedAgain() {
		LoginTest.logIn("13810000006");
		// Eleven rows fill the first page of 10 and leave one for page two.
		for (int i = 0; i < 11; i++) {
			backend.insert("accountledger", Backend.row("userid", user("13810000006").get("id"), "changesamount", "1.00",
					"currentbalance", "1.00", "changestype", "1", "operatorway", "1"));
		}
		ListView lv = (ListView) open(MyFinancialActivity.class, new Intent()).findViewById(R.id.lv_financial_list);
		assertEquals(10, lv.getAdapter().getCount());
		int[] asked = { 0 };
		// Replaces the ledger endpoint with a reply of state "success" and no content, so every
		// later page fails to parse.
		backend.on("UserFinancialRecord", c -> {
			asked[0]++;
			return new Backend.Raw(Backend.row("state", "success"));
		});
		// Scrolling to the last row twice asks twice: the failed page is not marked done, and the
		// list keeps its rows.
		for (int i = 0; i < 2; i++) {
			lv.setSelection(9);
			settle();
		}
		assertEquals("解析数据异常", toast());
		assertTrue(lv.isShown());
		assertEquals(2, asked[0]);
	}

	/** Fills InvoiceActivity (as RoutInvoiceActivity started it) and submits it. */
	private static InvoiceActivity applyInvoice(Intent it) {
		// Fills the title, contact, phone and address fields, ticks cb_you, then submits.
		InvoiceActivity a = open(InvoiceActivity.class, it);
		((EditText) a.findViewById(R.id.et_headname)).setText("杭州某公司");
		((EditText) a.findViewById(R.id.et_name)).setText("王五");
		((EditText) a.findViewById(R.id.et_num)).setText("13810000009");
		((EditText) a.findViewById(R.id.et_placedetail)).setText("文三路1号");
		((CheckBox) a.findViewById(R.id.cb_you)).setChecked(true);
		a.findViewById(R.id.bt_submit).performClick();
		settle();
		return a;
	}

	@Test
	public void invoicingTwoRidesTakesThemOffTheList() throws Exception {
		LoginTest.logIn("13810000004");
		call("UseRechargeCard", "CardId", "8800100001");
		// 100.00 recharged and three rides of 12.00 paid leave three invoiceable rides.
		for (int i = 0; i < 3; i++) paidRide();
		RoutInvoiceActivity a = open(RoutInvoiceActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv);
		assertEquals(3, lv.getAdapter().getCount());
		// the select-all box of the bottom bar (each row holds a cb_check too)
		View all = ((View) a.findViewById(R.id.tv_next).getParent()).findViewById(R.id.cb_check);
		all.performClick();
		assertEquals("共选择： 3个", text(a, R.id.tv_totalnumber));
		// Ticking then unticking all clears the selection before rows 0 and 1 are ticked: 2 × 12.0
		// = "24.0".
		all.performClick();
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		assertEquals("共选择： 2个行程", text(a, R.id.tv_totalnumber));
		assertEquals("总价： 24.0(满200包邮)", text(a, R.id.tv_totalmoney));
		a.findViewById(R.id.tv_next).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("24.0", it.getStringExtra("money"));
		InvoiceActivity invoice = applyInvoice(it);
		assertEquals("发票申请已提交", toast());
		assertTrue(invoice.isFinishing());
		// The invoice row stores the ids extra as orderids.
		Map<String, Object> row = backend.table("invoices").get(0);
		assertEquals(it.getStringExtra("ids"), row.get("orderids"));
		assertEquals("杭州某公司", row.get("title"));
		// Reopening lists only the third ride, whose id is reused below.
		lv = (ListView) open(RoutInvoiceActivity.class, new Intent()).findViewById(R.id.lv);
		assertEquals(1, lv.getAdapter().getCount());
		String third = ((RoutInvoiceInfo) lv.getAdapter().getItem(0)).getId();
		// rides already invoiced, or another user's, are refused
		assertFalse(applyInvoice(it).isFinishing());
		assertTrue(toast().endsWith("不存在或已开票"));
		LoginTest.logIn("13810000005");
		assertFalse(applyInvoice(new Intent().putExtra("money", "12.0").putExtra("ids", third)).isFinishing());
		assertEquals("订单" + third + "不存在或已开票", toast());
		// Neither refusal adds an invoice.
		assertEquals(1, backend.table("invoices").size());
	}

	@Test
	public void tickedTripsAddUpToTheCent() {
		LoginTest.logIn("13810000007");
		for (String paid : new String[] { "0.10", "0.20" }) {
			// Orders are inserted directly with paymoney 0.10 and 0.20; the total must read "0.3",
			// not the 0.30000000000000004 that adding the two doubles gives.
			backend.insert("orders", Backend.row("userid", user("13810000007").get("id"), "paystate", "1", "paymoney", paid));
		}
		RoutInvoiceActivity a = open(RoutInvoiceActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv);
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		assertEquals("总价： 0.3(满200包邮)", text(a, R.id.tv_totalmoney));
		// Unticking both rows brings the total back to "0.0"; select-all then gives "0.3" again.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		assertEquals("总价： 0.0(满200包邮)", text(a, R.id.tv_totalmoney));
		((View) a.findViewById(R.id.tv_next).getParent()).findViewById(R.id.cb_check).performClick();
		assertEquals("总价： 0.3(满200包邮)", text(a, R.id.tv_totalmoney));
	}

	@Test
	public void cardBindingGoesToTheDetailsWhichAreNotOpenYet() {
		BindCardFirstActivity a = open(BindCardFirstActivity.class, new Intent());
		// The first binding screen leads to the second, whose next step is not open yet.
		a.findViewById(R.id.fl_bindcard).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(BindCardSecondActivity.class.getName(), it.getComponent().getClassName());
		open(BindCardSecondActivity.class, it).findViewById(R.id.bt_next).performClick();
		assertEquals("暂未开放", toast());
	}

	@Test
	public void bankCardRechargeAgreementOpensTheRules() {
		BankCardRechargeActivity a = open(BankCardRechargeActivity.class, new Intent());
		TextView link = (TextView) a.findViewById(R.id.tv_zhifu_xieyi);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(XieYiActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("预约叫车使用规定", it.getStringExtra("showtype"));
	}
}
