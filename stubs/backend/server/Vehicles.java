/*
 * Part of the backend stand-in (see Backend): one vehicle by its id (the scanned code), the
 * users' comments and ratings on vehicles, and their fault reports.
 */
package server;

import static server.Backend.row;
import static server.Backend.str;

import java.util.LinkedHashMap;
import java.util.Map;

import server.Backend.Call;
import server.Backend.Faild;

class Vehicles {

	static void register(Backend b) {
		// the free vehicle, with its parking, as the one element of vehicleinfo
		b.on("GetInfoByVehicleID", c -> {
			Map<String, Object> v = vehicle(b, c);
			if (!"0".equals(str(v, "state"))) throw new Faild("该车辆已被预约");
			Map<String, Object> p = b.find("parkings", "id", v.get("parkingid"));
			Map<String, Object> info = new LinkedHashMap<String, Object>(v);
			info.put("parkingname", str(p, "name"));
			info.put("parkingaddress", str(p, "address"));
			return row("vehicleinfo", new Object[] { info });
		});

		// stored for the owner's vehicle page (RaiseMyVehicle); Coins are the ride's reward
		b.onUser("AddVehicleComments", c -> {
			Map<String, Object> v = vehicle(b, c);
			b.insert("vehiclecomments", row("vehicleid", str(v, "id"), "userid", c.userId(), "usernickname",
					c.p("UserNickName"), "commentscontent", c.need("Content"), "commentstime", b.time(),
					"model", c.p("Model"), "comfortable", c.p("Comfortable"), "operation", c.p("Operation"),
					"service", c.p("Service"), "useagain", c.p("UseAgain")));
			double coins = 0;
			try {
				coins = Double.parseDouble(c.p("Coins"));
			} catch (Exception e) {
				// none given, or not a number (PayActivity's Alipay/WeChat path passes the shown "12.00元"): no reward
			}
			if (coins > 0) Rides.coinLedger(b, c.user, coins, "3", "0", "评价奖励");
			c.message = "评论成功";
			return null;
		});

		b.onUser("UserReportFault", c -> {
			Map<String, Object> v = vehicle(b, c);
			b.insert("faultreports", row("vehicleid", str(v, "id"), "userid", c.userId(), "faulttype", c.p("FaultType"),
					"remark", c.p("Remark"), "reporttime", b.time()));
			c.message = "提交成功";
			return null;
		});
	}

	private static Map<String, Object> vehicle(Backend b, Call c) {
		Map<String, Object> v = b.find("vehicles", "id", c.need("VehicleID"));
		if (v == null) throw new Faild("没有找到该车辆");
		return v;
	}
}
