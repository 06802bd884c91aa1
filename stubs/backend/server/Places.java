/*
 * Part of the backend stand-in (see Backend): the details of a vehicle, a charging pile and a pit
 * (with the pictures and pages this server serves for them) and the users' often-used addresses.
 */
package server;

import static server.Backend.num;
import static server.Backend.pick;
import static server.Backend.row;
import static server.Backend.str;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import server.Backend.Call;
import server.Backend.Faild;

class Places {

	static void register(Backend b) {
		b.on("GetVehicleInfoByID", c -> {
			Map<String, Object> v = b.find("vehicles", "id", c.p("VehicleID"));
			if (v == null) throw new Faild("没有找到该车辆");
			Map<String, Object> parking = b.find("parkings", "id", str(v, "parkingid"));
			Map<String, Object> info = pick(v, "id", "name", "electricity", "range", "rentprice", "hourprice",
					"maxhours", "insurance", "vehiclecolor", "parkingid");
			info.put("minutesprice", String.format("%.2f", num(v, "hourprice") / 60));
			info.put("distance", distance(c, v));
			info.put("address", str(parking, "address"));
			info.put("parkingname", str(parking, "name"));
			info.put("detailsimg", pictures(b, c, "vehicles", v));
			String dir = "vehicles/" + str(v, "id") + "/";
			info.put("vehicleremark", page(b, c, dir + "remark.html", "车辆详情", str(v, "vehicleremark")));
			info.put("pricesystem", page(b, c, dir + "price.html", "计费规则", "每小时" + str(v, "hourprice")
					+ "元，最长计费" + str(v, "maxhours") + "小时，保险费" + str(v, "insurance") + "元。"));
			info.put("transportinformation", page(b, c, dir + "traffic.html", "交通信息", str(v, "transportinformation")));
			return row("vehicleinfo", info);
		});
		station(b, "GetChargingPieInfoByID", "ChargingPieID", "chargingpies", "chargingpieinfo", "充电桩");
		station(b, "GetPitsInfoByID", "PitsID", "pits", "pitsinfo", "维修站");

		b.onUser("GetOftenAddressByUser", c -> {
			List<Map<String, Object>> list = b.where("addresses", "userid", c.userId());
			if (list.isEmpty()) throw new Faild("您还没有常用地址");
			return row("addressinfo", list);
		});
		b.onUser("AddOftenAddress", c -> {
			b.insert("addresses", address(c, row("userid", c.userId())));
			c.message = "添加成功";
			return null;
		});
		b.onUser("ModifyOftenAddress", c -> {
			address(c, own(b, c));
			c.message = "修改成功";
			return null;
		});
		b.onUser("DelOftenAddressByID", c -> {
			b.table("addresses").remove(own(b, c));
			c.message = "删除成功";
			return null;
		});
	}

	/** A pile's or a pit's details, by the id the client sends. */
	private static void station(Backend b, String method, String idParam, String table, String key, String kind) {
		b.on(method, c -> {
			Map<String, Object> s = b.find(table, "id", c.p(idParam));
			if (s == null) throw new Faild("没有找到该" + kind);
			Map<String, Object> info = pick(s, "id", "name", "address", "mobile", "telephone", "servicetime");
			info.put("distance", distance(c, s));
			info.put("detailsimg", pictures(b, c, table, s));
			info.put("description", page(b, c, table + "/" + str(s, "id") + "/description.html", str(s, "name"),
					str(s, "description")));
			return row(key, info);
		});
	}

	/** Km from the point the client sent to the row's place, to two decimals. */
	private static double distance(Call c, Map<String, Object> r) {
		double km = Backend.distanceKm(c.num("Latitude"), c.num("Longitude"), num(r, "latitude"), num(r, "longitude"));
		return Math.round(km * 100) / 100.0;
	}

	/** Serves the row's two pictures (its colour, then a darker shade); their URLs joined by ";". */
	private static String pictures(Backend b, Call c, String table, Map<String, Object> r) throws IOException {
		String colour = str(r, "vehiclecolor");
		int rgb = colour.equals("红色") ? 0xD9534F : colour.equals("白色") ? 0xE0E0E0 : colour.equals("蓝色") ? 0x3F7FBF
				: table.equals("pits") ? 0xF0A030 : 0x1BA784;
		String dir = table + "/" + str(r, "id") + "/";
		b.files.put(dir + "1.png", png(rgb));
		b.files.put(dir + "2.png", png((rgb >> 1) & 0x7F7F7F));
		return c.base + dir + "1.png;" + c.base + dir + "2.png";
	}

	/** Serves a page of this title and text; its URL. */
	private static String page(Backend b, Call c, String path, String title, String text) {
		b.page(path, title, text);
		return c.base + path;
	}

	/** A solid 160x100 PNG of this colour (0xRRGGBB). */
	static byte[] png(int rgb) throws IOException {
		int w = 160, h = 100;
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (w * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** The address fields of the request, put into the row once all are valid. */
	private static Map<String, Object> address(Call c, Map<String, Object> a) {
		String title = c.need("ShortTitle"), address = c.need("Address");
		c.num("Latitude");
		c.num("Longitude");
		a.put("shorttitle", title);
		a.put("address", address);
		a.put("latitude", c.need("Latitude"));
		a.put("longitude", c.need("Longitude"));
		return a;
	}

	/** The user's address that AddressID names. */
	private static Map<String, Object> own(Backend b, Call c) {
		Map<String, Object> a = b.find("addresses", "id", c.need("AddressID"));
		if (a == null || !str(a, "userid").equals(c.userId())) throw new Faild("没有找到该地址");
		return a;
	}
}
