/*
 * Part of the backend stand-in (see Backend): the owner programme. Applications to join (table
 * raiseapply: state 1 under review, 2 approved, 3 refused) and the operator's review of them, the
 * owner's car with its photos and riders' comments (table vehiclecomments), the rides on it and
 * its maintenance log (table maintainlogs), the coin ledger, the bank card (table bankcards) and
 * withdrawals of coins (table withdrawals).
 */
package server;

import static server.Backend.num;
import static server.Backend.row;
import static server.Backend.str;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Backend.Call;
import server.Backend.Faild;

public class Owners {

	static final String[] STATES = { "", "审核中", "审核通过", "审核未通过" };

	static void register(Backend b) {
		b.onUser("UserRaiseApply", c -> {
			Map<String, Object> last = apply(b, c.userId());
			if (last != null && "1".equals(str(last, "state"))) throw new Faild("您的众筹信息正在审核中，请勿重复提交！");
			if (last != null && "2".equals(str(last, "state"))) throw new Faild("您已经加入电斑马众筹");
			Map<String, Object> a = b.insert("raiseapply", row("userid", c.userId(), "name", c.need("Name"), "linkphone",
					c.need("LinkPhone"), "vehicleremark", c.need("CarDesc"), "vehiclepic1", "", "vehiclepic2", "",
					"vehiclepic3", "", "state", "1", "reviewnote", "", "applytime", b.time(), "replytime", ""));
			a.put("vehiclepic1", "raiseapply/" + str(a, "id") + ".jpg");
			b.files.put(str(a, "vehiclepic1"), Base64.getMimeDecoder().decode(c.need("CarImage")));
			c.message = "提交成功，请等待审核";
			return null;
		});

		b.onUser("GetUserRaiseApply", c -> {
			Map<String, Object> a = apply(b, c.userId());
			if (a == null) throw new Faild("您还没有提交加入申请");
			Map<String, Object> info = new LinkedHashMap<String, Object>(a);
			info.put("state_message", STATES[Integer.parseInt(str(a, "state"))]);
			return row("userraisereplyinfo", info);
		});

		b.onUser("RaiseMyVehicle", c -> {
			Map<String, Object> v = b.find("vehicles", "ownerid", c.userId());
			if (v == null) throw new Faild("您还没有加入运营的车辆");
			List<Map<String, Object>> all = b.where("vehiclecomments", "vehicleid", str(v, "id"));
			// a car with no comments still shows, with an empty first page
			List<Map<String, Object>> comments = all.isEmpty() && "1".equals(c.p("CurrentPage"))
					? all : numbered(all, c);
			List<String> urls = new ArrayList<String>();
			for (String path : str(v, "vehicleimages").split(";")) {
				if (!path.isEmpty()) urls.add(c.base + path);
			}
			// the app reads the photos and the name beside content, not in it
			Map<String, Object> reply = row("state", "success", "message", "操作成功", "vehicleimages",
					String.join(";", urls), "vehiclename", str(v, "name"));
			reply.put("content", row("vehiclecomments", comments));
			return new Backend.Raw(reply);
		});

		b.onUser("GetOrderListByVehicle", c -> {
			List<Map<String, Object>> rides = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : b.table("orders")) {
				if (str(b.find("vehicles", "id", o.get("vehicleid")), "ownerid").equals(c.userId())) rides.add(o);
			}
			return row("ordersinfo", numbered(rides, c));
		});

		b.onUser("GetVehicleMaintainLog", c -> {
			List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : b.where("vehicles", "ownerid", c.userId())) {
				logs.addAll(b.where("maintainlogs", "vehicleid", str(v, "id")));
			}
			return row("vehiclemaintainloginfo", numbered(logs, c));
		});

		b.onUser("UserRaiseFinancialRecord", c -> row("userraisefinancialinfo",
				numbered(b.where("coinledger", "userid", c.userId()), c)));

		b.onUser("GetUseBankCardByUser", c -> {
			Map<String, Object> card = b.find("bankcards", "userid", c.userId());
			if (card == null) throw new Faild("您还没有绑定银行卡");
			return row("userbankcardinfo", card);
		});

		b.onUser("UserBindBankCard", c -> {
			if (b.find("bankcards", "userid", c.userId()) != null) throw new Faild("您已绑定银行卡");
			Map<String, Object> card = b.insert("bankcards", row("userid", c.userId(), "createtime", b.time()));
			card.putAll(cardFields(c));
			c.message = "绑定成功";
			return null;
		});

		b.onUser("UseModifyBankCard", c -> {
			Map<String, Object> card = b.find("bankcards", "id", c.need("BankCardID"));
			if (card == null || !str(card, "userid").equals(c.userId())) throw new Faild("没有找到该银行卡");
			card.putAll(cardFields(c));
			c.message = "修改成功";
			return null;
		});

		b.onUser("GetUserRaiseWithdrawalApplyByUser", c -> row("applyinfo",
				numbered(b.where("withdrawals", "userid", c.userId()), c)));

		b.onUser("UserRaiseWithdrawalApply", c -> {
			double money = c.num("Money");
			if (money <= 0) throw new Faild("请输入正确的提现金额");
			if (money > num(c.user, "raisebalance")) throw new Faild("斑马币余额不足");
			if (b.find("bankcards", "userid", c.userId()) == null) throw new Faild("请先绑定银行卡");
			Rides.coinLedger(b, c.user, -money, "2", "1", "提现申请");
			b.insert("withdrawals", row("userid", c.userId(), "withdrawalmoney", Rides.money(money), "applytime", b.time(),
					"dotime", "", "applystate", "1", "applystatemsg", "审核中"));
			c.message = "提现申请已提交";
			return null;
		});
	}

	/**
	 * The operator's review of an application (not a method of the app): with a vehicle id it is
	 * approved, the user becomes an owner and owns that car, the application's photos becoming the
	 * car's; without one it is refused with the note.
	 */
	public static void review(Backend b, String applyId, String vehicleId, String note) {
		synchronized (b) {
			Map<String, Object> a = b.find("raiseapply", "id", applyId);
			a.put("state", vehicleId == null ? "3" : "2");
			a.put("reviewnote", note);
			a.put("replytime", b.time());
			if (vehicleId == null) return;
			b.find("users", "id", a.get("userid")).put("israiseuser", "1");
			Map<String, Object> v = b.find("vehicles", "id", vehicleId);
			v.put("ownerid", str(a, "userid"));
			v.put("vehicleimages", String.join(";", str(a, "vehiclepic1"), str(a, "vehiclepic2"), str(a, "vehiclepic3")));
		}
	}

	/** The user's latest application, or null. */
	private static Map<String, Object> apply(Backend b, String userId) {
		List<Map<String, Object>> all = b.where("raiseapply", "userid", userId);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private static Map<String, Object> cardFields(Call c) {
		return row("accountname", c.need("AccountName"), "account", c.need("Account"), "bankname", c.need("BankName"),
				"openbank", c.need("OpenBank"));
	}

	/** The page asked for of copies of the rows, newest first, each with its rownum. */
	private static List<Map<String, Object>> numbered(List<Map<String, Object>> rows, Call c) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			Map<String, Object> r = new LinkedHashMap<String, Object>(rows.get(i));
			r.put("rownum", String.valueOf(out.size() + 1));
			out.add(r);
		}
		return Backend.page(out, c);
	}
}
