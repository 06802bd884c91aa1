/*
 * Part of the backend stand-in (see Backend): reservations (booking a car for a later day), the
 * user's rides and the trace of a ride.
 *
 * Reservations (table reservations): state "0" waiting to be handled, "1" car handed over.
 */
package server;

import static server.Backend.row;
import static server.Backend.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Backend.Faild;

class Trips {

	static void register(Backend b) {
		b.onUser("UserReservation", c -> {
			b.insert("reservations", row("userid", c.userId(), "mobile", c.need("Mobile"), "usetime", c.need("UseTime"),
					"address", c.need("Address"), "latitude", c.p("Latitude"), "longitude", c.p("Longitude"),
					"returnaddress", c.need("ReturnAddress"), "returnlatitude", c.p("ReturnLatitude"),
					"returnlongitude", c.p("ReturnLongitude"), "usedays", c.need("UseDays"),
					"deliverycost", c.need("DeliveryCost"), "createtime", b.time(), "state", "0", "statetext", "等待处理"));
			c.message = "预约成功";
			return null;
		});

		b.onUser("GetReservationByUser", c -> row("recordinfo", Backend.page(newestFirst(b, "reservations", c.userId()), c)));

		b.onUser("GetOrderListByUser", c -> {
			List<Map<String, Object>> orders = newestFirst(b, "orders", c.userId());
			if (orders.isEmpty()) throw new Faild("您还没有行程记录");
			List<Map<String, Object>> numbered = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : orders) {
				Map<String, Object> n = new LinkedHashMap<String, Object>(o);
				n.put("rownum", String.valueOf(numbered.size() + 1));
				numbered.add(n);
			}
			return row("ordersinfo", Backend.page(numbered, c));
		});

		// the points recorded for the order between begin and end (times compare as text)
		b.onUser("GetVehicleTrace", c -> {
			List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : b.where("traces", "orderid", c.need("OrderID"))) {
				String at = str(t, "recordtime");
				if (str(t, "vehicleid").equals(c.p("VehicleID")) && at.compareTo(c.need("begin")) >= 0
						&& at.compareTo(c.need("end")) <= 0) points.add(t);
			}
			return row("vehicletrace", points);
		});
	}

	/** The user's rows of the table, the last added first. */
	private static List<Map<String, Object>> newestFirst(Backend b, String table, String userId) {
		List<Map<String, Object>> rows = b.where(table, "userid", userId);
		Collections.reverse(rows);
		return rows;
	}
}
