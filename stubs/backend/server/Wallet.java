/*
 * Part of the backend stand-in (see Backend): the wallet. Recharge cards, the account ledger as
 * the user reads it, and invoices for paid rides (table invoices; an invoiced order holds its
 * invoiceid).
 */
package server;

import static server.Backend.num;
import static server.Backend.row;
import static server.Backend.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Backend.Faild;

class Wallet {

	static void register(Backend b) {
		b.onUser("UseRechargeCard", c -> {
			Map<String, Object> card = b.find("rechargecards", "cardid", c.need("CardId"));
			if (card == null) throw new Faild("充值卡不存在");
			if (!str(card, "userid").isEmpty()) throw new Faild("该充值卡已被使用");
			card.put("userid", c.userId());
			card.put("usetime", b.time());
			Rides.accountLedger(b, c.user, num(card, "money"), "1", "3", "充值卡充值，卡号" + str(card, "cardid"));
			c.message = "充值成功，充值金额" + Rides.money(num(card, "money")) + "元";
			return null;
		});

		// newest first; rownum numbers the rows in that order (entity Bill sorts by it)
		b.onUser("UserFinancialRecord", c -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : b.where("accountledger", "userid", c.userId())) {
				rows.add(0, new LinkedHashMap<String, Object>(r));
			}
			for (int i = 0; i < rows.size(); i++) rows.get(i).put("rownum", String.valueOf(i + 1));
			return row("userfinancialinfo", Backend.page(rows, c));
		});

		b.onUser("GetCanInvoiceInfo", c -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : b.where("orders", "userid", c.userId())) {
				if (!"1".equals(str(o, "paystate")) || num(o, "paymoney") <= 0 || o.containsKey("invoiceid")) continue;
				rows.add(row("id", str(o, "id"), "name", str(o, "vehiclename"), "ordernum", str(o, "ordernum"),
						"changesamount", str(o, "paymoney"), "totalmoney", str(o, "paymoney"), "settlementmoney",
						str(o, "settlementmoney"), "changestime", str(o, "paytime")));
			}
			return row("ordersinfo", Backend.page(rows, c));
		});

		b.onUser("UserInvoiceApply", c -> {
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			for (String id : c.need("OrderIDs").split(",")) {
				Map<String, Object> o = b.find("orders", "id", id.trim());
				if (o == null || !str(o, "userid").equals(c.userId()) || !"1".equals(str(o, "paystate"))
						|| o.containsKey("invoiceid")) throw new Faild("订单" + id + "不存在或已开票");
				orders.add(o);
			}
			Map<String, Object> invoice = b.insert("invoices", row("userid", c.userId(), "orderids", c.p("OrderIDs"),
					"money", c.p("Money"), "title", c.p("Title"), "content", c.p("Content"), "name", c.p("Name"),
					"mobile", c.p("Mobile"), "address", c.p("Address"), "email", c.p("Email"), "applytime", b.time()));
			for (Map<String, Object> o : orders) o.put("invoiceid", str(invoice, "id"));
			c.message = "发票申请已提交";
			return null;
		});
	}
}
