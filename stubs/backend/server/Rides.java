/*
 * Part of the backend stand-in (see Backend): the ride core. Booking a vehicle, the user's running
 * order and the commands on its vehicle, pricing and returning the ride, paying it, the account
 * and coin ledgers and the trace points recorded while an order runs.
 *
 * Orders (table orders): orderstate 0 failed, 1 running, 2 finished, 3 abnormal, 5 unpaid;
 * paystate 0 unpaid, 1 paid. Vehicles: state "0" free / "1" rented, lockstate "1" locked / "0"
 * unlocked, seatstate "1" open / "0" closed, findrequests counts the find requests.
 */
package server;

import static server.Backend.num;
import static server.Backend.row;
import static server.Backend.str;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import server.Backend.Call;
import server.Backend.Faild;

class Rides {

	static final String UNPAID = "您当前有未支付订单，请完成支付后重试";
	static final String NO_PARKING = "您当前所在位置无法还车";
	/** How far from a parking a ride may still be returned there. */
	static final double RETURN_KM = 0.5;
	/** The owner's share of a ride's fare when the vehicle names none. */
	static final double COMMISSION = 0.3;

	static void register(Backend b) {
		b.onUser("UserOrderVehicle", c -> {
			if (running(b, c) != null) throw new Faild("您当前有进行中的订单");
			for (Map<String, Object> o : b.where("orders", "userid", c.userId())) {
				if ("5".equals(str(o, "orderstate"))) throw new Faild(UNPAID);
			}
			Map<String, Object> v = b.find("vehicles", "id", c.need("VehicleID"));
			if (v == null) throw new Faild("没有找到该车辆");
			if (!"0".equals(str(v, "state"))) throw new Faild("该车辆已被预约");
			Map<String, Object> p = b.find("parkings", "id", v.get("parkingid"));
			String ratio = str(v, "ownerid").isEmpty() ? "0"
					: str(v, "raisecommissionratio").isEmpty() ? String.valueOf(COMMISSION) : str(v, "raisecommissionratio");
			Map<String, Object> o = b.insert("orders", row("ordernum", "", "userid", c.userId(), "renttype", "1",
					"rentduration", c.p("RentTime") == null ? "0" : c.p("RentTime"), "vehicleid", str(v, "id"),
					"vehiclename", str(v, "name"), "starttime", b.time(), "startaddress", str(p, "address"), "endtime", "",
					"endaddress", "", "parkingname", "", "billingtime", "", "minutes", "0", "hours", "0", "mileage", "0",
					"insurance", "0", "settlementmoney", "0", "paymoney", "0", "paystate", "0", "payremark", "", "paytime", "",
					"orderstate", "1", "orderremark", "", "userprivilegeratio", "0", "raisecommissionratio", ratio,
					"raisecommissionmoney", "0", "finishedtime", ""));
			o.put("ordernum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(b.now())) + str(o, "id"));
			v.put("state", "1");
			trace(b, o, v);
			// a booking by scanning the vehicle's code opens it at once
			if ("1".equals(c.p("isopen"))) unlock(b, o, v);
			c.message = "预约成功";
			return null;
		});

		b.onUser("GetUserOrderVehicle", c -> {
			Map<String, Object> o = need(b, c);
			Map<String, Object> v = b.find("vehicles", "id", o.get("vehicleid"));
			Map<String, Object> ov = Backend.pick(v, "name", "model", "electricity", "range", "currentspeed",
					"expecthighestspeed", "latitude", "longitude");
			ov.put("vid", str(v, "id"));
			ov.put("lockstate", "0".equals(str(v, "lockstate")) ? "unlock" : "lock");
			ov.put("address", str(b.find("parkings", "id", v.get("parkingid")), "address"));
			ov.put("orderid", str(o, "id"));
			ov.put("starttime", str(o, "starttime"));
			ov.put("renttype", str(o, "renttype"));
			ov.put("rentduration", str(o, "rentduration"));
			ov.put("startminutes", price(b, new LinkedHashMap<String, Object>(o)).get("minutes"));
			ov.put("mileage", mileage(b, o));
			return row("ordervehicle", ov);
		});

		b.onUser("LookingVehicle", c -> {
			Map<String, Object> v = vehicle(b, c);
			v.put("findrequests", String.valueOf((long) num(v, "findrequests") + 1));
			c.message = "呼叫成功";
			return null;
		});

		b.onUser("StartVehicle", c -> {
			Map<String, Object> o = need(b, c);
			unlock(b, o, b.find("vehicles", "id", o.get("vehicleid")));
			c.message = "开锁成功";
			return null;
		});

		b.onUser("CloseVehicle", c -> {
			Map<String, Object> o = need(b, c);
			Map<String, Object> v = b.find("vehicles", "id", o.get("vehicleid"));
			v.put("lockstate", "1");
			trace(b, o, v);
			c.message = "锁车成功";
			return null;
		});

		b.onUser("OpenVehicleSeat", c -> {
			vehicle(b, c).put("seatstate", "1");
			c.message = "开座成功";
			return null;
		});

		b.onUser("GetReturnVehicleInfo", c -> {
			Map<String, Object> o = price(b, new LinkedHashMap<String, Object>(need(b, c)));
			o.put("parkingname", str(parking(b, c), "name"));
			o.put("diffmoney", o.get("paymoney"));
			return row("orderinfo", o);
		});

		b.onUser("ReturnVehicle", c -> {
			Map<String, Object> o = need(b, c);
			Map<String, Object> v = b.find("vehicles", "id", o.get("vehicleid"));
			// a return that names no place (the home screen's return tab) is placed where the vehicle reports it is
			if (c.p("ParkingID") == null && c.p("Latitude") == null) {
				c.p.put("Latitude", str(v, "latitude"));
				c.p.put("Longitude", str(v, "longitude"));
			}
			Map<String, Object> p = parking(b, c);
			if (p == null) throw new Faild(NO_PARKING);
			v.put("state", "0");
			v.put("lockstate", "1");
			v.put("parkingid", str(p, "id"));
			v.put("latitude", p.get("latitude"));
			v.put("longitude", p.get("longitude"));
			trace(b, o, v);
			price(b, o);
			o.put("mileage", mileage(b, o));
			o.put("endaddress", str(p, "address"));
			o.put("parkingname", str(p, "name"));
			boolean owes = num(o, "paymoney") > 0;
			o.put("orderstate", owes ? "5" : "2");
			if (!owes) paid(b, o, "无需支付");
			Map<String, Object> info = new LinkedHashMap<String, Object>(o);
			info.put("diffmoney", owes ? str(o, "paymoney") : "0.00");
			c.message = "还车成功";
			return row("orderinfo", info);
		});

		b.onUser("GetOrderById", c -> {
			Map<String, Object> o = order(b, c);
			Map<String, Object> info = new LinkedHashMap<String, Object>(o);
			info.put("balance", str(c.user, "balance"));
			info.put("raisebalance", str(c.user, "raisebalance"));
			return row("orderinfo", info);
		});

		b.onUser("UserOrderPay", c -> {
			Map<String, Object> o = order(b, c);
			if (!"5".equals(str(o, "orderstate"))) throw new Faild("该订单无需支付");
			double due = num(o, "paymoney");
			String remark = "租车消费，订单号" + str(o, "ordernum");
			String way = c.need("PayWay");
			if ("3".equals(way)) {
				if (num(c.user, "balance") < due) throw new Faild("账户余额不足");
				accountLedger(b, c.user, -due, "2", "3", remark);
				paid(b, o, "余额支付");
			} else if ("5".equals(way)) {
				if (num(c.user, "raisebalance") < due) throw new Faild("斑马币不足");
				coinLedger(b, c.user, -due, "5", "0", remark);
				paid(b, o, "斑马币支付");
			} else {
				throw new Faild("不支持的支付方式");
			}
			// the vehicle's owner earns his share of the fare in coins
			Map<String, Object> owner = b.find("users", "id", str(b.find("vehicles", "id", o.get("vehicleid")), "ownerid"));
			if (owner != null) {
				double share = num(o, "settlementmoney") * num(o, "raisecommissionratio");
				o.put("raisecommissionmoney", money(share));
				coinLedger(b, owner, share, "1", "0", "车辆出租提成，订单号" + str(o, "ordernum"));
			}
			c.message = "支付成功";
			return row("userorderpay", row("ordernum", str(o, "ordernum"), "paymoney", str(o, "paymoney")));
		});
	}

	/**
	 * Adds amount (negative to take) to the user's balance and writes the account ledger row
	 * (entity Bill). type: 1 recharge, 2 consumption, 3 platform adds, 4 platform takes; way
	 * (operatorway): 1 Alipay, 2 WeChat, 3 platform.
	 */
	static Map<String, Object> accountLedger(Backend b, Map<String, Object> user, double amount, String type, String way,
			String remark) {
		user.put("balance", money(num(user, "balance") + amount));
		return b.insert("accountledger", row("userid", str(user, "id"), "changesamount", money(amount), "currentbalance",
				str(user, "balance"), "changestype", type, "operatorway", way, "remark", remark, "changestime", b.time()));
	}

	/**
	 * Adds coins (negative to take) to the user's coins (raisebalance) and writes the coin ledger
	 * row (entity Bill). type: 1 income, 2 withdrawal, 3 platform adds, 4 platform takes, 5
	 * consumption; way (reflectway): 0 platform, 1 bank card, 2 cash, 3 the user's account.
	 */
	static Map<String, Object> coinLedger(Backend b, Map<String, Object> user, double coins, String type, String way,
			String remark) {
		user.put("raisebalance", money(num(user, "raisebalance") + coins));
		return b.insert("coinledger", row("userid", str(user, "id"), "changescoin", money(coins), "currentcoin",
				str(user, "raisebalance"), "changestype", type, "reflectway", way, "remark", remark, "changestime", b.time()));
	}

	static String money(double m) {
		return String.format(Locale.ROOT, "%.2f", m);
	}

	/** The user's running order, or null. */
	private static Map<String, Object> running(Backend b, Call c) {
		for (Map<String, Object> o : b.where("orders", "userid", c.userId())) {
			if ("1".equals(str(o, "orderstate"))) return o;
		}
		return null;
	}

	private static Map<String, Object> need(Backend b, Call c) {
		Map<String, Object> o = running(b, c);
		if (o == null) throw new Faild("您当前没有进行中的订单");
		return o;
	}

	private static Map<String, Object> vehicle(Backend b, Call c) {
		return b.find("vehicles", "id", need(b, c).get("vehicleid"));
	}

	/** The user's order that OrderNum names. */
	private static Map<String, Object> order(Backend b, Call c) {
		Map<String, Object> o = b.find("orders", "ordernum", c.need("OrderNum"));
		if (o == null || !str(o, "userid").equals(c.userId())) throw new Faild("没有找到该订单");
		return o;
	}

	/** Unlocks the vehicle; the first unlock starts the billing. */
	private static void unlock(Backend b, Map<String, Object> o, Map<String, Object> v) {
		v.put("lockstate", "0");
		if (str(o, "billingtime").isEmpty()) o.put("billingtime", b.time());
		trace(b, o, v);
	}

	private static void paid(Backend b, Map<String, Object> o, String remark) {
		o.put("orderstate", "2");
		o.put("paystate", "1");
		o.put("paytime", b.time());
		o.put("payremark", remark);
		o.put("finishedtime", b.time());
	}

	/**
	 * Prices the ride from its billing start to now into o: hourprice per started hour, at most
	 * hourprice × maxhours per 24 hours, plus the insurance once the billing has started.
	 */
	private static Map<String, Object> price(Backend b, Map<String, Object> o) throws Exception {
		Map<String, Object> v = b.find("vehicles", "id", o.get("vehicleid"));
		boolean started = !str(o, "billingtime").isEmpty();
		long ms = !started ? 0
				: Math.max(0, b.now() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(o, "billingtime")).getTime());
		long hours = started ? Math.max(1, (ms + 3599999) / 3600000) : 0;
		double hp = num(v, "hourprice"), cap = hp * num(v, "maxhours");
		double fee = hours / 24 * Math.min(24 * hp, cap) + Math.min(hours % 24 * hp, cap);
		double insurance = started ? num(v, "insurance") : 0;
		o.put("endtime", b.time());
		o.put("minutes", String.valueOf((ms + 59999) / 60000));
		o.put("hours", String.valueOf(hours));
		o.put("insurance", money(insurance));
		o.put("settlementmoney", money(fee));
		o.put("paymoney", money(fee + insurance));
		return o;
	}

	/** The parking of the scanned ParkingID, else the nearest within RETURN_KM of Latitude/Longitude, else null. */
	private static Map<String, Object> parking(Backend b, Call c) {
		String id = c.p("ParkingID");
		if (id != null && !id.trim().isEmpty()) return b.find("parkings", "id", id.trim());
		double lat, lng;
		try {
			lat = Double.parseDouble(c.p("Latitude"));
			lng = Double.parseDouble(c.p("Longitude"));
		} catch (Exception e) {
			return null;
		}
		Map<String, Object> best = null;
		double km = RETURN_KM;
		for (Map<String, Object> p : b.table("parkings")) {
			double d = Backend.distanceKm(lat, lng, num(p, "latitude"), num(p, "longitude"));
			if (d <= km) {
				best = p;
				km = d;
			}
		}
		return best;
	}

	/** Records where the order's vehicle is now (table traces, entity VehicleTrace). */
	private static void trace(Backend b, Map<String, Object> o, Map<String, Object> v) {
		b.insert("traces", row("orderid", str(o, "id"), "vehicleid", str(v, "id"), "bd_latitude", num(v, "latitude"),
				"bd_longitude", num(v, "longitude"), "speed", str(v, "currentspeed"), "power", str(v, "electricity"),
				"lockstate", str(v, "lockstate"), "recordtime", b.time()));
	}

	/** Km along the order's trace points. */
	private static String mileage(Backend b, Map<String, Object> o) {
		double km = 0;
		Map<String, Object> last = null;
		for (Map<String, Object> t : b.where("traces", "orderid", str(o, "id"))) {
			if (last != null) km += Backend.distanceKm(num(last, "bd_latitude"), num(last, "bd_longitude"),
					num(t, "bd_latitude"), num(t, "bd_longitude"));
			last = t;
		}
		return String.format(Locale.ROOT, "%.1f", km);
	}
}
