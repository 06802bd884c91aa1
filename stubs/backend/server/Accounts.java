/*
 * Part of the backend stand-in (see Backend): verification codes, log-in, the user's profile and
 * the articles.
 */
package server;

import static server.Backend.row;
import static server.Backend.str;

import java.util.Map;
import java.util.Random;

import server.Backend.Faild;

class Accounts {

	/** The fields of a user that the app reads (entity LoginResult). */
	static final String[] USERINFO = { "id", "nickname", "headportrait", "realname", "bindphone", "idcard",
			"driverlicense", "realnamecertification", "userstate", "balance", "deposit", "raisebalance",
			"israiseuser", "balance2", "cardbalance", "registriontime", "lastlogintime" };

	private static final Random random = new Random();

	static void register(Backend b) {
		for (Map<String, Object> a : b.table("articles")) {
			b.page("article/" + str(a, "id"), str(a, "mark"), str(a, "text"));
		}

		b.on("SendVerificationCode", c -> {
			String mobile = c.need("Mobile");
			if (!mobile.matches("1\\d{10}")) throw new Faild("手机号码格式不正确");
			String code = String.format("%04d", random.nextInt(10000));
			b.codes.put(mobile, code);
			System.out.println("[backend] verification code for " + mobile + ": " + code);
			c.message = "验证码已发送";
			return null;
		});

		b.on("Login", c -> {
			String mobile = c.need("Mobile");
			String code = c.need("VerificationCode");
			if (!code.equals(b.codes.get(mobile))) throw new Faild("验证码错误");
			b.codes.remove(mobile);
			Map<String, Object> user = b.find("users", "bindphone", mobile);
			if (user == null) {
				user = b.insert("users", row("nickname", "", "headportrait", "", "realname", "", "bindphone", mobile,
						"idcard", "", "driverlicense", "", "realnamecertification", "1", "userstate", "0", "balance", "0",
						"deposit", "0", "raisebalance", "0", "israiseuser", "0", "balance2", "0", "cardbalance", "0",
						"registriontime", b.time()));
			}
			user.put("equipmentid", c.need("EquipmentID"));
			user.put("lastlogintime", b.time());
			user.put("latitude", c.p("Latitude"));
			user.put("longitude", c.p("Longitude"));
			c.message = "登录成功";
			return userinfo(user);
		});

		b.onUser("GetUserInfo", c -> userinfo(c.user));

		b.on("GetArticle", c -> {
			Map<String, Object> a = b.find("articles", "mark", c.p("Mark"));
			if (a == null) throw new Faild("没有找到该文章");
			return row("url", c.base + "article/" + str(a, "id"), "title", str(a, "mark"), "text", str(a, "text"));
		});
	}

	/** content.userinfo as Login and GetUserInfo answer it. */
	static Map<String, Object> userinfo(Map<String, Object> user) {
		return row("userinfo", Backend.pick(user, USERINFO));
	}
}
