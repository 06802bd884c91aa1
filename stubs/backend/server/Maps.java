/*
 * Part of the backend stand-in (see Backend): the map's endpoints (the address of a point,
 * parkings around it, a parking's free vehicles, address suggestions).
 */
package server;

import static server.Backend.num;
import static server.Backend.row;
import static server.Backend.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Backend.Call;
import server.Backend.Faild;

class Maps {

	static void register(Backend b) {
		b.on("GetLocationByGPS", c -> {
			Map<String, Object> place = byDistance(b.table("places"), c).get(0);
			return row("locationinfo", row("address", str(place, "address"), "name", str(place, "name")));
		});

		Backend.Endpoint parkings = c -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : Backend.page(byDistance(b.table("parkings"), c), c)) {
				Map<String, Object> r = new LinkedHashMap<String, Object>(p);
				r.put("distance", distance(p, c));
				r.put("vehicletotal", b.where("vehicles", "parkingid", p.get("id")).size());
				r.put("vehicleusable", free(b, p).size());
				list.add(r);
			}
			return row("parkinglist", list);
		};
		b.on("GetNearParking", parkings);
		b.on("GetAllParking", parkings);

		b.on("GetInfoByParkingID", c -> {
			Map<String, Object> p = b.find("parkings", "id", c.need("ParkingID"));
			if (p == null) throw new Faild("没有找到该停车点");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : free(b, p)) {
				Map<String, Object> r = new LinkedHashMap<String, Object>(v);
				r.put("parkingname", p.get("name"));
				r.put("parkingaddress", p.get("address"));
				r.put("distance", distance(v, c));
				list.add(r);
			}
			if (list.isEmpty()) throw new Faild("该停车点暂无可用车辆");
			list.sort(Comparator.comparingDouble((Map<String, Object> v) -> -num(v, "electricity")));
			return row("vehicleinfo", list);
		});

		b.on("GetAddressSuggestion", c -> {
			String keyword = c.need("AddressKeyword");
			List<Object> result = new ArrayList<Object>();
			for (Map<String, Object> p : b.table("places")) {
				if (str(p, "name").contains(keyword)) {
					result.add(row("uid", p.get("id"), "name", p.get("name"), "city", p.get("city"), "business",
							p.get("address"), "location", row("lat", p.get("latitude"), "lng", p.get("longitude"))));
				}
			}
			return new Backend.Raw(row("status", 0, "result", result));
		});
	}

	/** Free vehicles parked at the parking. */
	static List<Map<String, Object>> free(Backend b, Map<String, Object> parking) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : b.where("vehicles", "parkingid", parking.get("id"))) {
			if (str(v, "state").equals("0")) list.add(v);
		}
		return list;
	}

	/** km from the call's Latitude/Longitude to the row. */
	static double distance(Map<String, Object> row, Call c) {
		return Math.round(Backend.distanceKm(c.num("Latitude"), c.num("Longitude"), num(row, "latitude"),
				num(row, "longitude")) * 1000) / 1000.0;
	}

	/** The rows, nearest to the call's point first. */
	static List<Map<String, Object>> byDistance(List<Map<String, Object>> rows, Call c) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows);
		list.sort(Comparator.comparingDouble((Map<String, Object> r) -> distance(r, c)));
		return list;
	}
}
