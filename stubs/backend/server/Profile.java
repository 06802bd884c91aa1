/*
 * Part of the backend stand-in (see Backend): editing the profile, the real-name check, and each
 * user's messages (their own read state and removals over the seeded messages of a module).
 */
package server;

import static server.Backend.row;
import static server.Backend.str;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import server.Backend.Call;
import server.Backend.Faild;

class Profile {

	/** The user field each picture SetType fills. */
	private static final String[] PICTURES = { null, "headportrait", null, null, null, "idcard", "driverlicense" };

	static void register(Backend b) {
		for (Map<String, Object> m : b.table("messages")) {
			b.page("message/" + str(m, "id"), str(m, "messagetitle"), str(m, "text"));
		}

		b.onUser("SetUserInfo", c -> {
			String type = c.need("SetType");
			String content = c.need("Content");
			if (type.equals("1") || type.equals("5") || type.equals("6")) {
				byte[] picture;
				try {
					picture = Base64.getMimeDecoder().decode(content);
				} catch (IllegalArgumentException e) {
					throw new Faild("图片格式不正确");
				}
				String path = "upload/" + c.userId() + "_" + type + "_" + b.now() + ".jpg";
				b.files.put(path, picture);
				c.user.put(PICTURES[Integer.parseInt(type)], c.base + path);
			} else if (type.equals("2")) {
				c.user.put("realname", content);
			} else if (type.equals("3")) {
				c.user.put("nickname", content);
			} else if (type.equals("4")) {
				if (!c.need("VerificationCode").equals(b.codes.get(content))) throw new Faild("验证码错误");
				Map<String, Object> other = b.find("users", "bindphone", content);
				if (other != null && other != c.user) throw new Faild("该手机号已被其他用户绑定");
				b.codes.remove(content);
				c.user.put("bindphone", content);
			} else {
				throw new Faild("参数SetType不正确");
			}
			c.message = "修改成功";
			return Accounts.userinfo(c.user);
		});

		b.onUser("IdentityVerification", c -> {
			String name = c.need("RealName");
			String number = c.need("IDCard").toUpperCase();
			if (!validIdNumber(number)) throw new Faild("身份证号码不正确");
			c.user.put("realname", name);
			c.user.put("idnumber", number);
			c.user.put("realnamecertification", "4");
			c.message = "认证成功";
			return null;
		});

		b.onUser("GetNoReadMessages", c -> row("messages", messages(c, "")));
		b.onUser("GetReadedMessages", c -> row("messages", messages(c, "read")));
		b.onUser("GetNoReadMessageCount", c -> row("count", String.valueOf(messages(c, "").size())));

		b.onUser("UserReadMessage", c -> {
			state(c).put("state", "read");
			return null;
		});

		b.onUser("UserRemoveMessage", c -> {
			state(c).put("state", "removed");
			c.message = "删除成功";
			return null;
		});
	}

	/** The user's messages of the module in the given state ("" unread), newest first. */
	private static List<Map<String, Object>> messages(Call c, String state) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : c.b.where("messages", "moduletype", c.need("ModuleType"))) {
			if (!str(userState(c, str(m, "id")), "state").equals(state)) continue;
			list.add(row("id", str(m, "id"), "messagetitle", str(m, "messagetitle"), "messageurl", c.base + "message/" + str(m, "id"),
					"releasetime", str(m, "releasetime"), "messagetypemsg", str(m, "messagetypemsg")));
		}
		list.sort((x, y) -> str(y, "releasetime").compareTo(str(x, "releasetime")));
		return list;
	}

	private static Map<String, Object> userState(Call c, String messageId) {
		for (Map<String, Object> s : c.b.where("messagestates", "userid", c.userId())) {
			if (str(s, "messageid").equals(messageId)) return s;
		}
		return null;
	}

	/** The user's own state row of MessageID, made on first use; a removed message is gone. */
	private static Map<String, Object> state(Call c) {
		String id = c.need("MessageID");
		if (c.b.find("messages", "id", id) == null) throw new Faild("没有找到该消息");
		Map<String, Object> s = userState(c, id);
		if (s == null) s = c.b.insert("messagestates", row("userid", c.userId(), "messageid", id, "state", ""));
		if (str(s, "state").equals("removed")) throw new Faild("没有找到该消息");
		return s;
	}

	/** 18 characters: 17 digits and the GB 11643 check character. */
	private static boolean validIdNumber(String n) {
		if (!n.matches("\\d{17}[\\dX]")) return false;
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (n.charAt(i) - '0') * weights[i];
		return n.charAt(17) == "10X98765432".charAt(sum % 11);
	}
}
