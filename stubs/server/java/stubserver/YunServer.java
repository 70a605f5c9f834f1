/*
 * Stand-in for the app's server ("yun"). Not the real server: a small JDK-only HTTP server
 * (com.sun.net.httpserver) that keeps its data in memory, serves the paths the app posts to
 * (/yun/api/..., /olderDesktop/api/...; the host is ignored) and answers from what it holds.
 * Records only a device or a shop back office would create come from the seed file (see Seed).
 * SMS codes are printed on the console instead of being sent; tests read them with lastCode().
 *
 * Tests: YunServer s = YunServer.start(0); System.setProperty("yun.server", "http://127.0.0.1:" + s.port());
 * By hand: java -cp target/test-classes stubserver.YunServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class YunServer {

	private static final long CODE_LIFE = 30 * 60000L;
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("user/loginmember.do", "user/reg_code.do",
			"user/child_reg.do", "user/ret_pwd_code.do", "user/updatepassword.do", "app/getAPKFileInfo.do",
			"advertising/get.do", "shop/orders/pay.do"));

	static final class Member {
		String id, num, phone, password, nickname, sex = "0", head = "", token = "";
		boolean elsewhere;
	}

	static final class Code {
		String code, purpose;
		long at;
	}

	static final class Elder {
		String id, phone, name;
	}

	static final class Bind {
		String member, elder, remark, status, head = "";
		long time;
	}

	static final class Photo {
		String id, elder, member, path;
		long time;
	}

	static final class Order {
		String id, orderNo, member, status = "0", payTime = "", closeingTime = "", completeTime = "", deliverTime = "";
		String createTime, price, addrDes, addrName, addrPhone, addrZip, lNo = "", refund = "";
		int goodsNum;
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	}

	static final class Msg {
		String id, member, type, title, content, head;
		long time;
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Seed seed;
	private final Random random = new Random();
	private int nextId = 1;
	private int nextMember = 10001;
	private int nextElder = 2001;
	private int nextOrder = 5001;

	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private String lastLogin;
	private final Map<String, List<Code>> codes = new HashMap<String, List<Code>>();
	private final Map<String, Elder> elders = new LinkedHashMap<String, Elder>();
	private final List<Bind> binds = new ArrayList<Bind>();
	private final Map<String, Map<String, Map<String, Object>>> sos = new HashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, Map<String, Map<String, Object>>> lnkman = new HashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> clocks = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> phonebook = new HashMap<String, List<Map<String, Object>>>();
	private final List<Photo> photos = new ArrayList<Photo>();
	private final Map<String, List<Map<String, Object>>> addresses = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> favourites = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Map<String, String>> goods = new LinkedHashMap<String, Map<String, String>>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Map<String, Object>> payments = new ArrayList<Map<String, Object>>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final List<String> feedbacks = new ArrayList<String>();
	private final Map<String, Req.Upload> uploads = new HashMap<String, Req.Upload>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Set<String> withdrawnAdverts = new HashSet<String>();
	private boolean dropEmptyOrderFields;

	private YunServer(int port) throws IOException {
		seed = Seed.load();
		for (String[] e : seed.rows("elder")) {
			Elder el = new Elder();
			el.id = e[0];
			el.phone = e[1];
			el.name = e[2];
			elders.put(el.id, el);
		}
		for (String[] g : seed.rows("goods")) {
			goods.put(g[0], g14(g));
		}
		for (String[] m : seed.rows("sysmsg")) {
			Msg msg = new Msg();
			msg.id = m[0];
			msg.time = Seed.millis(m[1]);
			msg.title = m[2];
			msg.content = m[3];
			msg.type = "1";
			msg.head = "";
			messages.add(msg);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	// ------------------------------------------------------------------ public API for tests and main

	/** Starts the server on the port (0 = any free port). */
	public static YunServer start(int port) {
		try {
			return new YunServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		YunServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[yun] stand-in server at http://127.0.0.1:" + s.port());
	}

	/** The last SMS code made for the phone (any purpose), or null. */
	public synchronized String lastCode(String phone) {
		List<Code> l = codes.get(phone);
		return l == null || l.isEmpty() ? null : l.get(l.size() - 1).code;
	}

	/** Member id of the account with the phone, or null. */
	public synchronized String memberId(String phone) {
		Member m = byPhone(phone);
		return m == null ? null : m.id;
	}

	/** From now on the member's calls answer ret_code 100 (logged in elsewhere) until the member logs in again. */
	public synchronized void forceLoggedInElsewhere(String memberId) {
		Member m = members.get(memberId);
		if (m == null) throw new IllegalArgumentException("no member " + memberId);
		m.elsewhere = true;
	}

	/** The elder's care phone asks the member with childPhone to bind (a status-2 row for the member). Returns the elder id. */
	public synchronized String requestBind(String elderPhone, String childPhone) {
		Member m = byPhone(childPhone);
		if (m == null) throw new IllegalArgumentException("no member with phone " + childPhone);
		Elder e = elderFor(elderPhone, "");
		Bind b = bind(m.id, e.id);
		if (b == null) {
			b = newBind(m.id, e, e.name);
			b.status = "2";
			message(m.id, "2", "绑定请求", (e.name.equals(e.phone) ? e.phone : e.name + "(" + e.phone + ")") + "请求与您绑定", "");
		} else if ("0".equals(b.status)) {
			b.status = "1";
			message(m.id, "2", "绑定成功", "您已与" + b.remark + "绑定成功", b.head);
		}
		return e.id;
	}

	/** The elder's care phone accepts the pending request of the member with childPhone. False when there is none. */
	public synchronized boolean acceptBind(String elderPhone, String childPhone) {
		Member m = byPhone(childPhone);
		Elder e = elderByPhone(elderPhone);
		Bind b = m == null || e == null ? null : bind(m.id, e.id);
		if (b == null || !"0".equals(b.status)) return false;
		b.status = "1";
		message(m.id, "2", "绑定成功", b.remark + "已同意您的绑定请求", b.head);
		return true;
	}

	/** The shop puts goods on sale: a seed goods row without its tag (id|catId|goodsName|price|...|img). */
	public synchronized void addGoods(String row) {
		String[] g = row.split("\\|", -1);
		goods.put(g[0], g14(g));
	}

	/** The shop's back office withdraws a seed advert: it is no longer listed. False when there is no such advert. */
	public synchronized boolean withdrawAdvert(String id) {
		for (String[] a : seed.rows("advert")) if (a[0].equals(id)) return withdrawnAdverts.add(id);
		return false;
	}

	/** The shop ships a paid order (status 1 → 4, deliverTime, logistics number). False when it is not paid. */
	public synchronized boolean shipOrder(String ordersId) {
		Order o = order(ordersId);
		if (o == null || !"1".equals(o.status)) return false;
		o.status = "4";
		o.deliverTime = now();
		List<String[]> company = seed.rows("logistics");
		o.lNo = (company.isEmpty() ? "YD" : company.get(0)[1]) + (100000000L + random.nextInt(900000000));
		message(o.member, "4", "订单发货", "您的订单" + o.orderNo + "已发货", itemImage(o));
		return true;
	}

	/** From now on the order lists and the order detail leave out the fields that hold no value, as a server that drops null fields does. */
	public synchronized void dropEmptyOrderFields() {
		dropEmptyOrderFields = true;
	}

	/** The refund asked for an order ("refundReason|refundInfo|refundPrice"), "" when none. */
	public synchronized String refundOf(String ordersId) {
		Order o = order(ordersId);
		return o == null ? "" : o.refund;
	}

	/** Texts of the feedback received ("contact_info|content"). */
	public synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** Runs one call in-process, as if posted to /yun/api/<path> (or /olderDesktop/api/<path>), and returns the reply JSON. */
	public String call(String path, Map<String, String> params) {
		Req r = new Req("POST", path.startsWith("/") ? path : "/yun/api/" + path, "http://127.0.0.1:" + port());
		r.params.putAll(params);
		Object reply = dispatch(r);
		return reply == null ? null : Json.write(reply);
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = Req.read(ex);
			if ("GET".equals(r.method)) {
				serveFile(ex, r);
				return;
			}
			Object reply = dispatch(r);
			if (reply == null) {
				send(ex, 404, "application/json;charset=UTF-8", "{\"ret_code\":\"1\",\"ret_msg\":\"unknown call\"}".getBytes(StandardCharsets.UTF_8));
				System.out.println("[yun] " + r.path + " -> 404");
				return;
			}
			String json = Json.write(reply);
			System.out.println("[yun] " + r.path + " -> " + (json.length() > 160 ? json.substring(0, 160) + "…" : json));
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", "{\"ret_code\":\"1\",\"ret_msg\":\"系统异常\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private void serveFile(HttpExchange ex, Req r) throws IOException {
		String p = r.path;
		synchronized (this) {
			if (p.startsWith("/yun/upload/") && uploads.containsKey(p.substring(12))) {
				Req.Upload u = uploads.get(p.substring(12));
				send(ex, 200, u.contentType == null ? "application/octet-stream" : u.contentType, u.data);
				return;
			}
			if (p.startsWith("/yun/img/")) {
				send(ex, 200, "image/png", image(p.substring(9)));
				return;
			}
			if (p.startsWith("/yun/goods/") && p.endsWith(".html") && goods.containsKey(p.substring(11, p.length() - 5))) {
				Map<String, String> g = goods.get(p.substring(11, p.length() - 5));
				String html = "<html><head><meta charset=\"UTF-8\"><title>" + esc(g.get("goodsName")) + "</title></head><body><h3>"
						+ esc(g.get("goodsName")) + "</h3><p>￥" + esc(g.get("price")) + "</p><p>" + esc(g.get("keyword")) + "</p></body></html>";
				send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (String[] apk : seed.rows("apk")) {
				if (p.equals(apk[1])) {
					send(ex, 200, "application/vnd.android.package-archive", ("stand-in apk " + apk[0]).getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A generated PNG for seed image paths (goods, adverts): a coloured square named by the path. */
	private byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b == null) {
			BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
			g.fillRect(0, 0, 120, 120);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			images.put(name, b = out.toByteArray());
		}
		return b;
	}

	private synchronized Object dispatch(Req r) {
		String route;
		if (r.path.startsWith("/yun/api/")) route = r.path.substring(9);
		else if (r.path.startsWith("/olderDesktop/api/")) route = r.path.substring(18);
		else return null;
		if (!OPEN.contains(route)) {
			Member m = caller(r, route.startsWith("children/") ? new String[] { "id", "userId" }
					: new String[] { "member_id", "memberId", "userId" });
			if (m != null && m.elsewhere) return Json.obj("ret_code", "100", "ret_msg", "您的账号已在其他设备登录");
		}
		return route(route, r);
	}

	private Object route(String route, Req r) {
		switch (route) {
		case "user/reg_code.do": return regCode(r);
		case "user/child_reg.do": return register(r);
		case "user/loginmember.do": return login(r);
		case "user/ret_pwd_code.do": return pwdCode(r);
		case "user/updatepassword.do": return resetPassword(r);
		case "user/editmember.do": return editMember(r);
		case "user/upload_headphoto.do": return uploadHead(r);
		case "user/bind_code.do": return bindCode(r);
		case "user/bind_phone.do": return bindPhone(r);
		case "children/getUpdatePhoneCode.do": return updatePhoneCode(r);
		case "children/updatePhone.do": return updatePhone(r);
		case "children/bind.do": return bindRequest(r);
		case "children/bind/getlist.do": return bindList(r);
		case "children/bind/update.do": return bindUpdate(r);
		case "children/bind/sure.do": return bindSure(r);
		case "install/emergency/get.do": return slots(r, sos, "emergency_json");
		case "install/save_emergency.do": return saveSlot(r, sos, "emergency_json", 3);
		case "install/emergency/delete.do": return deleteSlot(r, sos);
		case "install/lnkman/list.do": return slots(r, lnkman, "lnkman_json");
		case "install/save_lnkman.do": return saveSlot(r, lnkman, "lnkman_json", 6);
		case "install/lnkman/delete.do": return deleteSlot(r, lnkman);
		case "clock/get.do": return clockList(r);
		case "clock/add.do": return clockSave(r, true);
		case "clock/update.do": return clockSave(r, false);
		case "clock/delete.do": return clockDelete(r);
		case "heart_rate/get.do": return records(r, "heart", "rates");
		case "passometer/get.do": return records(r, "step", "passometer");
		case "location/gps/get.do": return records(r, "gps", "gps_json");
		case "advertising/get.do": return adverts(r);
		case "app/getAPKFileInfo.do": return apkInfo(r);
		case "contacts/query.do": return contactList(r);
		case "contacts/add.do": return contactSave(r, true);
		case "contacts/edit.do": return contactSave(r, false);
		case "contacts/delete.do": return contactDelete(r);
		case "photo_wall/get.do": return photoWall(r);
		case "photo_wall/upload.do": return photoUpload(r);
		case "photo_wall/delete.do": return photoDelete(r);
		case "opinion/add": return feedback(r);
		case "message/center.do": return messageList(r);
		case "message/system.do": return messageGet(r);
		case "pay/history.do": return payHistory(r);
		case "pay/history/delete.do": return payHistoryDelete(r);
		case "recharge/pay.do": return recharge(r);
		case "member/address/getList.do": return addressList(r);
		case "member/address/saveAddress.do": return addressSave(r, true);
		case "member/address/updateAddress.do": return addressSave(r, false);
		case "member/address/deleteAddress.do": return addressDelete(r);
		case "shop/sort.do": return categories();
		case "shop/goods/category.do": return goodsByCategory(r);
		case "shop/goods/hobby.do": return goodsHobby(r);
		case "shop/goods/search.do": return goodsSearch(r);
		case "shop/goods/detail.do": return goodsDetail(r);
		case "shop/favorite/save.do": return favouriteSave(r);
		case "shop/favorite/cancel.do": return favouriteCancel(r);
		case "shop/favorite/list.do": return favouriteList(r);
		case "shop/orders/create.do": return orderCreate(r);
		case "shop/orders/list.do": return orderList(r);
		case "shop/orders/get.do": return orderGet(r);
		case "shop/orders/cancel.do": return orderCancel(r);
		case "shop/orders/complete.do": return orderComplete(r);
		case "shop/orders/refund.do": return orderRefund(r);
		case "shop/orders/pay.do": return orderPay(r);
		case "shop/logistics.do": return logistics(r);
		default: return null;
		}
	}

	// ------------------------------------------------------------------ common helpers

	private static Map<String, Object> ok() {
		return Json.obj("ret_code", "0");
	}

	private static Map<String, Object> fail(String code, String msg) {
		return Json.obj("ret_code", code, "ret_msg", msg);
	}

	private static String now() {
		return Seed.format(System.currentTimeMillis());
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private static String url(Req r, String path) {
		return path == null || path.isEmpty() ? "" : path.startsWith("/") ? r.base + path : path;
	}

	/** Stores an uploaded file and returns the path it is served under. */
	private String store(Req.Upload u) {
		String name = u.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.indexOf('.') < 0) name += u.contentType != null && u.contentType.contains("png") ? ".png" : ".jpg";
		name = id() + "_" + name;
		uploads.put(name, u);
		return "/yun/upload/" + name;
	}

	/** The calling member: the first known id among the fields, else the device token's member, else the last login. */
	private Member caller(Req r, String... fields) {
		for (String f : fields) {
			String v = r.get(f);
			if (!v.isEmpty()) return members.get(v);
		}
		String token = r.get("device_token");
		if (!token.isEmpty() && !"null".equals(token)) {
			for (Member m : members.values()) if (token.equals(m.token)) return m;
		}
		return lastLogin == null ? null : members.get(lastLogin);
	}

	private Member byPhone(String phone) {
		for (Member m : members.values()) if (m.phone.equals(phone)) return m;
		return null;
	}

	private static <T> List<T> page(List<T> all, Req r, String noKey, String sizeKey) {
		int size = r.num(sizeKey, 0);
		if (size <= 0) return all;
		int no = Math.max(1, r.num(noKey, 1));
		int from = Math.min(all.size(), (no - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private void message(String member, String type, String title, String content, String head) {
		Msg m = new Msg();
		m.id = id();
		m.member = member;
		m.type = type;
		m.title = title;
		m.content = content;
		m.head = head == null ? "" : head;
		m.time = System.currentTimeMillis();
		messages.add(m);
	}

	private static Map<String, Object> memberJson(Req r, Member m) {
		return Json.obj("member_id", m.id, "member_num", m.num, "nickname", m.nickname, "password", m.password,
				"phone", m.phone, "head_photo", url(r, m.head), "sex", m.sex);
	}

	// ------------------------------------------------------------------ SMS codes

	/** Makes a code for the phone and "sends" it (prints it); an error reply when asked too often. */
	private Map<String, Object> issue(String phone, String purpose) {
		List<Code> l = codes.get(phone);
		if (l == null) codes.put(phone, l = new ArrayList<Code>());
		long t = System.currentTimeMillis();
		int today = 0;
		for (Code c : l) {
			if (c.purpose.equals(purpose) && t - c.at < 60000L) return fail("2", "验证码获取间隔必须在1分钟以外");
			if (t - c.at < 86400000L) today++;
		}
		if (today >= 10) return fail("3", "当天获取验证码超过10次");
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.purpose = purpose;
		c.at = t;
		l.add(c);
		System.out.println("[yun] SMS to " + phone + ": 验证码 " + c.code + " (" + purpose + ")");
		return null;
	}

	/** "0" when the code is the phone's latest one for the purpose (and uses it up); else 3 other purpose, 4 wrong, 6 expired. */
	private String check(String phone, String purpose, String code) {
		List<Code> l = codes.get(phone);
		if (l == null || l.isEmpty() || code.isEmpty()) return "4";
		Code last = null;
		for (Code c : l) if (c.purpose.equals(purpose)) last = c;
		if (last == null) return code.equals(l.get(l.size() - 1).code) ? "3" : "4";
		if (!last.code.equals(code)) return "4";
		if (System.currentTimeMillis() - last.at > CODE_LIFE) return "6";
		last.code = "used";
		return "0";
	}

	private static String codeMsg(String c) {
		return "3".equals(c) ? "用户验证码状态不一致" : "6".equals(c) ? "验证码已过期" : "用户验证码不正确";
	}

	// ------------------------------------------------------------------ accounts

	private Object regCode(Req r) {
		String phone = r.get("phone");
		if (phone.isEmpty()) return fail("1", "手机号码不能为空");
		if (byPhone(phone) != null) return fail("5", "该手机号已注册");
		Map<String, Object> err = issue(phone, "reg");
		return err != null ? err : ok();
	}

	private Object register(Req r) {
		String phone = r.get("phone");
		if (phone.isEmpty() || r.get("password").isEmpty()) return fail("1", "手机号码和密码不能为空");
		if (byPhone(phone) != null) return fail("5", "该手机号已注册");
		String c = check(phone, "reg", r.get("security_code"));
		if (!"0".equals(c)) return fail(c, codeMsg(c));
		Member m = new Member();
		m.id = String.valueOf(nextMember++);
		m.num = m.id;
		m.phone = phone;
		m.password = r.get("password");
		m.nickname = phone;
		m.token = r.get("device_token");
		members.put(m.id, m);
		lastLogin = m.id;
		return Json.obj("ret_code", "0", "ret_msg", "注册成功", "member", memberJson(r, m));
	}

	private Object login(Req r) {
		String phone = r.get("phone_number"), account = r.get("account_number");
		Member m = null;
		for (Member x : members.values()) {
			if (!phone.isEmpty() ? x.phone.equals(phone) : x.num.equals(account) || x.phone.equals(account)) m = x;
		}
		if (m == null) return fail("2", "该用户不存在");
		if (!m.password.equals(r.get("password"))) return fail("3", "密码不正确");
		if (!r.get("device_token").isEmpty()) m.token = r.get("device_token");
		m.elsewhere = false;
		lastLogin = m.id;
		return Json.obj("ret_code", "0", "ret_msg", "登录成功", "member", memberJson(r, m));
	}

	private Object pwdCode(Req r) {
		String phone = r.get("phone");
		if (byPhone(phone) == null) return fail("4", "该手机号码关联的账号未存在");
		Map<String, Object> err = issue(phone, "pwd");
		return err != null ? err : ok();
	}

	private Object resetPassword(Req r) {
		Member m = byPhone(r.get("phone"));
		if (m == null) return fail("2", "该号码未注册");
		if (!r.get("password").equals(r.get("rep_password"))) return fail("5", "密码和重复密码不一致");
		if (r.get("password").isEmpty()) return fail("1", "密码不能为空");
		String c = check(m.phone, "pwd", r.get("code"));
		if (!"0".equals(c)) return fail(c, codeMsg(c));
		m.password = r.get("password");
		return ok();
	}

	private Object editMember(Req r) {
		Map<String, Object> in = Json.parseObj(r.get("member"));
		Member m = members.get(String.valueOf(in.get("member_id")));
		if (m == null) return fail("2", "用户不存在");
		if (in.containsKey("phone")) {
			Member other = byPhone(String.valueOf(in.get("phone")));
			if (other != null && other != m) return fail("2", "该手机号已被使用");
			m.phone = String.valueOf(in.get("phone"));
		}
		if (in.containsKey("nickname")) m.nickname = String.valueOf(in.get("nickname"));
		if (in.containsKey("sex")) m.sex = String.valueOf(in.get("sex"));
		return ok();
	}

	private Object uploadHead(Req r) {
		Member m = members.get(r.get("member_id"));
		if (m == null) return fail("2", "用户不存在");
		Req.Upload u = r.files.get("head_photo");
		if (u == null) return fail("2", "没有收到头像");
		m.head = store(u);
		return Json.obj("ret_code", "0", "url", url(r, m.head));
	}

	private Object bindCode(Req r) {
		String phone = r.get("phone");
		if (phone.isEmpty()) return fail("1", "手机号码不能为空");
		if (byPhone(phone) != null) return fail("5", "该手机号已被绑定");
		Map<String, Object> err = issue(phone, "bind");
		return err != null ? err : ok();
	}

	private Object bindPhone(Req r) {
		Member m = members.get(r.get("member_id"));
		if (m == null) return fail("2", "用户不存在");
		String code = r.get("code");
		for (Map.Entry<String, List<Code>> e : codes.entrySet()) {
			List<Code> l = e.getValue();
			for (int i = l.size() - 1; i >= 0; i--) {
				Code c = l.get(i);
				if (!"bind".equals(c.purpose)) continue;
				if (c.code.equals(code)) {
					if (System.currentTimeMillis() - c.at > CODE_LIFE) return fail("6", "验证码已过期");
					if (byPhone(e.getKey()) != null) return fail("5", "该手机号已被绑定");
					c.code = "used";
					m.phone = e.getKey();
					return ok();
				}
				break;
			}
		}
		return fail("4", "验证码不正确");
	}

	private Object updatePhoneCode(Req r) {
		Member m = members.get(r.get("userId"));
		if (m == null) return fail("2", "用户不存在");
		Map<String, Object> err = issue(m.phone, "update");
		return err != null ? err : ok();
	}

	private Object updatePhone(Req r) {
		Member m = members.get(r.get("userId"));
		if (m == null) return fail("2", "用户不存在");
		String phone = r.get("newPhone");
		if (phone.isEmpty()) return fail("1", "新手机号码不能为空");
		if (byPhone(phone) != null && byPhone(phone) != m) return fail("5", "该手机号已被使用");
		String c = check(m.phone, "update", r.get("updatePhoneCode"));
		if (!"0".equals(c)) return fail(c, codeMsg(c));
		m.phone = phone;
		return ok();
	}

	// ------------------------------------------------------------------ bindings

	private Elder elderByPhone(String phone) {
		for (Elder e : elders.values()) if (e.phone.equals(phone)) return e;
		return null;
	}

	private Elder elderFor(String phone, String name) {
		Elder e = elderByPhone(phone);
		if (e == null) {
			e = new Elder();
			e.id = String.valueOf(nextElder++);
			e.phone = phone;
			e.name = name.isEmpty() ? phone : name;
			elders.put(e.id, e);
		}
		return e;
	}

	private Bind bind(String member, String elder) {
		for (Bind b : binds) if (b.member.equals(member) && b.elder.equals(elder)) return b;
		return null;
	}

	private Bind newBind(String member, Elder e, String remark) {
		Bind b = new Bind();
		b.member = member;
		b.elder = e.id;
		b.remark = remark.isEmpty() ? e.phone : remark;
		b.time = System.currentTimeMillis();
		binds.add(b);
		return b;
	}

	private Object bindRequest(Req r) {
		Member m = caller(r, "id");
		if (m == null) return fail("2", "用户不存在");
		String number = r.get("number");
		if (number.isEmpty() || number.equals(m.phone)) return fail("2", "不能绑定该号码");
		if (!r.get("device_token").isEmpty() && !"null".equals(r.get("device_token"))) m.token = r.get("device_token");
		String remark = r.get("remark");
		Elder e = elderFor(number, remark);
		Bind b = bind(m.id, e.id);
		if (b == null) {
			b = newBind(m.id, e, remark);
			b.status = "0";
			message(m.id, "2", "绑定请求", "已向" + (b.remark.equals(e.phone) ? e.phone : b.remark + "(" + e.phone + ")") + "发送绑定请求，等待对方确认", "");
		} else if (!remark.isEmpty()) {
			b.remark = remark;
		}
		Req.Upload u = r.files.get("head_photo");
		if (u != null) b.head = store(u);
		if ("2".equals(b.status)) {
			b.status = "1";
			message(m.id, "2", "绑定成功", "您已与" + b.remark + "绑定成功", b.head);
		}
		return Json.obj("ret_code", "1".equals(b.status) ? "1" : "0", "bind_id", e.id);
	}

	private Object bindList(Req r) {
		Member m = caller(r, "id");
		if (m == null) return fail("1", "用户不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Bind b : binds) {
			if (!b.member.equals(m.id)) continue;
			rows.add(Json.obj("id", b.elder, "remark", b.remark, "phone", elders.get(b.elder).phone, "status", b.status,
					"headPhoto", url(r, b.head)));
		}
		return Json.obj("ret_code", "0", "binduser_json", rows);
	}

	private Object bindUpdate(Req r) {
		Member m = caller(r, "id");
		if (m == null) return Json.obj("ret_code", 2, "ret_msg", "用户不存在");
		if ("1".equals(r.get("userkey")) || !r.get("bind_number").isEmpty()) {
			Elder e = elderByPhone(r.get("bind_number"));
			Bind b = e == null ? null : bind(m.id, e.id);
			if (b == null) return fail("1", "修改失败");
			if (!r.get("remark").isEmpty()) b.remark = r.get("remark");
			Req.Upload u = r.files.get("headPhoto");
			if (u != null) b.head = store(u);
			return ok();
		}
		int removed = 0;
		for (String phone : r.get("number").split(",")) {
			Elder e = elderByPhone(phone.trim());
			Bind b = e == null ? null : bind(m.id, e.id);
			if (b == null) continue;
			binds.remove(b);
			removed++;
			message(m.id, "2", "解除绑定", "已解除与" + b.remark + "的绑定", b.head);
		}
		return removed > 0 ? Json.obj("ret_code", 0) : Json.obj("ret_code", 2, "ret_msg", "没有该绑定");
	}

	private Object bindSure(Req r) {
		Member m = caller(r, "id");
		if (m == null) m = byPhone(r.get("childNumber"));
		Elder e = elderByPhone(r.get("parentNumber"));
		Bind b = m == null || e == null ? null : bind(m.id, e.id);
		if (b == null || !"2".equals(b.status)) return fail("1", "确认绑定失败");
		b.status = "1";
		message(m.id, "2", "绑定成功", "您已与" + b.remark + "绑定成功", b.head);
		return ok();
	}

	// ------------------------------------------------------------------ the elder's SOS / quick-dial contacts, reminders, phone book

	private Elder elder(Req r) {
		return elders.get(r.get("parent_id"));
	}

	private Object slots(Req r, Map<String, Map<String, Map<String, Object>>> all, String key) {
		List<Object> rows = new ArrayList<Object>();
		Map<String, Map<String, Object>> mine = all.get(r.get("parent_id"));
		if (mine != null) {
			List<String> order = new ArrayList<String>(mine.keySet());
			Collections.sort(order);
			for (String o : order) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(mine.get(o));
				c.put("headphoto", url(r, (String) c.get("headphoto")));
				rows.add(c);
			}
		}
		return Json.obj("ret_code", "0", key, rows);
	}

	private Object saveSlot(Req r, Map<String, Map<String, Map<String, Object>>> all, String key, int slots) {
		Elder e = elder(r);
		if (e == null) return fail("2", "没有该老人");
		Map<String, Object> in = Json.parseObj(r.get(key));
		String name = String.valueOf(in.containsKey("name") ? in.get("name") : ""), phone = String.valueOf(in.containsKey("phone") ? in.get("phone") : "");
		String order = String.valueOf(in.get("order"));
		int o;
		try {
			o = Integer.parseInt(order);
		} catch (NumberFormatException ex) {
			o = 0;
		}
		if (o < 1 || o > slots || phone.isEmpty()) return fail("2", "添加失败");
		Map<String, Map<String, Object>> mine = all.get(e.id);
		if (mine == null) all.put(e.id, mine = new HashMap<String, Map<String, Object>>());
		Map<String, Object> old = mine.get(order);
		String head = old == null ? "" : (String) old.get("headphoto");
		Req.Upload u = r.files.get("headphoto");
		if ("1".equals(r.get("head_type")) && u != null) head = store(u);
		String ts = r.get("timestamp").isEmpty() ? String.valueOf(System.currentTimeMillis()) : r.get("timestamp");
		mine.put(order, Json.obj("id", old == null ? id() : old.get("id"), "name", name, "phone", phone, "order", order,
				"timestamp", ts, "headphoto", head));
		return Json.obj("ret_code", "0", "headphoto", url(r, head));
	}

	private Object deleteSlot(Req r, Map<String, Map<String, Map<String, Object>>> all) {
		Map<String, Map<String, Object>> mine = all.get(r.get("parent_id"));
		if (mine == null || mine.remove(r.get("order")) == null) return fail("2", "删除失败");
		return ok();
	}

	private Object clockList(Req r) {
		List<Map<String, Object>> mine = clocks.get(r.get("parent_id"));
		return Json.obj("ret_code", "0", "clock_json", mine == null ? new ArrayList<Object>() : mine);
	}

	private static int intOf(Object v, int def) {
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private Object clockSave(Req r, boolean add) {
		Elder e = elder(r);
		if (e == null) return fail("2", "没有该老人");
		Map<String, Object> in = Json.parseObj(r.get("clock_json"));
		List<Map<String, Object>> mine = clocks.get(e.id);
		if (mine == null) clocks.put(e.id, mine = new ArrayList<Map<String, Object>>());
		Map<String, Object> c = null;
		if (add) {
			c = Json.obj("id", id(), "type", "1", "title", "", "time", "", "repeat", -1, "advance", 0, "usable", 0, "timestamp", "");
		} else {
			for (Map<String, Object> x : mine) if (x.get("id").equals(String.valueOf(in.get("id")))) c = x;
			if (c == null) return fail("2", "没有该提醒");
		}
		for (String k : new String[] { "type", "title", "time" }) if (in.containsKey(k)) c.put(k, String.valueOf(in.get(k)));
		for (String k : new String[] { "repeat", "advance", "usable" }) if (in.containsKey(k)) c.put(k, intOf(in.get(k), (Integer) c.get(k)));
		try {
			Long.parseLong((String) c.get("time"));
		} catch (NumberFormatException ex) {
			return fail("2", "提醒时间不正确");
		}
		c.put("timestamp", r.get("timestamp").isEmpty() ? String.valueOf(System.currentTimeMillis()) : r.get("timestamp"));
		if (add) {
			mine.add(c);
			return Json.obj("ret_code", "0", "clock_id", c.get("id"));
		}
		return ok();
	}

	private Object clockDelete(Req r) {
		List<Map<String, Object>> mine = clocks.get(r.get("parent_id"));
		if (mine != null) {
			for (Iterator<Map<String, Object>> it = mine.iterator(); it.hasNext();) {
				if (it.next().get("id").equals(r.get("clock_id"))) {
					it.remove();
					return ok();
				}
			}
		}
		return fail("2", "删除失败");
	}

	private Object contactList(Req r) {
		List<Map<String, Object>> mine = phonebook.get(r.get("parent_id"));
		return Json.obj("ret_code", 0, "contacters", mine == null ? new ArrayList<Object>() : mine);
	}

	private Object contactSave(Req r, boolean add) {
		Elder e = elder(r);
		if (e == null) return fail("2", "没有该老人");
		Map<String, Object> in = Json.parseObj(r.get("contacters"));
		String name = in.containsKey("name") ? String.valueOf(in.get("name")) : "";
		String phone = in.containsKey("phone") ? String.valueOf(in.get("phone")) : "";
		if (name.isEmpty() || phone.isEmpty()) return fail("2", "姓名和号码不能为空");
		List<Map<String, Object>> mine = phonebook.get(e.id);
		if (mine == null) phonebook.put(e.id, mine = new ArrayList<Map<String, Object>>());
		if (add) {
			int sid = Integer.parseInt(id());
			mine.add(Json.obj("serv_id", sid, "name", name, "phone", phone, "uid", 0, "id", sid));
			return ok();
		}
		for (Map<String, Object> c : mine) {
			if (c.get("serv_id").equals(intOf(in.get("serv_id"), -1))) {
				c.put("name", name);
				c.put("phone", phone);
				return ok();
			}
		}
		return fail("2", "没有该联系人");
	}

	private Object contactDelete(Req r) {
		List<Map<String, Object>> mine = phonebook.get(r.get("parent_id"));
		if (mine != null) {
			for (Iterator<Map<String, Object>> it = mine.iterator(); it.hasNext();) {
				if (it.next().get("serv_id").equals(r.num("serv_id", -1))) {
					it.remove();
					return ok();
				}
			}
		}
		return fail("2", "删除失败");
	}

	// ------------------------------------------------------------------ device records, adverts, update check (seed)

	private Object records(Req r, String kind, String key) {
		String elder = r.get("parent_id");
		long from = r.lng(r.params.containsKey("start_time") ? "start_time" : "starttime", Long.MIN_VALUE);
		long to = r.lng(r.params.containsKey("end_time") ? "end_time" : "endtime", Long.MAX_VALUE);
		List<String[]> hits = new ArrayList<String[]>();
		for (String[] f : seed.rows(kind)) {
			long t = Seed.millis(f[1]);
			if (f[0].equals(elder) && t >= from && t <= to && t <= System.currentTimeMillis()) hits.add(f);
		}
		Collections.sort(hits, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return a[1].compareTo(b[1]);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (String[] f : page(hits, r, "pageNo", "pageSize")) {
			if ("heart".equals(kind)) rows.add(Json.obj("parent_id", f[0], "rate", f[2], "time", f[1]));
			else if ("step".equals(kind)) rows.add(Json.obj("time", f[1], "step_number", f[2], "mileage", f[3], "calorie", f[4]));
			else rows.add(Json.obj("latitude", f[2], "lontitude", f[3], "timestamp", f[1]));
		}
		return Json.obj("ret_code", "gps".equals(kind) ? (Object) 0 : "0", key, rows);
	}

	private Object adverts(Req r) {
		List<Object> rows = new ArrayList<Object>();
		for (String[] a : seed.rows("advert")) {
			if (withdrawnAdverts.contains(a[0])) continue;
			rows.add(Json.obj("id", a[0], "advTitle", a[1], "advDesc", a[2], "webUrl", url(r, a[3]), "advImg", url(r, a[4]),
					"advType", a[5], "otherId", a[6]));
		}
		return Json.obj("ret_code", "0", "advertising", rows);
	}

	private Object apkInfo(Req r) {
		int mine = r.num("version_code", 0);
		for (String[] a : seed.rows("apk")) {
			if (Integer.parseInt(a[0]) > mine) {
				return Json.obj("ret_code", 0, "server_ver_code", a[0], "apk_url", url(r, a[1]), "update_content", a[2]);
			}
		}
		return Json.obj("ret_code", 1, "ret_msg", "已经是最新版本");
	}

	// ------------------------------------------------------------------ photo wall, feedback, messages

	private Object photoWall(Req r) {
		String elder = r.get("parent_id");
		List<Photo> mine = new ArrayList<Photo>();
		for (Photo p : photos) if (p.elder.equals(elder)) mine.add(0, p);
		List<List<Photo>> groups = new ArrayList<List<Photo>>();
		for (Photo p : mine) {
			List<Photo> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
			if (last != null && last.get(0).member.equals(p.member)
					&& Seed.format(last.get(0).time).substring(0, 10).equals(Seed.format(p.time).substring(0, 10))) {
				last.add(p);
			} else {
				groups.add(new ArrayList<Photo>(Collections.singletonList(p)));
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (List<Photo> g : page(groups, r, "cur_page", "page_record")) {
			Member m = members.get(g.get(0).member);
			List<Object> list = new ArrayList<Object>();
			for (Photo p : g) list.add(Json.obj("id", p.id, "time", Seed.format(p.time), "url", url(r, p.path)));
			rows.add(Json.obj("id", g.get(0).member, "name", m == null ? "" : m.nickname, "headphoto", m == null ? "" : url(r, m.head),
					"time", Seed.format(g.get(0).time), "photos", list));
		}
		return Json.obj("ret_code", "0", "photo_wall", rows);
	}

	private Object photoUpload(Req r) {
		Elder e = elder(r);
		Member m = caller(r, "member_id", "memberId", "userId");
		Req.Upload u = r.files.get("photo");
		if (e == null || m == null || u == null) return fail("2", "上传失败");
		Photo p = new Photo();
		p.id = id();
		p.elder = e.id;
		p.member = m.id;
		p.path = store(u);
		p.time = System.currentTimeMillis();
		photos.add(p);
		return Json.obj("ret_code", "0", "id", p.id, "url", url(r, p.path));
	}

	private Object photoDelete(Req r) {
		for (Iterator<Photo> it = photos.iterator(); it.hasNext();) {
			Photo p = it.next();
			if (p.id.equals(r.get("photo_id")) && p.elder.equals(r.get("parent_id"))) {
				it.remove();
				return ok();
			}
		}
		return fail("2", "删除失败");
	}

	private Object feedback(Req r) {
		Map<String, Object> in = Json.parseObj(r.get("content"));
		String text = in.containsKey("content") ? String.valueOf(in.get("content")) : r.get("content");
		if (text.trim().isEmpty()) return fail("2", "反馈内容不能为空");
		feedbacks.add((in.containsKey("contact_info") ? in.get("contact_info") : "") + "|" + text);
		return ok();
	}

	private Object messageList(Req r) {
		Member m = caller(r, "userId");
		if (m == null) return fail("2", "用户不存在");
		List<Msg> mine = new ArrayList<Msg>();
		for (Msg x : messages) if (x.member == null || x.member.equals(m.id)) mine.add(0, x);
		Collections.sort(mine, new Comparator<Msg>() {
			@Override
			public int compare(Msg a, Msg b) {
				return Long.compare(b.time, a.time);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Msg x : page(mine, r, "pageNo", "pageSize")) {
			rows.add(Json.obj("messageId", x.id, "type", x.type, "content", x.member == null ? x.title : x.content,
					"createTime", Seed.format(x.time), "headPhoto", url(r, x.head)));
		}
		return Json.obj("ret_code", "0", "messagelist", rows);
	}

	private Object messageGet(Req r) {
		for (Msg x : messages) {
			if (x.id.equals(r.get("messageId"))) {
				return Json.obj("ret_code", "0", "message", Json.obj("title", x.title, "content", x.content, "createTime", Seed.format(x.time)));
			}
		}
		return fail("2", "没有该消息");
	}

	// ------------------------------------------------------------------ payments

	private void payment(String member, String price, String name, String type) {
		payments.add(Json.obj("phId", id(), "memberId", member, "payTime", now(), "price", price, "ordersName", name, "type", type));
	}

	private Object payHistory(Req r) {
		Member m = caller(r, "memberId");
		if (m == null) return fail("2", "用户不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : payments) {
			if (!m.id.equals(p.get("memberId"))) continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>(p);
			row.remove("memberId");
			rows.add(0, row);
		}
		return Json.obj("ret_code", "0", "payHistoryList", page(rows, r, "pageNo", "pageSize"));
	}

	private Object payHistoryDelete(Req r) {
		for (Iterator<Map<String, Object>> it = payments.iterator(); it.hasNext();) {
			if (it.next().get("phId").equals(r.get("phId"))) {
				it.remove();
				return ok();
			}
		}
		return fail("2", "没有该记录");
	}

	/** A phone top-up paid by the member: recorded in the payment history. */
	private Object recharge(Req r) {
		Member m = caller(r, "memberId", "userId");
		String num = r.get("num"), money = r.get("money");
		if (m == null) return fail("2", "用户不存在");
		try {
			if (num.isEmpty() || Double.parseDouble(money) <= 0) return fail("2", "充值信息不正确");
		} catch (NumberFormatException e) {
			return fail("2", "充值信息不正确");
		}
		String price = String.format(Locale.US, "%.2f", Double.parseDouble(money));
		payment(m.id, price, "话费充值 " + num, "2");
		return Json.obj("ret_code", "0", "ret_msg", "充值成功", "phId", payments.get(payments.size() - 1).get("phId"));
	}

	// ------------------------------------------------------------------ addresses

	private Object addressList(Req r) {
		Member m = caller(r, "memberId", "member_id", "userId");
		if (m == null) return fail("2", "用户不存在");
		List<Map<String, Object>> mine = addresses.get(m.id);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (mine != null) {
			for (Map<String, Object> a : mine) {
				if ("1".equals(a.get("in_use"))) rows.add(0, a);
				else rows.add(a);
			}
		}
		return Json.obj("ret_code", "0", "addressList", page(rows, r, "pageNo", "pageSize"));
	}

	private Object addressSave(Req r, boolean add) {
		Member m = caller(r, "memberId", "member_id", "userId");
		if (m == null) return fail("2", "用户不存在");
		Map<String, String> in = new HashMap<String, String>(r.params);
		for (Map.Entry<String, Object> e : Json.parseObj(r.get("address")).entrySet()) in.put(e.getKey(), String.valueOf(e.getValue()));
		List<Map<String, Object>> mine = addresses.get(m.id);
		if (mine == null) addresses.put(m.id, mine = new ArrayList<Map<String, Object>>());
		Map<String, Object> a = null;
		if (add) {
			a = Json.obj("id", (long) Integer.parseInt(id()), "name", "", "phone", "", "province", "", "city", "", "local", "", "zip_code", "", "in_use", "0");
		} else {
			String aid = in.containsKey("addressId") ? in.get("addressId") : in.get("id");
			for (Map<String, Object> x : mine) if (String.valueOf(x.get("id")).equals(aid == null ? "" : aid.trim())) a = x;
			if (a == null) return fail("2", "没有该地址");
		}
		String[][] keys = { { "name" }, { "phone" }, { "province" }, { "city" }, { "local", "address" }, { "zip_code", "zipCode" }, { "in_use", "inUse" } };
		for (String[] k : keys) {
			for (String alias : k) {
				if (in.containsKey(alias)) {
					a.put(k[0], in.get(alias).trim());
					break;
				}
			}
		}
		if (((String) a.get("name")).isEmpty() || ((String) a.get("phone")).isEmpty()) return fail("2", "收货人和电话不能为空");
		if (add) mine.add(a);
		if ("1".equals(a.get("in_use")) || mine.size() == 1) {
			for (Map<String, Object> x : mine) x.put("in_use", x == a ? "1" : "0");
		}
		return Json.obj("ret_code", "0", "id", a.get("id"));
	}

	private Object addressDelete(Req r) {
		Member m = caller(r, "memberId", "member_id", "userId");
		List<Map<String, Object>> mine = m == null ? null : addresses.get(m.id);
		String aid = r.any("addressId", "id");
		if (mine != null) {
			for (Iterator<Map<String, Object>> it = mine.iterator(); it.hasNext();) {
				if (String.valueOf(it.next().get("id")).equals(aid)) {
					it.remove();
					return ok();
				}
			}
		}
		return fail("2", "没有该地址");
	}

	private Map<String, Object> address(String member, String id) {
		List<Map<String, Object>> mine = addresses.get(member);
		if (mine != null) for (Map<String, Object> a : mine) if (String.valueOf(a.get("id")).equals(id)) return a;
		return null;
	}

	// ------------------------------------------------------------------ shop: goods and favourites

	/** goods|id|catId|goodsName|price|orgPrice|store|keyword|merchId|onsale|browseNum|createTime|saleTime|img */
	private static Map<String, String> g14(String[] g) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", g[0]);
		m.put("catId", g[1]);
		m.put("goodsName", g[2]);
		m.put("price", g[3]);
		m.put("orgPrice", g[4]);
		m.put("store", g[5]);
		m.put("keyword", g[6]);
		m.put("merchId", g[7]);
		m.put("onsale", g[8]);
		m.put("browseNum", g[9]);
		m.put("createTime", g[10]);
		m.put("saleTime", g[11]);
		m.put("goodsImg", g[12]);
		m.put("detailUrl", "/yun/goods/" + g[0] + ".html");
		return m;
	}

	private static Map<String, Object> goodsJson(Req r, Map<String, String> g) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(g);
		m.put("goodsImg", url(r, g.get("goodsImg")));
		m.put("detailUrl", url(r, g.get("detailUrl")));
		return m;
	}

	private List<Object> goodsPage(Req r, List<Map<String, String>> list) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> g : page(list, r, "pageNo", "pageSize")) rows.add(goodsJson(r, g));
		return rows;
	}

	private Object categories() {
		List<String[]> cats = new ArrayList<String[]>(seed.rows("category"));
		Collections.sort(cats, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Integer.parseInt(a[1]) - Integer.parseInt(b[1]);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (String[] c : cats) rows.add(Json.obj("id", c[0], "sort", c[1], "catName", c[2]));
		return Json.obj("ret_code", "0", "categoryList", rows);
	}

	private List<Map<String, String>> onSale() {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : goods.values()) if ("1".equals(g.get("onsale"))) l.add(g);
		return l;
	}

	private Object goodsByCategory(Req r) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : onSale()) if (g.get("catId").equals(r.get("catId"))) l.add(g);
		return Json.obj("ret_code", "0", "goodsList", goodsPage(r, l));
	}

	/** Goods of the categories the member favoured or bought, most browsed first; all goods when there are none. */
	private Object goodsHobby(Req r) {
		Member m = caller(r, "memberId");
		Set<String> cats = new HashSet<String>();
		if (m != null) {
			List<Map<String, Object>> favs = favourites.get(m.id);
			if (favs != null) for (Map<String, Object> f : favs) if (goods.containsKey(f.get("goodsId"))) cats.add(goods.get(f.get("goodsId")).get("catId"));
			for (Order o : orders) {
				if (!o.member.equals(m.id)) continue;
				for (Map<String, Object> it : o.items) if (goods.containsKey(it.get("item_id"))) cats.add(goods.get(it.get("item_id")).get("catId"));
			}
		}
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : onSale()) if (cats.isEmpty() || cats.contains(g.get("catId"))) l.add(g);
		Collections.sort(l, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return intOf(b.get("browseNum"), 0) - intOf(a.get("browseNum"), 0);
			}
		});
		return Json.obj("ret_code", "0", "goodsList", goodsPage(r, l));
	}

	private Object goodsSearch(Req r) {
		String q = r.get("goodsName");
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : onSale()) if (g.get("goodsName").contains(q) || g.get("keyword").contains(q)) l.add(g);
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> g : page(l, r, "pageNo", "pageSize")) {
			rows.add(Json.obj("id", g.get("id"), "goodsName", g.get("goodsName"), "price", g.get("price"), "goodsImg", url(r, g.get("goodsImg")),
					"keyword", g.get("keyword"), "detailUrl", url(r, g.get("detailUrl"))));
		}
		return Json.obj("ret_code", "0", "goodsList", rows);
	}

	private Map<String, Object> favourite(String member, String goodsId) {
		List<Map<String, Object>> favs = favourites.get(member);
		if (favs != null) for (Map<String, Object> f : favs) if (f.get("goodsId").equals(goodsId)) return f;
		return null;
	}

	private Object goodsDetail(Req r) {
		Map<String, String> g = goods.get(r.get("id"));
		if (g == null) return fail("2", "商品不存在");
		g.put("browseNum", String.valueOf(intOf(g.get("browseNum"), 0) + 1));
		Map<String, Object> out = goodsJson(r, g);
		Member m = r.get("memberId").isEmpty() ? null : members.get(r.get("memberId"));
		out.put("favFlag", m != null && favourite(m.id, g.get("id")) != null ? "1" : "0");
		return Json.obj("ret_code", "0", "ret_msg", "ok", "goods", out);
	}

	private Object favouriteSave(Req r) {
		Member m = members.get(r.get("memberId"));
		if (m == null) return fail("2", "请先登录");
		if (!goods.containsKey(r.get("goodsId"))) return fail("2", "商品不存在");
		if (favourite(m.id, r.get("goodsId")) != null) return fail("0", "已收藏");
		List<Map<String, Object>> favs = favourites.get(m.id);
		if (favs == null) favourites.put(m.id, favs = new ArrayList<Map<String, Object>>());
		favs.add(Json.obj("id", id(), "goodsId", r.get("goodsId"), "createTime", now()));
		return fail("0", "收藏成功");
	}

	private Object favouriteCancel(Req r) {
		Member m = members.get(r.get("memberId"));
		if (m == null) return fail("2", "请先登录");
		List<Map<String, Object>> favs = favourites.get(m.id);
		for (String gid : r.get("goodsIds").split(",")) {
			Map<String, Object> f = favourite(m.id, gid.trim());
			if (f != null) favs.remove(f);
		}
		return fail("0", "已取消收藏");
	}

	private Object favouriteList(Req r) {
		Member m = caller(r, "memberId");
		if (m == null) return fail("2", "用户不存在");
		List<Map<String, Object>> favs = favourites.get(m.id);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (favs != null) {
			for (Map<String, Object> f : favs) {
				Map<String, String> g = goods.get(f.get("goodsId"));
				rows.add(0, Json.obj("id", f.get("id"), "createTime", f.get("createTime"), "goodsId", g.get("id"), "goodsName", g.get("goodsName"),
						"price", g.get("price"), "orgPrice", g.get("orgPrice"), "goodsImg", url(r, g.get("goodsImg")), "detailUrl", url(r, g.get("detailUrl")),
						"goodsBrowseNum", g.get("browseNum"), "goodsCatId", g.get("catId"), "goodsCreateTime", g.get("createTime"),
						"goodsKeyword", g.get("keyword"), "goodsMerchId", g.get("merchId"), "goodsOnsale", g.get("onsale"),
						"goodsSaleTime", g.get("saleTime"), "goodsStore", g.get("store")));
			}
		}
		return Json.obj("ret_code", "0", "favoriteList", page(rows, r, "pageNo", "pageSize"));
	}

	// ------------------------------------------------------------------ shop: orders

	private static final Map<String, String> STATUS = new HashMap<String, String>();
	static {
		STATUS.put("0", "待付款");
		STATUS.put("1", "待发货");
		STATUS.put("2", "退款中");
		STATUS.put("4", "已发货");
		STATUS.put("8", "已完成");
		STATUS.put("11", "已取消");
	}

	private Order order(String id) {
		for (Order o : orders) if (o.id.equals(id)) return o;
		return null;
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String itemImage(Order o) {
		return o.items.isEmpty() ? "" : (String) o.items.get(0).get("goodsImg");
	}

	private List<Object> items(Req r, Order o) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> it : o.items) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(it);
			c.put("goodsImg", url(r, (String) it.get("goodsImg")));
			l.add(c);
		}
		return l;
	}

	private Map<String, Object> orderJson(Req r, Order o) {
		Map<String, Object> row = Json.obj("id", o.id, "orderNo", o.orderNo, "createTime", o.createTime, "goodsNum", String.valueOf(o.goodsNum), "price", o.price,
				"payTime", o.payTime, "status", o.status, "statusStr", STATUS.get(o.status), "closeingTime", o.closeingTime,
				"completeTime", o.completeTime, "deliverTime", o.deliverTime, "addressLocalDes", o.addrDes, "addressName", o.addrName,
				"addressPhone", o.addrPhone, "addressZipCode", o.addrZip, "payCallBack", payCallBack(r, o), "orderItemsList", items(r, o));
		if (dropEmptyOrderFields) {
			row.values().removeIf(""::equals);
			for (Object it : (List<?>) row.get("orderItemsList")) ((Map<?, ?>) it).values().removeIf(""::equals);
		}
		return row;
	}

	/** The URL that marks the order paid (the payment stand-in posts to it). */
	private static String payCallBack(Req r, Order o) {
		return r.base + "/yun/api/shop/orders/pay.do?ordersId=" + o.id;
	}

	private Object orderCreate(Req r) {
		Member m = members.get(r.get("memberId"));
		if (m == null) return fail("2", "请先登录");
		Map<String, Object> a = address(m.id, r.get("addressId"));
		if (a == null) return fail("2", "请选择收货地址");
		List<Object> buy = Json.parseList(r.get("buyGoods"));
		if (buy.isEmpty()) return fail("2", "没有要购买的商品");
		Order o = new Order();
		double total = 0;
		for (Object b : buy) {
			Map<?, ?> item = b instanceof Map ? (Map<?, ?>) b : new HashMap<String, Object>();
			Map<String, String> g = goods.get(String.valueOf(item.get("goodsId")));
			int n = intOf(item.get("goodsNum"), 0);
			if (g == null || n <= 0) return fail("2", "商品不存在");
			if (n > intOf(g.get("store"), 0)) return fail("2", g.get("goodsName") + "库存不足");
			o.items.add(Json.obj("goodsImg", g.get("goodsImg"), "id", id(), "item_id", g.get("id"), "item_name", g.get("goodsName"),
					"item_num", String.valueOf(n), "item_price", g.get("price")));
			o.goodsNum += n;
			total += n * Double.parseDouble(g.get("price"));
		}
		for (Map<String, Object> it : o.items) {
			Map<String, String> g = goods.get(it.get("item_id"));
			g.put("store", String.valueOf(intOf(g.get("store"), 0) - intOf(it.get("item_num"), 0)));
		}
		o.id = String.valueOf(nextOrder++);
		o.member = m.id;
		o.createTime = now();
		o.orderNo = o.createTime.replaceAll("[^0-9]", "").substring(0, 8) + o.id;
		o.price = money(total);
		o.addrName = (String) a.get("name");
		o.addrPhone = (String) a.get("phone");
		o.addrDes = "" + a.get("province") + a.get("city") + a.get("local");
		o.addrZip = (String) a.get("zip_code");
		orders.add(o);
		message(m.id, "3", "订单提交", "您的订单" + o.orderNo + "已提交，请尽快付款", itemImage(o));
		return Json.obj("ret_code", "0", "ret_msg", "下单成功", "orders",
				Json.obj("ordersId", o.id, "orderNo", o.orderNo, "price", o.price, "payCallBack", payCallBack(r, o)));
	}

	private Object orderList(Req r) {
		Member m = caller(r, "memberId");
		if (m == null) return fail("2", "用户不存在");
		String status = r.get("status");
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.member.equals(m.id) && (status.isEmpty() || "All".equalsIgnoreCase(status) || status.equals(o.status))) mine.add(0, o);
		}
		List<Object> rows = new ArrayList<Object>();
		for (Order o : page(mine, r, "pageNo", "pageSize")) rows.add(orderJson(r, o));
		return Json.obj("ret_code", "0", "ordersList", rows);
	}

	private Object orderGet(Req r) {
		Order o = order(r.get("ordersId"));
		if (o == null) return Json.obj("ret_code", "2", "ret_msg", "订单不存在", "result", "订单不存在");
		List<Object> rows = new ArrayList<Object>();
		rows.add(orderJson(r, o));
		return Json.obj("ret_code", "0", "ordersList", rows);
	}

	private static Map<String, Object> result(String code, String text) {
		return Json.obj("ret_code", code, "ret_msg", text, "result", text);
	}

	/** The member's order in the given status, or null. */
	private Order ownOrder(Req r, String status) {
		Order o = order(r.get("ordersId"));
		if (o == null || !status.equals(o.status)) return null;
		if (!r.get("memberId").isEmpty() && !r.get("memberId").equals(o.member)) return null;
		return o;
	}

	private Object orderCancel(Req r) {
		Order o = ownOrder(r, "0");
		if (o == null) return result("2", "该订单不能取消");
		o.status = "11";
		o.closeingTime = now();
		for (Map<String, Object> it : o.items) {
			Map<String, String> g = goods.get(it.get("item_id"));
			if (g != null) g.put("store", String.valueOf(intOf(g.get("store"), 0) + intOf(it.get("item_num"), 0)));
		}
		return result("0", "订单已取消");
	}

	private Object orderPay(Req r) {
		Order o = ownOrder(r, "0");
		if (o == null) return result("2", "该订单不能付款");
		o.status = "1";
		o.payTime = now();
		Map<String, Object> first = o.items.get(0);
		payment(o.member, o.price, first.get("item_name") + (o.items.size() > 1 ? "等" : ""), "1");
		message(o.member, "3", "订单付款", "您的订单" + o.orderNo + "已付款，等待发货", itemImage(o));
		return result("0", "付款成功");
	}

	private Object orderComplete(Req r) {
		Order o = ownOrder(r, "4");
		if (o == null) return result("2", "该订单不能确认收货");
		o.status = "8";
		o.completeTime = now();
		return result("0", "已确认收货");
	}

	private Object orderRefund(Req r) {
		Order o = ownOrder(r, "1");
		if (o == null) return result("2", "该订单不能申请退款");
		o.status = "2";
		o.refund = r.get("refundReason") + "|" + r.get("refundInfo") + "|" + r.get("refundPrice");
		message(o.member, "4", "退款申请", "您的订单" + o.orderNo + "已申请退款，等待处理", itemImage(o));
		return result("0", "退款申请已提交");
	}

	private Object logistics(Req r) {
		Order o = null;
		for (Order x : orders) if (x.orderNo.equals(r.get("orderNo"))) o = x;
		if (o == null) return result("2", "订单不存在");
		List<Object> steps = new ArrayList<Object>();
		if (!o.deliverTime.isEmpty()) {
			long shipped = Seed.millis(o.deliverTime);
			String company = seed.rows("logistics").isEmpty() ? "" : seed.rows("logistics").get(0)[0];
			for (String[] t : seed.rows("track")) {
				long at = shipped + Long.parseLong(t[0]) * 60000L;
				if (at > System.currentTimeMillis()) continue;
				steps.add(0, Json.obj("cnname", company, "context", t[1], "lNo", o.lNo,
						"ltime", Seed.format(at).substring(0, 16)));
			}
		}
		return Json.obj("ret_code", "0", "orders", Json.obj("orderItemsList", items(r, o)), "logisticsList", steps);
	}
}
