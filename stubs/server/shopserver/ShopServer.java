// Stand-in for the shop's HTTP server: every endpoint the app calls, answered from in-memory state
// seeded from shop-data.json (class path). JDK HttpServer and org.json; listens on 127.0.0.1.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {
	static final String[] PRICES = {"marketPrice", "salesPrice", "sunPrice", "moonPrice", "starPrice"};
	static final String PRIVATE = "/(appme|apporder|appmine|comments|withdrawal|dealer|recharge|pingxx|upload)/.*";
	static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("/apporder/getAllProvinces.json", "/apporder/logistics.html"));
	static final Set<String> MINUS = new HashSet<String>(Arrays.asList("/appme/info.json", "/apporder/confirm.json",
			"/apporder/submitOrder.json", "/apporder/operating.json", "/appme/addCollection.json", "/comments/save.json"));
	static final Map<String, String> STATES = new HashMap<String, String>();
	static {
		String[] s = {"1", "待付款", "3", "待发货", "5", "待收货", "10", "待评价", "15", "已完成", "20", "已取消", "25", "售后中"};
		for (int i = 0; i < s.length; i += 2) STATES.put(s[i], s[i + 1]);
	}

	private final HttpServer http;
	private final JSONObject data;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, JSONObject> areas = new HashMap<String, JSONObject>();
	private final Random rnd = new Random();
	private int seq = 1000;

	private ShopServer(int port) throws Exception {
		data = new JSONObject(new String(ShopServer.class.getClassLoader().getResourceAsStream("shop-data.json").readAllBytes(),
				StandardCharsets.UTF_8));
		index(data.getJSONArray("areas"), "0");
		JSONArray os = new JSONArray();
		for (JSONObject s : list("orders")) {
			JSONObject u = find("users", "id", s.optInt("user"));
			List<Line> ls = new ArrayList<Line>();
			for (JSONObject it : objs(s.optJSONArray("items")))
				ls.add(line(it.optString("goods"), "", it.optString("sku"), it.optInt("num"), lv(u)));
			JSONObject po = order(u, ls, find("addresses", "id", s.optInt("address")));
			po.put("createTime", s.optString("time"));
			setState(po, s.optString("state"));
			for (JSONObject go : objs(po.optJSONArray("goodsOrders")))
				go.put("wayBillNum", s.optString("wayBillNum")).put("shipTime", s.optString("shipTime"));
			os.put(po);
		}
		data.put("orders", os);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String lastCode(String target) {
		return codes.get(target);
	}

	public synchronized void setVersion(int code, String name) {
		try {
			data.getJSONObject("version").put("versionCode", code).put("versionName", name);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println("shop server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		URI u = ex.getRequestURI();
		System.out.println(ex.getRequestMethod() + " " + u);
		Map<String, String> q = new HashMap<String, String>();
		if (u.getRawQuery() != null) for (String p : u.getRawQuery().split("&")) {
			int i = p.indexOf('=');
			q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
		}
		Object r;
		int st = 200;
		try {
			r = route(u.getPath(), q, ex, ex.getRequestBody().readAllBytes());
			if (r == null) {
				st = 404;
				r = err("not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			st = 500;
			r = err("服务器错误");
		}
		String type = "application/json;charset=UTF-8";
		byte[] b;
		if (r instanceof byte[]) {
			b = (byte[]) r;
			type = u.getPath().startsWith("/download/") ? "application/vnd.android.package-archive"
					: b.length > 0 && b[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
		} else if (r instanceof String) {
			b = ((String) r).getBytes(StandardCharsets.UTF_8);
			type = "text/html;charset=UTF-8";
		} else b = r.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(st, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	@SuppressWarnings("unchecked")
	private Object route(String p, Map<String, String> q, HttpExchange ex, byte[] body) throws Exception {
		JSONObject me = tokens.get(s(q, "token"));
		int uid = me == null ? 0 : me.optInt("id");
		String[] m;
		if (p.startsWith("/resources/") || p.startsWith("/resource/") || p.startsWith("/dealer/license/") || p.matches(".*\\.(png|jpg|jpeg)"))
			return image(p);
		if (p.startsWith("/download/")) return "stand-in apk".getBytes(StandardCharsets.UTF_8);
		if ((m = match("/goods/categoryListAllExceptParent/(\\d+)\\.json", p)) != null) return cats(m[1]);
		if ((m = match("/goods/list/([^/]+)/(\\d+)/(-?\\d+)/(-?\\d+)\\.json", p)) != null) return goodsList(m[1], num(m[2]), m[3], m[4]);
		if ((m = match("/goods/(\\d+)\\.json", p)) != null) return detail(m[1], me);
		if ((m = match("/article/+list/(\\d+)\\.json", p)) != null) {
			JSONArray a = new JSONArray();
			for (JSONObject x : page(list("articles"), num(m[1]), 10)) a.put(article(x));
			return o("code", 1, "msg", "ok", "articles", a);
		}
		if ((m = match("/getArticleById/(\\d+)\\.json", p)) != null) {
			JSONObject x = find("articles", "id", m[1]);
			return x == null ? err("文章不存在") : o("code", 1, "msg", "ok", "article", article(x));
		}
		if (me == null && p.matches(PRIVATE) && !PUBLIC.contains(p))
			return MINUS.contains(p) ? o("code", -1, "msg", "请先登录") : err("请先登录");
		if ((m = match("/apporder/afterSales/(\\d+)\\.json", p)) != null) {
			JSONObject[] x = locate(m[1], me);
			if (x == null || x[2] == null) return err("订单不存在");
			return o("msg", "ok", "code", 1, "orderItem", o("name", x[2].optString("name"), "totalMoney",
					y(x[2].optLong("unit") * x[2].optInt("num")), "id", x[2].optString("id"), "goodsOrderCode", x[1].optString("code")));
		}
		switch (p) {
		// home and catalogue
		case "/index22.json":
			return home();
		case "/goods/categoryListOne.json":
			return cats("0");
		case "/search/goods": {
			String kw = s(q, "keywords").trim().toLowerCase();
			List<JSONObject> l = new ArrayList<JSONObject>();
			if (!kw.isEmpty()) for (JSONObject g : list("goods")) {
				JSONObject c = find("categories", "id", g.optInt("category"));
				String in = g.optString("name").toLowerCase() + " " + (c == null ? "" : c.optString("name").toLowerCase());
				boolean all = true; // every word of the keywords is in the name or the category
				for (String w : kw.split("\\s+")) all &= in.contains(w);
				if (all) l.add(g);
			}
			JSONArray a = new JSONArray();
			for (JSONObject g : page(sort(l, s(q, "sort")), num(s(q, "page")), 10))
				a.put(o("img_url", g.optString("img"), "market_price", "" + g.optInt("marketPrice") * 100, "name", g.optString("name"),
						"saleState", g.optString("saleState"), "total_inventory", g.optString("totalInventory"), "inventory", "" + inv(g),
						"goods_id", g.optString("id")));
			return o("code", 1, "msg", "ok", "goodses", a);
		}
		case "/goods/getCangkuIdByGoodsId.json": {
			JSONObject g = find("goods", "id", s(q, "goods_id"));
			return g == null ? o("msg", "商品不存在", "code", "0", "merchantId", "") : o("msg", "ok", "code", "1", "merchantId", g.optString("cangku"));
		}
		case "/goods/getComment.json": {
			List<JSONObject> cs = commentsOf(s(q, "goods_id"));
			JSONArray a = new JSONArray();
			for (JSONObject c : page(cs, num(s(q, "page")), 20)) a.put(comment(c));
			return o("code", 1, "msg", "ok", "commentsTotalNum", cs.size(), "commentses", a);
		}
		case "/goods/getGoodsSpecification.json": {
			JSONObject[] x = option(s(q, "goodsSpecificationId"));
			if (x == null) return err("规格不存在");
			JSONObject r = o("code", 1, "msg", "ok", "id", x[2].optInt("id"), "specificationId", x[1].optInt("id"), "content", x[2].optString("content"));
			if (x[2].has("img")) r.put("imgUrl", x[2].optString("img"));
			return r;
		}
		case "/goods/getGoodsSkuByProperties.json": {
			JSONObject g = null;
			List<String> ops = new ArrayList<String>();
			for (String pr : s(q, "properties").split(",")) {
				String[] kv = pr.split(":");
				JSONObject[] x = kv.length == 2 ? option(kv[1]) : null;
				if (x != null) {
					ops.add(kv[1]);
					g = x[0];
				}
			}
			JSONArray sp = g == null ? null : g.optJSONArray("specs");
			JSONObject sk = sp == null || sp.length() != ops.size() ? null : sku(g, String.join(",", ops));
			JSONObject r = sk == null ? o("id", null) : o("id", sk.optInt("id"), "inventory", sk.optInt("inventory"), "goodsId", g.optInt("id"));
			if (sk != null) for (String f : PRICES) r.put(f, pr(g, sk, f));
			return o("code", 1, "msg", "ok", "goodsSku", r);
		}
		case "/goods/cart.json": {
			JSONObject cs = new JSONObject(s(q, "cartStr").isEmpty() ? "{}" : s(q, "cartStr"));
			JSONArray a = new JSONArray();
			for (Iterator<String> it = cs.keys(); it.hasNext();) {
				JSONObject r = cs.optJSONObject(it.next());
				Line l = r == null ? null : line(r.optString("item_id").split("_")[0], r.optString("desc"), r.optString("sku"), num(r.optString("count")), lv(me));
				if (l == null || l.goods == null) continue;
				a.put(o("name", l.goods.optString("name"), "specification", specText(l.desc), "unitPrice", y(l.price), "totalPrice", y(l.price * l.num),
						"goodsNum", l.num, "imgUrl", l.goods.optString("img"), "id", l.goods.optInt("id"), "inventory", stock(l), "desc", r.optString("desc")));
			}
			return o("code", 1, "msg", "ok", "goodsList", a);
		}
		// account
		case "/account/getKey.json": {
			JSONObject u = user(s(q, "userName"));
			return u == null ? err("用户不存在") : o("code", 1, "msg", "ok", "key", u.optString("key"));
		}
		case "/account/login_act.json": {
			JSONObject u = user(s(q, "userName"));
			if (u == null || !u.optString("password").equals(s(q, "passWord"))) return err("用户名或密码错误");
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t, u);
			String n = u.optString("cnName").isEmpty() ? u.optString("phone") : u.optString("cnName");
			return o("code", 1, "msg", "登录成功", "token", t, "sitUrl", shopUrl(u), "user", o("name", n, "summary", "", "nick_name",
					u.optString("nickName"), "show_name", n, "mobile", u.optString("phone"), "avator", avatar(u), "id", u.optString("id")));
		}
		case "/senCode.json":
			if (user(s(q, "number")) == null) return err("该手机号未注册");
			send(s(q, "number"));
			return ok("验证码已发送");
		case "/setLoginPassword.json": {
			JSONObject u = user(s(q, "name"));
			if (u == null) return err("用户不存在");
			if (!codeOk(u.optString("phone"), s(q, "mobileCode"))) return err("验证码错误");
			if (s(q, "newPassword").isEmpty() || !s(q, "newPassword").equals(s(q, "confirmPassword"))) return err("两次密码不一致");
			u.put("password", s(q, "newPassword"));
			return ok("设置成功");
		}
		case "/appme/info.json":
			return o("avator", avatar(me), "cnNameGInfo", me.optString("cnName"), "balanceGInfo", me.optString("balance"),
					"dealerLevel", lvName(lv(me)), "teamCount", "" + sum(team(uid)));
		case "/appme/infoDetail.json":
			return profile(me);
		case "/appme/modifyAvator.json":
			if (!s(q, "avator").isEmpty()) me.put("avator", s(q, "avator"));
			return profile(me);
		case "/appme/modifyRealName.json":
		case "/appme/modifyQQ.json":
		case "/appme/modifyWeixin.json": {
			String f = p.contains("Real") ? "realName" : p.contains("QQ") ? "qq" : "weixin";
			if (s(q, f).isEmpty()) return err("不能为空");
			me.put(f, s(q, f));
			return ok("修改成功");
		}
		case "/appme/modifySex.json":
			if (!Arrays.asList("1", "4", "7").contains(s(q, "sexValue"))) return err("请选择性别");
			me.put("sex", num(s(q, "sexValue")));
			return ok("修改成功");
		case "/appme/resetPwd.json":
			if (!me.optString("password").equals(s(q, "oldPassword"))) return err("原密码错误");
			if (s(q, "newPassword").isEmpty() || !s(q, "newPassword").equals(s(q, "confirmPassword"))) return err("两次密码不一致");
			me.put("password", s(q, "newPassword"));
			return ok("修改成功");
		case "/appme/setPayPwdPrepare.json":
			return o("code", 1, "msg", "ok", "phone", me.optString("phone"), "payKey", me.optString("payKey"));
		case "/appme/senCode.json": {
			boolean mail = "email".equals(s(q, "type"));
			String to = !s(q, "number").isEmpty() ? s(q, "number") : me.optString(mail ? "email" : "phone");
			if (to.isEmpty()) return err(mail ? "未绑定邮箱" : "未绑定手机");
			send(to);
			return ok("验证码已发送");
		}
		case "/appme/setPayPwdDo.json":
			if (!codeOk(me.optString("phone"), s(q, "mobileCode"))) return err("验证码错误");
			if (s(q, "newPayPwd").isEmpty()) return err("请输入支付密码");
			me.put("payPassword", s(q, "newPayPwd"));
			return ok("修改成功");
		case "/appme/modifyNumberOrPhone.json": {
			String t = s(q, "type"), n = s(q, "number");
			if (!t.matches("[12][12]")) return err("类型错误");
			if (!codeOk(me.optString(t.charAt(1) == '1' ? "phone" : "email"), s(q, "code1"))) return err("旧验证码错误");
			if (!codeOk(n, s(q, "code2"))) return err("新验证码错误");
			boolean ph = t.charAt(0) == '1';
			if (ph ? !n.matches("1\\d{10}") : !n.contains("@")) return err(ph ? "手机号格式不正确" : "邮箱格式不正确");
			if (find("users", ph ? "phone" : "email", n) != null) return err("该号码已被使用");
			me.put(ph ? "phone" : "email", n);
			return ok("修改成功");
		}
		case "/appme/userType.json":
			return o("code", 1, "msg", "ok", "type", me.optString("type"), "createType", me.optString("createType"),
					"dealerLevel", lv(me) == 0 ? "" : "" + lv(me));
		case "/appme/isValid.json": {
			JSONObject dc = find("discounts", "id", s(q, "discountId"));
			boolean v = dc != null && has(dc.optJSONArray("levels"), lv(me));
			return o("code", 1, "msg", v ? dc.optString("name") : "不符合活动条件", "ifValid", v ? "1" : "0");
		}
		case "/appme/addCollection.json": {
			JSONObject g = find("goods", "id", s(q, "goods_id"));
			if (g == null) return err("商品不存在");
			for (JSONObject f : where("favourites", "user", uid)) if (f.optInt("goods") == g.optInt("id")) return ok("已收藏");
			data.getJSONArray("favourites").put(o("user", uid, "goods", g.optInt("id")));
			return ok("收藏成功");
		}
		case "/appme/collectionList.json": {
			List<JSONObject> l = where("favourites", "user", uid);
			Collections.reverse(l);
			JSONArray a = new JSONArray();
			for (JSONObject f : page(l, num(s(q, "pageNum")), 10)) {
				JSONObject g = find("goods", "id", f.optInt("goods"));
				a.put(o("goodsImg", res(g.optString("img")), "price", y(100L * pr(g, null, pf(lv(me)))), "referId", g.optString("id"), "goodsName", g.optString("name")));
			}
			return o("code", 1, "msg", "ok", "collections", a);
		}
		case "/apporder/getUserAllAddress.json": {
			JSONArray a = new JSONArray();
			for (JSONObject x : where("addresses", "user", uid)) a.put(addr(x));
			return o("code", 1, "msg", "ok", "addresses", a);
		}
		case "/apporder/getAllProvinces.json":
			return o("code", 1, "msg", "ok", "provinces", areaList(data.getJSONArray("areas")));
		case "/getChildrenAreaById.json": {
			JSONObject a = areas.get(s(q, "area_id"));
			JSONArray ch = a == null ? null : a.optJSONArray("children");
			return ch == null ? ok("没有下级地区") : o("code", 1, "msg", "ok", "areas", areaList(ch));
		}
		case "/apporder/saveAddress.json": {
			String id = s(q, "id"), pv = clean(s(q, "provinceId")), ct = clean(s(q, "cityId")), co = clean(s(q, "countyId"));
			JSONObject a = id.isEmpty() ? null : find("addresses", "id", id);
			if (!id.isEmpty() && (a == null || a.optInt("user") != uid)) return err("地址不存在");
			if (s(q, "name").isEmpty() || s(q, "phone").isEmpty() || s(q, "address").isEmpty()) return err("请填写完整的收货信息");
			boolean region = !(pv + ct + co).isEmpty();
			if ((a == null || region) && !(parent(co, ct) && parent(ct, pv) && parent(pv, "0"))) return err("请选择所在地区");
			if (a == null) {
				a = o("id", ++seq, "user", uid, "isDefault", where("addresses", "user", uid).isEmpty());
				data.getJSONArray("addresses").put(a);
			}
			if (region) a.put("province", pv).put("city", ct).put("county", co);
			a.put("name", s(q, "name")).put("phone", s(q, "phone")).put("address", s(q, "address"));
			return ok("保存成功");
		}
		// orders and payment
		case "/apporder/confirm.json": {
			Object ls = lines(q, me);
			if (ls instanceof String) return err((String) ls);
			JSONObject ad = address(me, s(q, "defaultAddress_id")), po = order(me, (List<Line>) ls, ad);
			JSONArray splits = new JSONArray();
			for (JSONObject go : objs(po.optJSONArray("goodsOrders"))) {
				JSONArray ds = new JSONArray();
				for (JSONObject it : objs(go.optJSONArray("items")))
					ds.put(o("goodsImg", res(it.optString("img")), "goodsName", it.optString("name"), "goodsNum", it.optInt("num"),
							"salePrice", y(it.optLong("unit")), "totalPrice", y(it.optLong("unit") * it.optInt("num")), "specifications", specs(it.optString("desc"))));
				splits.put(o("merchantName", go.optString("merchantName"), "merchantTotalMoney", y(go.optLong("total") - go.optLong("freight")), "details", ds));
			}
			JSONObject r = o("code", 1, "msg", "ok", "freight", y(po.optLong("freight")), "totalPrice", y(po.optLong("total")), "splits", splits);
			// no address yet: id 0 with empty fields, which the app reads as "none"
			r.put("deliveryAddress", ad != null ? addr(ad) : o("address", "", "userName", "", "cityName", "", "phone", "", "name", "", "id", 0,
					"provinceName", "", "countyName", ""));
			return r;
		}
		case "/apporder/submitOrder.json": {
			JSONObject ad = find("addresses", "id", s(q, "deliveryAddress_id"));
			if (ad == null || ad.optInt("user") != uid) return err("收货地址不能为空");
			Object ls = lines(q, me);
			if (ls instanceof String) return err((String) ls);
			for (Line l : (List<Line>) ls) if (stock(l) < l.num) return err(l.goods.optString("name") + "库存不足");
			JSONObject po = order(me, (List<Line>) ls, ad);
			po.put("ifJoin", s(q, "ifJoin"));
			for (JSONObject go : objs(po.optJSONArray("goodsOrders"))) for (JSONObject it : objs(go.optJSONArray("items"))) restock(it, -1);
			data.getJSONArray("orders").put(po);
			return o("code", 1, "msg", "下单成功", "orderid", po.optString("code"), "totalPrice", y(po.optLong("total")));
		}
		case "/apporder/getPayKey.json":
			return o("code", 1, "msg", "ok", "payKey", me.optString("payKey"));
		case "/apporder/operating.json": {
			JSONObject po = find("orders", "code", s(q, "order_id"));
			if (po == null || po.optInt("user") != uid || !"1".equals(po.optString("state"))) return err("订单不存在或已支付");
			if (me.optString("payPassword").isEmpty()) return err("请先设置支付密码");
			if (!payOk(me, s(q, "payPassword"))) return err("支付密码错误");
			if (bal(me) < po.optLong("total")) return err("余额不足");
			flow(me, po.optString("code"), -po.optLong("total"), "余额支付");
			setState(po, "3");
			return ok("支付成功");
		}
		case "/pingxx/pay":
			return charge(s(q, "orderCode"), s(q, "payChannelValue"), uid);
		case "/recharge/operating.json": {
			long c = cents(s(q, "money"));
			if (c <= 0) return err("充值金额不正确");
			int id = ++seq;
			data.getJSONArray("recharges").put(o("id", id, "user", uid, "code", "CZ" + id, "money", c, "time", now()));
			return o("code", 1, "msg", "ok", "out_trade_no", "CZ" + id);
		}
		case "/apporder/items/list.json": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			String sv = s(q, "orderStateValue");
			boolean seller = "2".equals(s(q, "category"));
			for (JSONObject po : list("orders")) {
				JSONObject buyer = find("users", "id", po.optInt("user"));
				if (seller ? buyer.optInt("parent") != uid : po.optInt("user") != uid) continue;
				JSONArray gs = new JSONArray();
				for (JSONObject go : objs(po.optJSONArray("goodsOrders"))) {
					if (!sv.isEmpty() && !sv.equals(go.optString("state"))) continue;
					JSONArray its = new JSONArray();
					for (JSONObject it : objs(go.optJSONArray("items")))
						its.put(o("id", it.optString("id"), "goodsId", it.optString("goods"), "goodsImg", res(it.optString("img")), "goodsName", it.optString("name"),
								"specification", specText(it.optString("desc")), "unitPrice", it.optString("unit"), "num", it.optString("num"), "orderStateValue", it.optString("state")));
					gs.put(o("id", go.optString("id"), "code", go.optString("code"), "merchantName", go.optString("merchantName"), "wayBillNum", go.optString("wayBillNum"),
							"totalMoney", y(go.optLong("total")), "orderState", STATES.get(go.optString("state")), "orderStateValue", go.optString("state"),
							"cityName", po.optString("cityName"), "countyName", po.optString("countyName"), "deliveryAddress", po.optString("deliveryAddress"),
							"deliveryName", po.optString("deliveryName"), "deliveryPhone", po.optString("deliveryPhone"), "orderItemses", its));
				}
				if (gs.length() > 0) l.add(o("id", po.optString("id"), "code", po.optString("code"), "createTime", po.optString("createTime"),
						"freight", y(po.optLong("freight")), "totalMoney", y(po.optLong("total")), "orderStateValue", po.optString("state"), "goodsOrders", gs));
			}
			l.sort(Comparator.comparing((JSONObject x) -> x.optString("createTime")).reversed());
			return o("code", 1, "msg", "ok", "purchaseOrders", new JSONArray(page(l, num(s(q, "pageNum")), 3)));
		}
		case "/apporder/cancelOrder.json": {
			JSONObject[] x = locate(s(q, "id"), me);
			if (x == null || x[2] != null || !"3".equals(x[1].optString("state"))) return o("code", 2, "msg", "订单不能取消");
			flow(me, x[1].optString("code"), x[1].optLong("total"), "取消订单退款");
			for (JSONObject it : objs(x[1].optJSONArray("items"))) restock(it, 1);
			state(x[1], "20");
			boolean all = true;
			for (JSONObject go : objs(x[0].optJSONArray("goodsOrders"))) all &= "20".equals(go.optString("state"));
			if (all) x[0].put("state", "20");
			return ok("取消成功");
		}
		case "/appmine/confirmReceiptOrder.json": {
			JSONObject[] x = locate(s(q, "id"), me);
			if (x == null || x[2] != null || !"5".equals(x[1].optString("state"))) return err("订单状态错误");
			if (!payOk(me, s(q, "payPwd"))) return err("支付密码错误");
			state(x[1], "10");
			x[1].put("receiveTime", now());
			return ok("收货成功");
		}
		case "/comments/save.json": {
			JSONObject[] x = locate(s(q, "orderItems_id"), me);
			if (x == null || x[2] == null) return err("订单不存在");
			if (!"10".equals(x[2].optString("state"))) return err("不能重复评论");
			data.getJSONArray("comments").put(o("goods", x[2].optInt("goods"), "user", uid, "score", num(s(q, "score")), "content", s(q, "content"), "time", now()));
			x[2].put("state", "15");
			boolean done = true;
			for (JSONObject it : objs(x[1].optJSONArray("items"))) done &= !"10".equals(it.optString("state"));
			if (done) x[1].put("state", "15");
			return ok("评论成功");
		}
		case "/apporder/refundGoodsDo.json": {
			JSONObject[] x = locate(s(q, "orderItems_id"), me);
			if (x == null || x[2] == null || !"10".equals(x[2].optString("state"))) return err("该商品不能申请售后");
			int why = num(s(q, "refundReasonValue"));
			long c = cents(s(q, "refundMoney"));
			if (why < 1 || why > 10) return err("请选择退货原因");
			if (c <= 0 || c > x[2].optLong("unit") * x[2].optInt("num")) return err("退款金额不正确");
			if (s(q, "refundExplain").isEmpty()) return err("请填写退款说明");
			data.getJSONArray("refunds").put(o("id", ++seq, "user", uid, "item", x[2].optInt("id"), "type", s(q, "refundTypeValue"), "reason", why,
					"money", c, "explain", s(q, "refundExplain"), "imgUrls", s(q, "imgUrls"), "time", now()));
			x[2].put("state", "25");
			return ok("售后申请已提交");
		}
		case "/upload/image.json":
			return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
		case "/apporder/logistics.html":
			return logistics(s(q, "code"));
		case "/appVersion.json": {
			JSONObject v = data.getJSONObject("version");
			return o("code", 1, "msg", "ok", "versionCode", v.optInt("versionCode"), "versionName", v.optString("versionName"),
					"url", url() + v.optString("url"), "content", v.optString("content"));
		}
		// money, team, shop, news
		case "/appmine/fundsFlow.json": {
			JSONArray a = new JSONArray();
			for (JSONObject f : page(rev(where("fundsFlows", "user", uid)), num(s(q, "pageNum")), 10))
				a.put(o("code", f.optString("code"), "money", f.optString("money"), "createTime", f.optString("time"), "fundsSource", f.optString("source")));
			return o("code", 1, "msg", "ok", "fundsFlows", a);
		}
		case "/appmine/commissions.json": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : rev(where("commissions", "user", uid)))
				if (c.optString("type").equals(s(q, "commissionTypeValue"))) l.add(c);
			JSONArray a = new JSONArray();
			for (JSONObject c : page(l, num(s(q, "pageNum")), 10))
				a.put(o("lowerUserName", c.optString("lowerUser"), "money", c.optString("money"), "createTime", c.optString("time"), "referCode", c.optString("referCode")));
			return o("code", 1, "msg", "ok", "commissions", a);
		}
		case "/withdrawal/list.json": {
			JSONObject r = o("code", 1, "msg", "ok", "payKey", me.optString("payKey")), c = me.optJSONObject("card");
			if (c != null) r.put("card", o("accountName", c.optString("accountName"), "userName", me.optString("phone"), "branchName", c.optString("branchName"),
					"bankNo", c.optString("bankNo"), "bankLabel", data.getJSONArray("banks").optString(c.optInt("bankId") - 1)));
			return r;
		}
		case "/withdrawal/apply.json": {
			long c = cents(s(q, "counts"));
			if (me.optJSONObject("card") == null) return err("请先绑定银行卡");
			if (me.optString("payPassword").isEmpty()) return err("请先设置支付密码");
			if (!payOk(me, s(q, "payPwd"))) return err("支付密码错误");
			if (c <= 0) return err("请输入正确的提现金额");
			if (c > bal(me)) return err("余额不足");
			int id = ++seq;
			data.getJSONArray("withdrawals").put(o("id", id, "user", uid, "money", c, "bankNo", me.getJSONObject("card").optString("bankNo"), "time", now()));
			flow(me, "TX" + id, -c, "提现");
			return ok("提现申请已提交");
		}
		case "/withdrawal/addCard.json": {
			int b = num(s(q, "bankId"));
			if (b < 1 || b > data.getJSONArray("banks").length()) return err("请选择银行");
			if (!s(q, "bankNo").matches("\\d{12,19}")) return err("请输入正确的银行卡号");
			if (s(q, "branchName").isEmpty() || s(q, "accountName").isEmpty()) return err("请填写开户行和开户人");
			me.put("card", o("bankId", b, "bankNo", s(q, "bankNo"), "branchName", s(q, "branchName"), "accountName", s(q, "accountName")));
			return o("code", 1, "msg", "绑定成功", "success", "绑定成功");
		}
		case "/appme/myTeam.json": {
			int[] t = team(uid);
			return o("msg", "ok", "code", 1, "teamCount", "" + sum(t), "oneLevelCount", "" + t[0], "twoLevelCount", "" + t[1], "threeLevelCount", "" + t[2]);
		}
		case "/appme/oneLevelPeoples.json": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			boolean box = (s(q, "type3") + s(q, "type4") + s(q, "type5") + s(q, "type6")).contains("1");
			for (JSONObject u : where("users", "parent", uid)) {
				int v = lv(u);
				boolean dealer = v > 0 && v != 19;
				boolean in = "1".equals(s(q, "type2")) ? !dealer : !"1".equals(s(q, "type1")) || dealer && (!box || "1".equals(s(q, "type3")) && v == 1
						|| "1".equals(s(q, "type4")) && v == 4 || "1".equals(s(q, "type5")) && v == 7 || "1".equals(s(q, "type6")) && v >= 10 && v <= 16);
				if (in) l.add(o("cn_name", u.optString("cnName"), "mobilePhone", u.optString("phone"), "dealerLevel", dealer ? "" + v : ""));
			}
			return o("code", 1, "msg", "ok", "peoples", new JSONArray(page(l, num(s(q, "pageNo")), 10)));
		}
		case "/dealer/apply.json":
		case "/dealer/riseApply.json": {
			int type = p.contains("rise") ? 2 : 1;
			JSONObject a = pending(uid, type, null);
			return o("code", 1, "msg", a == null ? "" : "您有一个未支付的申请", "isProcessing", "" + (a != null), "isStudent", "" + (a != null && a.optBoolean("isStudent")),
					"out_trade_no", a == null ? "" : a.optString("out_trade_no"), "joinMoney", a == null ? "" : a.optString("joinMoney"),
					"dealerApplyId", a != null && type == 1 ? a.optString("id") : "", "riseApplyId", a != null && type == 2 ? a.optString("id") : "");
		}
		case "/dealer/domain.json": {
			String l = s(q, "dealerLevelValue"), img = s(q, "studentCardImg"), ph = me.optString("phone");
			if (!Arrays.asList("1", "4", "7", "17").contains(l)) return err("请选择开店等级");
			List<String> ds = new ArrayList<String>();
			for (int i = 0; ds.size() < 3; i++) {
				String x = "shop" + ph.substring(Math.max(0, ph.length() - 4)) + (i == 0 ? "" : "" + i);
				if (!taken(x, uid)) ds.add(x);
			}
			return o("code", 1, "msg", "ok", "domain_1", ds.get(0), "domain_2", ds.get(1), "domain_3", ds.get(2), "dealerLevelValue", l,
					"studentCardImg", img, "isStudent", "" + !img.isEmpty());
		}
		case "/dealer/applyAdd.json":
		case "/dealer/riseApplyDo.json": {
			boolean rise = p.contains("rise");
			int l = num(s(q, "dealerLevelValue")), cur = lv(me);
			String dm = s(q, "domainPrefix").trim().toLowerCase(), img = s(q, "studentCardImg");
			if (rise && (cur != 4 && cur != 7 || l != 1 && l != 4 || l >= cur)) return err("请选择更高的等级");
			if (!rise && !Arrays.asList(1, 4, 7, 17).contains(l)) return err("请选择开店等级");
			if (!rise && !dm.matches("[a-z0-9]{3,20}")) return err("二级域名只能是3到20位字母或数字");
			if (!rise && taken(dm, uid)) return err("该域名已被占用");
			JSONObject old = pending(uid, rise ? 2 : 1, null);
			if (old != null) old.put("state", "0");
			int id = ++seq;
			data.getJSONArray("applications").put(o("id", id, "user", uid, "type", rise ? 2 : 1, "level", l, "domain", dm, "studentCardImg", img,
					"isStudent", !img.isEmpty(), "out_trade_no", (rise ? "RA" : "DA") + id, "joinMoney", join(l) - (rise ? join(cur) : 0), "state", "1", "time", now()));
			return rise ? o("code", 1, "msg", "升级申请已提交", "riseApplyId", "" + id) : o("code", 1, "msg", "申请已提交", "applyId", "" + id, "imgUrls", img);
		}
		case "/dealer/operating.json":
		case "/dealer/riseOperating.json": {
			boolean rise = p.contains("rise");
			JSONObject a = pending(uid, rise ? 2 : 1, s(q, rise ? "riseApplyId" : "dealerId"));
			return a == null ? err("申请不存在") : o("code", 1, "msg", "ok", "out_trade_no", a.optString("out_trade_no"));
		}
		case "/dealer/applyPay.json": {
			JSONObject a = q.containsKey("riseApplyId") ? pending(uid, 2, s(q, "riseApplyId")) : pending(uid, 1, s(q, "dealerApplyId"));
			return a == null ? err("申请不存在") : o("code", 1, "msg", "ok", "joinMoney", "" + fee(a), "isStudent", "" + a.optBoolean("isStudent"));
		}
		case "/dealer/clearRecord.json": {
			JSONObject a = pending(uid, 1, s(q, "dealerApplyId"));
			if (a == null) a = pending(uid, 2, s(q, "riseApplyId"));
			if (a == null) return err("没有可取消的申请");
			a.put("state", "0");
			return ok("已取消申请");
		}
		case "/appme/haibao.json":
			return o("code", 1, "msg", "ok", "postimg", "upload/haibao" + uid + ".png");
		}
		return null;
	}

	// ---- state helpers

	static class Line {
		JSONObject goods, sku;
		String desc;
		int num;
		long price;
	}

	private Line line(String gid, String desc, String skuId, int num, int lv) throws JSONException {
		Line l = new Line();
		l.goods = find("goods", "id", gid);
		l.desc = desc;
		l.num = num;
		if (l.goods == null) return l;
		l.sku = skuById(l.goods, skuId);
		if (l.sku == null && !desc.isEmpty()) l.sku = sku(l.goods, desc);
		if (l.sku != null && desc.isEmpty()) l.desc = l.sku.optJSONArray("options").join(",");
		l.price = 100L * pr(l.goods, l.sku, pf(lv));
		return l;
	}

	private static int stock(Line l) {
		return l.sku != null ? l.sku.optInt("inventory") : inv(l.goods);
	}

	private Object lines(Map<String, String> q, JSONObject me) throws JSONException {
		List<Line> ls = new ArrayList<Line>();
		if (!s(q, "cartStr").isEmpty()) {
			JSONObject c = new JSONObject(s(q, "cartStr"));
			for (Iterator<String> it = c.keys(); it.hasNext();) {
				JSONObject r = c.optJSONObject(it.next());
				if (r != null && "1".equals(r.optString("buy")))
					ls.add(line(r.optString("item_id").split("_")[0], r.optString("desc"), r.optString("sku"), num(r.optString("count")), lv(me)));
			}
		} else ls.add(line(s(q, "goods_id"), s(q, "specification"), s(q, "sku"), num(q.containsKey("goods_num") ? s(q, "goods_num") : s(q, "num")), lv(me)));
		if (ls.isEmpty()) return "请选择商品";
		for (Line l : ls) {
			if (l.goods == null) return "商品不存在";
			if (l.num < 1) return "购买数量不正确";
			if (l.goods.has("specs") && l.sku == null) return "请选择规格";
		}
		return ls;
	}

	// Builds a purchase order (one goods order per warehouse) for the lines; nothing is stored.
	private JSONObject order(JSONObject u, List<Line> ls, JSONObject ad) throws JSONException {
		Map<Integer, JSONArray> by = new LinkedHashMap<Integer, JSONArray>();
		for (Line l : ls) {
			if (!by.containsKey(l.goods.optInt("cangku"))) by.put(l.goods.optInt("cangku"), new JSONArray());
			by.get(l.goods.optInt("cangku")).put(o("id", ++seq, "goods", l.goods.optInt("id"), "sku", l.sku == null ? "" : l.sku.optString("id"), "desc", l.desc,
					"name", l.goods.optString("name"), "img", l.goods.optString("img"), "unit", l.price, "num", l.num, "state", "1"));
		}
		JSONArray gos = new JSONArray();
		long fr = 0, tot = 0;
		for (Map.Entry<Integer, JSONArray> e : by.entrySet()) {
			JSONObject ck = find("cangkus", "id", e.getKey());
			long sum = 0;
			for (JSONObject it : objs(e.getValue())) sum += it.optLong("unit") * it.optInt("num");
			long f = sum >= 100L * ck.optInt("freeOver") ? 0 : 100L * ck.optInt("freight");
			fr += f;
			tot += sum + f;
			int id = ++seq;
			gos.put(o("id", id, "code", "GO" + id, "cangku", e.getKey(), "merchantName", ck.optString("name"), "wayBillNum", "", "state", "1",
					"freight", f, "total", sum + f, "items", e.getValue()));
		}
		int id = ++seq;
		JSONObject a = ad == null ? new JSONObject() : ad;
		return o("id", id, "code", "PO" + id, "user", u.optInt("id"), "createTime", now(), "state", "1", "freight", fr, "total", tot, "goodsOrders", gos,
				"provinceName", area(a.optString("province")), "cityName", area(a.optString("city")), "countyName", area(a.optString("county")),
				"deliveryAddress", a.optString("address"), "deliveryName", a.optString("name"), "deliveryPhone", a.optString("phone"));
	}

	private void setState(JSONObject po, String s) throws JSONException {
		po.put("state", s);
		for (JSONObject go : objs(po.optJSONArray("goodsOrders"))) state(go, s);
	}

	private static void state(JSONObject go, String s) throws JSONException {
		go.put("state", s);
		for (JSONObject it : objs(go.optJSONArray("items"))) it.put("state", s);
	}

	private void restock(JSONObject it, int sign) throws JSONException {
		JSONObject g = find("goods", "id", it.optInt("goods")), s = skuById(g, it.optString("sku")), t = s != null ? s : g;
		t.put("inventory", t.optInt("inventory") + sign * it.optInt("num"));
	}

	// {purchase order, goods order, item or null} for a goods order or item id of the user's orders
	private JSONObject[] locate(String id, JSONObject me) {
		for (JSONObject po : where("orders", "user", me.optInt("id")))
			for (JSONObject go : objs(po.optJSONArray("goodsOrders"))) {
				if (go.optString("id").equals(id)) return new JSONObject[] {po, go, null};
				for (JSONObject it : objs(go.optJSONArray("items"))) if (it.optString("id").equals(id)) return new JSONObject[] {po, go, it};
			}
		return null;
	}

	private JSONObject charge(String code, String channel, int uid) {
		long amt = -1;
		String subj = "";
		JSONObject po = find("orders", "code", code), rc = find("recharges", "code", code), ap = find("applications", "out_trade_no", code);
		if (po != null && po.optInt("user") == uid && "1".equals(po.optString("state"))) {
			amt = po.optLong("total");
			subj = "订单支付";
		} else if (rc != null && rc.optInt("user") == uid) {
			amt = rc.optLong("money");
			subj = "余额充值";
		} else if (ap != null && ap.optInt("user") == uid && "1".equals(ap.optString("state"))) {
			amt = fee(ap);
			subj = "店铺申请";
		}
		if (amt < 0) return o("error", o("type", "invalid_request_error", "message", "订单不存在"));
		String ch = "7".equals(channel) ? "wx" : "alipay";
		long t = System.currentTimeMillis() / 1000;
		int id = ++seq;
		// Ping++ returns credentials that the WeChat Pay or Alipay client can act on; here the
		// WeChat appId and partnerId are fixed, nonceStr and sign are random hex, and the Alipay
		// orderInfo is an unsigned string of order number, subject and amount in yuan, so no real
		// client could complete the payment.
		JSONObject cred = "wx".equals(ch) ? o("appId", "wx_stand_in", "partnerId", "1000000000", "prepayId", "wx" + id, "nonceStr",
				Long.toHexString(rnd.nextLong()), "timeStamp", t, "packageValue", "Sign=WXPay", "sign", Long.toHexString(rnd.nextLong()))
				: o("orderInfo", "out_trade_no=\"" + code + "\"&subject=\"" + subj + "\"&total_fee=\"" + y(amt) + "\"");
		return o("id", "ch_" + id, "object", "charge", "created", t, "livemode", false, "paid", false, "refunded", false, "app", "app_stand_in",
				"channel", ch, "order_no", code, "client_ip", "127.0.0.1", "amount", amt, "amount_settle", amt, "currency", "cny", "subject", subj,
				"body", subj, "time_expire", t + 1800, "credential", o("object", "credential", ch, cred), "description", null);
	}

	private JSONObject pending(int uid, int type, String id) {
		for (JSONObject a : where("applications", "user", uid))
			if (a.optInt("type") == type && "1".equals(a.optString("state")) && (id == null || a.optString("id").equals(id))) return a;
		return null;
	}

	private static long fee(JSONObject a) {
		return a.optLong("joinMoney") / (a.optBoolean("isStudent") ? 2 : 1);
	}

	private long join(int lv) {
		JSONObject l = find("levels", "value", lv);
		return l == null ? 0 : l.optLong("joinMoney");
	}

	private boolean taken(String x, int uid) {
		for (JSONObject u : list("users")) if (u.optInt("id") != uid && x.equals(u.optString("domain"))) return true;
		for (JSONObject a : list("applications"))
			if (a.optInt("user") != uid && "1".equals(a.optString("state")) && x.equals(a.optString("domain"))) return true;
		return false;
	}

	private int[] team(int uid) {
		int[] n = new int[3];
		List<JSONObject> lv = where("users", "parent", uid);
		for (int i = 0; i < 3; i++) {
			n[i] = lv.size();
			List<JSONObject> nx = new ArrayList<JSONObject>();
			for (JSONObject u : lv) nx.addAll(where("users", "parent", u.optInt("id")));
			lv = nx;
		}
		return n;
	}

	private void flow(JSONObject u, String code, long c, String src) throws JSONException {
		u.put("balance", y(bal(u) + c));
		data.getJSONArray("fundsFlows").put(o("user", u.optInt("id"), "code", code, "money", (c >= 0 ? "+" : "-") + y(Math.abs(c)), "source", src, "time", now()));
	}

	private String send(String to) {
		String c = String.format("%06d", rnd.nextInt(1000000));
		codes.put(to, c);
		System.out.println("[code] " + to + " " + c);
		return c;
	}

	private boolean codeOk(String to, String c) {
		return !c.isEmpty() && c.equals(codes.get(to));
	}

	private JSONObject user(String name) {
		JSONObject u = find("users", "phone", name);
		return u != null && u.has("key") ? u : null;
	}

	private static boolean payOk(JSONObject u, String pwd) {
		return !u.optString("payPassword").isEmpty() && u.optString("payPassword").equals(pwd);
	}

	private static long bal(JSONObject u) {
		return cents(u.optString("balance", "0"));
	}

	private static int lv(JSONObject u) {
		return u == null ? 0 : u.optInt("level");
	}

	private String lvName(int v) {
		JSONObject l = find("levels", "value", v);
		return l == null ? "" : l.optString("name");
	}

	private String avatar(JSONObject u) {
		String a = u.optString("avator");
		return a.isEmpty() || a.startsWith("http") ? a : res(a);
	}

	private String shopUrl(JSONObject u) {
		return u.optString("domain").isEmpty() ? "" : url() + "/shop/" + u.optString("domain");
	}

	private JSONObject profile(JSONObject u) {
		int sx = u.optInt("sex");
		return o("code", 1, "msg", "ok", "avatorGInfo", avatar(u), "qq", u.optString("qq"), "domain", shopUrl(u), "realName", u.optString("realName"),
				"weixin", u.optString("weixin"), "cnName", u.optString("cnName"), "mobilePhone", u.optString("phone"),
				"sex", sx == 1 ? "隐私" : sx == 4 ? "男" : sx == 7 ? "女" : "", "email", u.optString("email"));
	}

	private JSONObject address(JSONObject me, String id) {
		JSONObject a = find("addresses", "id", id);
		if (a != null && a.optInt("user") == me.optInt("id")) return a;
		List<JSONObject> l = where("addresses", "user", me.optInt("id"));
		for (JSONObject x : l) if (x.optBoolean("isDefault")) return x;
		return l.isEmpty() ? null : l.get(0);
	}

	private JSONObject addr(JSONObject a) {
		JSONObject u = find("users", "id", a.optInt("user"));
		return o("address", a.optString("address"), "userName", u.optString("phone"), "cityName", area(a.optString("city")), "phone", a.optString("phone"),
				"name", a.optString("name"), "id", a.optInt("id"), "provinceName", area(a.optString("province")), "countyName", area(a.optString("county")));
	}

	private void index(JSONArray l, String parent) throws JSONException {
		for (JSONObject a : objs(l)) {
			a.put("parent", parent);
			areas.put(a.optString("id"), a);
			index(a.optJSONArray("children"), a.optString("id"));
		}
	}

	private String area(String id) {
		JSONObject a = areas.get(id);
		return a == null ? "" : a.optString("name");
	}

	private boolean parent(String id, String p) {
		JSONObject a = areas.get(id);
		return a != null && a.optString("parent").equals(p);
	}

	private static JSONArray areaList(JSONArray l) {
		JSONArray r = new JSONArray();
		for (JSONObject a : objs(l)) r.put(o("areaName", a.optString("name"), "id", a.optString("id")));
		return r;
	}

	// ---- catalogue

	private JSONObject home() throws JSONException {
		JSONObject h = data.getJSONObject("home");
		JSONArray pref = new JSONArray(), cats = new JSONArray(), grid = new JSONArray(), ban = new JSONArray();
		for (JSONObject x : objs(h.optJSONArray("preference")))
			pref.put(o("dataId", x.optString("dataId"), "appTitleImage", "/resources/" + x.optString("titleImage"), "dataType", x.optString("dataType"),
					"contentImage", "/resources/" + x.optString("image"), "id", "" + (pref.length() + 1), "url", x.optString("url")));
		for (JSONObject x : objs(h.optJSONArray("categoryRows"))) {
			JSONArray cg = new JSONArray();
			for (JSONObject g : list("goods"))
				if (cg.length() < 2 && g.optInt("id") != x.optInt("goods") && inCat(g, x.optString("category")))
					cg.put(o("image", "/resources/" + g.optString("img"), "id", g.optString("id"), "content", g.optString("name"), "index_category_id", x.optString("category")));
			JSONObject c = find("categories", "id", x.optInt("category"));
			cats.put(o("categoryGoods", cg, "category", o("appTitleImage", "/resources/" + x.optString("titleImage"), "contentImage", "/resources/" + x.optString("image"),
					"id", x.optString("goods"), "titleImage", "", "dataId", x.optString("category"), "dataType", "1", "type", "", "title", c.optString("name"))));
		}
		for (JSONObject x : objs(h.optJSONArray("grid")))
			grid.put(o("appTitleImage", "", "dataType", x.optString("dataType"), "contentImage", "/resources/" + x.optString("image"), "id", "" + (grid.length() + 1),
					"dataId", x.optString("dataId"), "sort", "" + (grid.length() + 1), "type", "1", "title", x.optString("title")));
		for (JSONObject x : objs(h.optJSONArray("banners")))
			if (ban.length() < 6) ban.put(o("image", "/resources/" + x.optString("image"), "id", "" + (ban.length() + 1), "url", x.optString("url"),
					"dataType", x.optString("dataType"), "dataId", x.optString("dataId"), "sort", "" + (ban.length() + 1)));
		return o("msg", "ok", "preferenceList", pref, "categorys", cats, "code", 1, "zpList", grid, "banners", ban);
	}

	private JSONObject cats(String parent) {
		JSONArray a = new JSONArray();
		boolean top = "0".equals(parent);
		for (JSONObject c : where("categories", "parent", parent))
			a.put(o("imgUrl", c.optString("img"), "keyDealer", "", "createUserId", "1", "goodsCategoryPath", "/" + (top ? "" : parent + "/") + c.optString("id") + "/",
					"createTime", "2024-01-01 00:00:00", "isValid", true, "name", c.optString("name"), "goodsCategoryLevelValue", top ? "1" : "2",
					"id", c.optLong("id"), "goodsCategoryResDir", "", "goodsCategoryLevel", o("intValue", top ? 1 : 2)));
		return o("msg", "ok", "code", 1, "data", a);
	}

	private boolean inCat(JSONObject g, String cid) {
		JSONObject c = find("categories", "id", g.optInt("category"));
		return g.optString("category").equals(cid) || c != null && c.optString("parent").equals(cid);
	}

	private JSONObject goodsList(String id, int page, String t1, String t2) {
		JSONObject c = find("categories", "id", id);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : list("goods"))
			if ((c == null ? !"0".equals(t1) : inCat(g, id)) && ("1".equals(t1) ? g.optBoolean("isNow") : "2".equals(t1) ? g.optBoolean("isHot")
					: !"3".equals(t1) || "特价".equals(g.optString("saleState")))) l.add(g);
		JSONArray rows = new JSONArray(), cl = new JSONArray();
		for (JSONObject g : page(sort(l, t2), page, 20))
			rows.put(o("imgUrl", res(g.optString("img")), "marketPrice", g.optString("marketPrice"), "salesPrice", g.optString("salesPrice"),
					"inventory", "" + inv(g), "name", g.optString("name"), "saleState", g.optString("saleState"), "orderNum", "" + sold(g),
					"id", g.optString("id"), "commentsNum", "" + where("comments", "goods", g.optInt("id")).size()));
		for (JSONObject k : where("categories", "parent", id)) cl.put(o("name", k.optString("name"), "id", k.optString("id")));
		return o("msg", "ok", "gcList", new JSONArray(), "goodses", rows, "code", 1, "goodName", c == null ? "" : c.optString("name"),
				"totalPage", (l.size() + 19) / 20, "pageNo", page, "cList", cl, "goodId", id, "goodsCategory_id", id, "recordsTotal", l.size());
	}

	// sort 1/-1: sales down/up, 2/-2: price up/down, else by id
	private static List<JSONObject> sort(List<JSONObject> l, String t) {
		Comparator<JSONObject> c = t.endsWith("1") ? Comparator.comparingInt(ShopServer::sold)
				: t.endsWith("2") ? Comparator.comparingInt(g -> g.optInt("marketPrice")) : Comparator.comparingInt(g -> g.optInt("id"));
		l.sort("1".equals(t) || "-2".equals(t) ? c.reversed() : c);
		return l;
	}

	private JSONObject detail(String id, JSONObject me) throws JSONException {
		JSONObject g = find("goods", "id", id);
		if (g == null) return o("msg", "商品不存在", "code", "0");
		JSONArray sp = new JSONArray(), pics = new JSONArray(), five = new JSONArray(), p = g.optJSONArray("pictures");
		for (JSONObject s : objs(g.optJSONArray("specs"))) {
			JSONArray os = new JSONArray();
			for (JSONObject x : objs(s.optJSONArray("options"))) os.put(o("id", x.optInt("id"), "specificationId", s.optInt("id"), "content", x.optString("content")));
			sp.put(o("id", s.optInt("id"), "name", s.optString("name"), "goodsSpecifications", os));
		}
		JSONObject go = o("hasFreightInsurance", "" + g.optBoolean("freightInsurance", true), "goodsStateValue", "1", "createUserName", "admin",
				"totalInventory", g.optString("totalInventory"), "purchasePrice", "", "inventory", "" + inv(g), "specifications", sp,
				"merchantName", find("cangkus", "id", g.optInt("cangku")).optString("name"), "goodsState", "上架", "merchantId", g.optString("cangku"),
				"details", g.optString("details").replace("{res}", res("")), "id", g.optString("id"), "underCarriageType", "", "supplyPrice", "",
				"goodsTypeValue", "1", "costPrice", "", "underCarriageUserId", "", "specification", "", "weight", "", "afterSales", "七天无理由退货",
				"goodsType", "普通商品", "imgUrl", res(g.optString("img")), "isNow", "" + g.optBoolean("isNow"), "createTime", g.optString("createTime"),
				"name", g.optString("name"), "shortName", g.optString("name"), "isSevenDaysReturned", "" + g.optBoolean("sevenDays", true),
				"underCarriageTime", "", "isHot", "" + g.optBoolean("isHot"));
		for (String f : PRICES) go.put(f, g.optString(f));
		List<JSONObject> cs = commentsOf(id);
		for (JSONObject c : page(cs, 1, 5)) five.put(comment(c));
		for (int i = 0; p != null && i < p.length(); i++) pics.put(o("url", res(p.optString(i))));
		JSONObject r = o("msg", "ok", "code", "1", "count", "" + cs.size(), "goods", go, "fiveComents", five, "pictures", pics);
		if (lv(me) > 0) r.put("userDealerLevel", o("intValue", lv(me)));
		return r;
	}

	private List<JSONObject> commentsOf(String gid) {
		return rev(where("comments", "goods", gid));
	}

	private JSONObject comment(JSONObject c) throws JSONException {
		JSONObject u = find("users", "id", c.optInt("user"));
		String t = c.optString("time");
		try {
			t = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).format(fmt().parse(t));
		} catch (java.text.ParseException e) {
		}
		JSONObject r = o("score", c.optString("score"), "createTime", t, "userName", u == null ? "" : u.optString("cnName"), "content", c.optString("content"));
		if (lv(u) > 0) r.put("dealerLevel", o("intValue", "" + lv(u)));
		return r;
	}

	private JSONObject article(JSONObject a) {
		return o("id", a.optString("id"), "title", a.optString("title"), "imgUrl", res(a.optString("img")), "createTime", a.optString("time"),
				"content", a.optString("content").replace("{res}", res("")));
	}

	private static int inv(JSONObject g) {
		JSONArray s = g.optJSONArray("skus");
		if (s == null) return g.optInt("inventory");
		int n = 0;
		for (JSONObject k : objs(s)) n += k.optInt("inventory");
		return n;
	}

	private static int sold(JSONObject g) {
		return g.optInt("totalInventory") - inv(g);
	}

	private static String pf(int lv) {
		return lv == 19 ? "salesPrice" : lv == 7 ? "starPrice" : lv == 4 ? "moonPrice" : lv == 1 || lv == 10 || lv == 13 || lv == 16 ? "sunPrice" : "marketPrice";
	}

	private static int pr(JSONObject g, JSONObject sku, String f) {
		return sku != null && sku.has(f) ? sku.optInt(f) : g.optInt(f);
	}

	private static JSONObject sku(JSONObject g, String desc) {
		Set<String> want = new TreeSet<String>(Arrays.asList(desc.replace(" ", "").split(",")));
		for (JSONObject s : objs(g.optJSONArray("skus"))) {
			Set<String> have = new TreeSet<String>();
			JSONArray o = s.optJSONArray("options");
			for (int i = 0; i < o.length(); i++) have.add(o.optString(i));
			if (have.equals(want)) return s;
		}
		return null;
	}

	private static JSONObject skuById(JSONObject g, String id) {
		for (JSONObject s : objs(g.optJSONArray("skus"))) if (s.optString("id").equals(id)) return s;
		return null;
	}

	// {goods, specification, option} for an option id
	private JSONObject[] option(String id) {
		for (JSONObject g : list("goods"))
			for (JSONObject s : objs(g.optJSONArray("specs")))
				for (JSONObject x : objs(s.optJSONArray("options"))) if (x.optString("id").equals(id.trim())) return new JSONObject[] {g, s, x};
		return null;
	}

	private JSONArray specs(String desc) {
		JSONArray a = new JSONArray();
		for (String id : desc.split(",")) {
			JSONObject[] x = option(id);
			if (x != null) a.put(o("specificationName", x[1].optString("name"), "content", x[2].optString("content")));
		}
		return a;
	}

	private String specText(String desc) {
		StringBuilder b = new StringBuilder();
		for (JSONObject s : objs(specs(desc))) b.append(s.optString("specificationName")).append(":").append(s.optString("content")).append(" ");
		return b.toString().trim();
	}

	// ---- pages, pictures, uploads

	private String logistics(String code) {
		JSONObject po = null, go = null;
		for (JSONObject p : list("orders"))
			for (JSONObject g : objs(p.optJSONArray("goodsOrders"))) if (!code.isEmpty() && code.equals(g.optString("wayBillNum"))) {
				po = p;
				go = g;
			}
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>物流信息</title></head><body><h3>运单号："
				+ code.replace("<", "&lt;") + "</h3>");
		if (go == null) b.append("<p>未查到物流信息</p>");
		else {
			b.append("<p>").append(go.optString("merchantName")).append("发货</p><ul>");
			if (!go.optString("receiveTime").isEmpty()) b.append("<li>").append(go.optString("receiveTime")).append(" 已签收</li>");
			b.append("<li>").append(go.optString("shipTime")).append(" 包裹已从").append(go.optString("merchantName")).append("发出</li>");
			b.append("<li>").append(po.optString("createTime")).append(" 订单已提交</li></ul>");
		}
		return b.append("</body></html>").toString();
	}

	private byte[] image(String p) throws IOException {
		if (files.containsKey(p)) return files.get(p);
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) im.setRGB(i % 64, i / 64, p.hashCode() & 0xffffff);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	// multipart/form-data with the picture in field "file"
	private JSONObject upload(String type, byte[] body) {
		int i = type == null ? -1 : type.indexOf("boundary=");
		if (i < 0) return err("上传失败");
		String bnd = "--" + type.substring(i + 9).split(";")[0].replace("\"", "").trim(), s = new String(body, StandardCharsets.ISO_8859_1);
		int h = s.indexOf("name=\"file\""), st = h < 0 ? -1 : s.indexOf("\r\n\r\n", h), en = st < 0 ? -1 : s.indexOf("\r\n" + bnd, st + 4);
		if (en < 0) return err("上传失败");
		String head = s.substring(h, st).toLowerCase(), path = "/resources/upload/" + ++seq + (head.contains("png") ? ".png" : ".jpg");
		files.put(path, Arrays.copyOfRange(body, st + 4, en));
		return o("code", 1, "msg", "上传成功", "url", url() + path);
	}

	// ---- plumbing

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static JSONObject ok(String msg) {
		return o("code", 1, "msg", msg);
	}

	static JSONObject err(String msg) {
		return o("code", 0, "msg", msg);
	}

	private List<JSONObject> list(String k) {
		return objs(data.optJSONArray(k));
	}

	static List<JSONObject> objs(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private JSONObject find(String k, String f, Object v) {
		for (JSONObject j : list(k)) if (j.optString(f).equals(String.valueOf(v))) return j;
		return null;
	}

	private List<JSONObject> where(String k, String f, Object v) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject j : list(k)) if (j.optString(f).equals(String.valueOf(v))) l.add(j);
		return l;
	}

	static <T> List<T> rev(List<T> l) {
		Collections.reverse(l);
		return l;
	}

	static <T> List<T> page(List<T> l, int n, int size) {
		int a = Math.max(n - 1, 0) * size;
		return a >= l.size() ? new ArrayList<T>() : l.subList(a, Math.min(l.size(), a + size));
	}

	static boolean has(JSONArray a, Object v) {
		for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(String.valueOf(v))) return true;
		return false;
	}

	static int sum(int[] a) {
		return a[0] + a[1] + a[2];
	}

	static String[] match(String re, String p) {
		Matcher m = Pattern.compile(re).matcher(p);
		if (!m.matches()) return null;
		String[] r = new String[m.groupCount() + 1];
		for (int i = 0; i < r.length; i++) r[i] = m.group(i);
		return r;
	}

	static String s(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null ? "" : v;
	}

	static String clean(String v) {
		return "null".equals(v) ? "" : v;
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long cents(String v) {
		try {
			double x = Double.parseDouble(v.trim());
			return x > 0 && x < 1e8 ? Math.round(x * 100) : x == 0 ? 0 : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String y(long c) {
		return String.format(Locale.US, "%.2f", c / 100.0);
	}

	static SimpleDateFormat fmt() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	static String now() {
		return fmt().format(new Date());
	}

	static String dec(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	private String res(String path) {
		return url() + "/resources/" + path;
	}
}
