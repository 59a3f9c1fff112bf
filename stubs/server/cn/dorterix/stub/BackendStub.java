/*
 * Stand-in for the app's backend server, which can't be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1:8081 that speaks the wire format the client implies: a
 * Base64 request XML in, the dorteRixRestResponse envelope out, with 3DES content and PageInfo
 * lists. Its state is in memory; the ring shop, the user groups and its settings come from
 * stubs/rings.txt, stubs/groups.txt and stubs/backend.properties.
 * Where the real service learns something from the phone network (an SMS sent to it, a refused
 * call, a voice mail), a method takes it in the network's place: smsReceived, callRefused,
 * voiceMail (the start command reads them as lines on stdin). Purchases are billing the stand-in
 * has not got: they answer unpaid unless a test calls setPaid(number).
 */
package cn.dorterix.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {
	public static final int PORT = 8081;
	static final String APP = "http://mobile.app-server.example:8081", RINGSVC = "http://mobile.ringsvc.example:8081";
	static final String DAY = "yyyy-MM-dd", TIME = "yyyy-MM-dd HH:mm:ss";
	static final String[] ORDER_TAGS = {"calledNums", "orderName", "vipName", "start", "end", "isAllDay", "isOn",
			"repeatDay", "flag", "isVip"};
	/** Codes answered without a token: sign-up and sign-in, statistics, the shop, the update and forwarding. */
	static final Set<String> OPEN = Set.of("900", "907", "909", "910", "911", "920", "601", "803", "804", "808", "807");

	/** One user of the service, keyed by phone number. */
	static class Account {
		String phone, pass, email, imsi, clientId, group = "0";
		double balance;
		int vmTotal, vmUsed;
		boolean vmOn, vip;
		Date vipStart, vipEnd;
		final Map<String, String> black = new LinkedHashMap<>(), white = new LinkedHashMap<>(), device = new HashMap<>();
		final Map<Long, Map<String, String>> orders = new LinkedHashMap<>(), customs = new LinkedHashMap<>();
		final Map<Long, Date> bought = new LinkedHashMap<>();
		final List<String[]> refused = new ArrayList<>(), voice = new ArrayList<>(), payments = new ArrayList<>();
		final List<String> feedback = new ArrayList<>();
	}

	final Path dir;
	final Properties conf = new Properties();
	final Map<Long, String> catalogs = new LinkedHashMap<>();
	final Map<Long, String[]> rings = new LinkedHashMap<>();
	final Map<String, String[]> groups = new LinkedHashMap<>();
	final Map<String, List<String[]>> rights = new HashMap<>();
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>(), checkCodes = new HashMap<>(), smsOut = new HashMap<>();
	final List<String[]> smsIn = new ArrayList<>();
	final Set<String> paid = new HashSet<>();
	final Map<String, byte[]> media = new HashMap<>();
	final List<String[]> uploads = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	long nextId = 1000;
	String dropped;
	boolean echo;
	HttpServer server;

	public BackendStub(Path dir) throws IOException {
		this.dir = dir;
		try (Reader r = Files.newBufferedReader(dir.resolve("backend.properties"), UTF_8)) {
			conf.load(r);
		}
		for (String line : data("rings.txt")) {
			String[] f = line.split("\\|");
			if (f[0].equals("catalog")) {
				catalogs.put(Long.valueOf(f[1]), f[2]);
			} else {
				rings.put(Long.valueOf(f[1]), f);
			}
		}
		for (String line : data("groups.txt")) {
			String[] f = line.split("\\|");
			if (f[0].equals("group")) {
				groups.put(f[1], f);
			} else {
				rights.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
			}
		}
	}

	public BackendStub() throws IOException {
		this(Paths.get("stubs"));
	}

	private List<String> data(String name) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String l : Files.readAllLines(dir.resolve(name), UTF_8)) {
			if (!l.isBlank() && !l.startsWith("#")) {
				lines.add(l.trim());
			}
		}
		return lines;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// ---- the phone network's and the tests' side

	/** An SMS sent to the stand-in's number (one-key sign-up, 900). */
	public synchronized void smsReceived(String fromNumber, String text) {
		smsIn.add(new String[] {fromNumber, text});
	}

	/** The last SMS the stand-in sent to a number (the check code of 909), or null. */
	public synchronized String smsSentTo(String number) {
		return smsOut.get(number);
	}

	/** A call to a user that was refused; listed once by 710. False for an unknown user. */
	public synchronized boolean callRefused(String to, String from) {
		Account a = accounts.get(to);
		return a != null && a.refused.add(new String[] {from, now(TIME)});
	}

	/** A voice mail left for a user; taken only while the user's voice mail is on and has room. */
	public synchronized boolean voiceMail(String to, String from, byte[] audio) {
		Account a = accounts.get(to);
		if (a == null || !a.vmOn || a.vmUsed >= a.vmTotal) {
			return false;
		}
		a.vmUsed++;
		String url = APP + "/tomato/voicemail/" + (nextId++) + ".wav";
		media.put(url, audio);
		return a.voice.add(new String[] {from, now(TIME), url});
	}

	/** The number's sessions end, as when it signs in on another phone: its tokens are answered "03". */
	public synchronized void endSessions(String number) {
		tokens.values().removeIf(number::equals);
	}

	/** Test only: purchases by this number go through (billing says it paid). */
	public synchronized void setPaid(String number) {
		paid.add(number);
	}

	/** Test only: the update 601 offers (its version, "1" when forced). */
	public synchronized void setUpdate(String version, String force) {
		conf.setProperty("update.version", version);
		conf.setProperty("update.force", force);
	}

	/** Test only: GETs of this path break off halfway through the body, as a connection that drops; null for none. */
	public synchronized void dropMidway(String path) {
		dropped = path;
	}

	/** The files uploaded so far (user-log and crash-log PUTs): path, phonenum header, filename header, body. */
	public synchronized List<String[]> uploads() {
		return new ArrayList<>(uploads);
	}

	/** Test only: a user's black (true) or white list on the service, number to date added; the live map. */
	public synchronized Map<String, String> list(String phone, boolean black) {
		Account a = accounts.get(phone);
		return black ? a.black : a.white;
	}

	/** The push client id a user's app registered (913), or null. */
	public synchronized String clientIdOf(String number) {
		Account a = accounts.get(number);
		return a == null ? null : a.clientId;
	}

	/** Test only: the custom rings a user has uploaded (ringId, ringName, length, listenHttpUrl, ...). */
	public synchronized List<Map<String, String>> customRings(String number) {
		Account a = accounts.get(number);
		return a == null ? List.of() : new ArrayList<>(a.customs.values());
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		Headers h = ex.getRequestHeaders();
		byte[] in = ex.getRequestBody().readAllBytes(), out;
		int status = 200;
		boolean drop = false;
		try {
			synchronized (this) {
				drop = path.equals(dropped);
				if (method.equals("POST") && path.equals("/tomato/api/v1/sync")) {
					out = sync(h, new String(in, UTF_8)).getBytes(UTF_8);
				} else if (method.equals("PUT") && path.equals("/tomato/api/v1/customringupload")) {
					out = customRing(h, in).getBytes(UTF_8);
				} else if (method.equals("PUT") && path.matches("/tomato/api/v1/(userlog|crashlog)upload")) {
					uploads.add(new String[] {path, h.getFirst("phonenum"), h.getFirst("filename"), new String(in, UTF_8)});
					out = env("00", "上传成功", null, null).getBytes(UTF_8);
				} else {
					out = method.equals("GET") ? file(path) : null;
					if (out == null) {
						status = 404;
						out = new byte[0];
					}
				}
			}
		} catch (RuntimeException e) {
			out = env("99", "服务端异常: " + e, null, null).getBytes(UTF_8);
		}
		// No keep-alive: a connection kept open would outlive a stand-in that tests stop and start again.
		ex.getResponseHeaders().set("Connection", "close");
		if (drop) {
			ex.sendResponseHeaders(status, 0);
			ex.getResponseBody().write(out, 0, out.length / 2);
			ex.getResponseBody().flush();
			throw new IOException("dropped midway"); // the server closes the connection before the body ends
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** GET of what the stand-in hands out URLs for: ring previews, custom rings, voice mails, the update, the web pages. */
	private byte[] file(String path) {
		try {
			Matcher m = Pattern.compile("/tomato/ring/(\\d+)\\.wav").matcher(path);
			if (m.matches() && rings.containsKey(Long.valueOf(m.group(1)))) {
				return Files.readAllBytes(dir.resolve("ring.wav"));
			}
			Path page = dir.resolve(path.substring(1)).normalize();
			if (page.startsWith(dir.resolve("tomato/static")) && Files.isRegularFile(page)) {
				return Files.readAllBytes(page);
			}
			Path apk = Paths.get(conf.getProperty("update.apk"));
			if (path.equals("/tomato/download/" + apk.getFileName()) && Files.exists(apk)) {
				return Files.readAllBytes(apk);
			}
		} catch (IOException e) {
			return null;
		}
		if (path.matches("/tomato/(mobile|static)/.*")) {
			return page(path);
		}
		byte[] b = media.get(APP + path);
		return b != null ? b : media.get(RINGSVC + path);
	}

	/** The web pages the app shows or caches (help, about, feedback, strategy): a plain page naming its path. */
	private byte[] page(String path) {
		return ("<html><head><meta charset=\"utf-8\"></head><body><h1>DorteRix</h1><p>" + esc(path)
				+ "</p></body></html>").getBytes(UTF_8);
	}

	/** PUT of a recorded ring: header customring = 3DES(DorteRixCustomRing XML), body = the sound file. */
	private String customRing(Headers h, byte[] sound) {
		Map<String, String> ring = tags(EncryptUtil.decryptBy3des(String.valueOf(h.getFirst("customring"))));
		Account a = accounts.get(ring.get("phoneNum"));
		if (a == null || !a.phone.equals(tokens.get(h.getFirst("token")))) {
			return env("03", "token无效", null, null);
		}
		if (sound.length == 0 || ring.get("ringName") == null) {
			return env("01", "铃音文件不能为空", null, null);
		}
		long id = 10000 + nextId++; // the client tells custom rings from shop rings by ids above 10000
		Map<String, String> c = new LinkedHashMap<>();
		c.put("ringId", "" + id);
		c.put("phoneNum", a.phone);
		c.put("ringName", ring.get("ringName"));
		c.put("recordingDate", now(TIME));
		c.put("length", ring.getOrDefault("length", "0"));
		c.put("listenHttpUrl", RINGSVC + "/tomato/customring/" + id + ".wav");
		media.put(c.get("listenHttpUrl"), sound);
		a.customs.put(id, c);
		return env("00", "上传成功", xml("dorteRixCustomRing", c), null);
	}

	/** The one API endpoint: every request code. */
	private String sync(Headers h, String body) {
		Map<String, String> req = tags(new String(Base64.getMimeDecoder().decode(body.trim()), UTF_8));
		String code = String.valueOf(req.get("requestCode")), phone = req.get("phoneNum"), rc = req.get("reqContent");
		Map<String, String> d = req.containsKey("data") ? tags(EncryptUtil.decryptBy3des(req.get("data"))) : new HashMap<>();
		if (OPEN.contains(code)) {
			return open(code, h, phone, rc, d);
		}
		Account a = phone == null ? null : accounts.get(phone);
		String token = req.get("token");
		if (a == null || token == null || !phone.equals(tokens.get(token))) {
			return env("03", "token无效，请重新登录", null, null);
		}
		switch (code) {
			case "917": case "812":
				return ok(userXml(a, token));
			case "921":
				if (a.pass != null && !a.pass.equals(d.get("oldUserPass")) || empty(d.get("userPass"))) {
					return fail("原密码错误");
				}
				a.pass = d.get("userPass");
				return ok(null);
			case "922":
				if (empty(rc)) {
					return fail("密码不能为空");
				}
				a.pass = rc;
				return ok(null);
			case "923":
				if (rc == null || !rc.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return fail("邮箱格式不正确");
				}
				a.email = rc;
				return ok(null);
			case "913": case "914":
				a.clientId = code.equals("913") ? d.get("clientId") : null;
				return ok(null);
			case "718":
				a.feedback.add(String.valueOf(d.get("content")));
				return ok(null);
			case "726":
				a.orders.values().forEach(o -> o.put("isOn", "0"));
				return ok(null);
			case "919":
				if (price(a.group) == 0) {
					return fail("未加入可退出的用户组");
				}
				a.group = "0";
				a.vip = false;
				a.vipEnd = new Date();
				return ok(null);
			case "711": case "713": case "712": case "714": {
				// As BlackWhiteService sends them: 711/713 add to the black/white list, 714 deletes from the
				// black list and 712 from the white one (DorteRixClientConfig's unused constants name them the other way).
				Map<String, String> list = code.equals("711") || code.equals("714") ? a.black : a.white;
				for (String n : String.valueOf(rc).split(",")) {
					if (!n.isBlank() && (code.equals("711") || code.equals("713"))) {
						list.put(n.trim(), now(TIME));
					} else {
						list.remove(n.trim());
					}
				}
				return ok(null);
			}
			case "715": case "716": {
				List<String> items = new ArrayList<>();
				(code.equals("715") ? a.black : a.white).forEach((n, date) -> items.add(xml(
						code.equals("715") ? "dorteRixBlackCallInfo" : "dorteRixWhiteCallInfo",
						Map.of("fromNum", n, "editDate", date))));
				return ok(page(items, 1, 0));
			}
			case "801": case "706": {
				long id = num(d.get("id"));
				Map<String, String> o = a.orders.get(id);
				if (o == null && code.equals("706")) {
					return fail("情景不存在");
				}
				if (o == null) {
					id = nextId++;
					o = new LinkedHashMap<>(Map.of("id", "" + id, "start", "00:00:00", "end", "23:59:59"));
					a.orders.put(id, o);
				}
				for (String t : ORDER_TAGS) {
					if (d.containsKey(t)) {
						o.put(t, d.get(t));
					}
				}
				if (d.containsKey("ringDes")) {
					o.put("ringId", String.valueOf(tags(EncryptUtil.decryptBy3des(d.get("ringDes"))).get("id")));
				}
				return ok(code.equals("801") ? xml("dorteRixRingOrder", o) : null);
			}
			case "707":
				return a.orders.remove(num(d.get("id"))) != null ? ok(null) : fail("情景不存在");
			case "709":
				for (String id : String.valueOf(rc).split(",")) {
					Map<String, String> o = a.orders.get(num(id.trim()));
					if (o != null) {
						o.put("isOn", "0");
					}
				}
				return ok(null);
			case "705": {
				List<String> items = new ArrayList<>();
				a.orders.values().forEach(o -> items.add(xml("dorteRixRingOrder", o)));
				return ok(page(items, 1, 0));
			}
			case "704": {
				List<String> items = new ArrayList<>();
				a.bought.forEach((id, date) -> items.add(myRingXml(id, date)));
				return ok(page(items, 1, 0));
			}
			case "720": {
				List<String> items = new ArrayList<>();
				a.customs.values().forEach(c -> items.add(xml("dorteRixCustomRing", c)));
				return ok(page(items, 1, 0));
			}
			case "722": case "723": case "724": {
				long id = num(d.get("ringId"));
				Map<String, String> c = a.customs.get(id);
				if (c == null) {
					return fail("铃音不存在");
				}
				if (code.equals("723")) {
					a.customs.remove(id);
					media.remove(c.get("listenHttpUrl"));
					return ok(null);
				}
				if (code.equals("724")) {
					if (empty(d.get("ringName"))) {
						return fail("名称不能为空");
					}
					c.put("ringName", d.get("ringName"));
					return ok(null);
				}
				long oid = nextId++;
				Map<String, String> o = new LinkedHashMap<>(Map.of("id", "" + oid, "ringId", "" + id, "orderName",
						c.get("ringName"), "calledNums", d.getOrDefault("calledNums", "*"), "isVip",
						d.getOrDefault("isVipGroup", "0"), "isOn", "0", "isAllDay", "1", "start", "00:00:00",
						"end", "23:59:59", "flag", ""));
				a.orders.put(oid, o);
				return ok(xml("dorteRixRingOrder", o));
			}
			case "708":
				if (!"1".equals(rc) && !"0".equals(rc)) {
					return fail("参数错误");
				}
				a.vmOn = rc.equals("1");
				return ok(null);
			case "717": {
				List<String> items = new ArrayList<>();
				for (String[] v : a.voice) {
					items.add(xml("dorteRixVoiceCall", Map.of("fromCall", v[0], "callDate", v[1], "voiceUrl", v[2],
							"voiceBalance", "" + a.vmUsed)));
				}
				a.voice.clear();
				return ok(page(items, 1, 0));
			}
			case "710": {
				List<String> items = new ArrayList<>();
				for (String[] c : a.refused) {
					items.add(xml("dorteRixRefuseCall", Map.of("fromNum", c[0], "callDate", c[1])));
				}
				a.refused.clear();
				return ok(page(items, 1, 0));
			}
			case "918": {
				List<String> items = new ArrayList<>();
				groups.keySet().stream().filter(g -> price(g) > 0)
						.forEach(g -> items.add("<dorteRixGroupInfo>" + groupXml(g) + "</dorteRixGroupInfo>"));
				return ok(page(items, 1, 0));
			}
			case "725": {
				List<String> items = new ArrayList<>();
				for (String[] p : a.payments) {
					items.add(xml("dorteRixPayInfo", Map.of("payDate", p[0], "payDesc", p[1])));
				}
				int number = d.containsKey("number") ? (int) num(d.get("number")) : (int) num(h.getFirst("pagenum"));
				return ok(page(items, number, (int) num(d.getOrDefault("size", "20"))));
			}
			case "809":
				return paid.contains(a.phone) ? env("916", "话费账单支付", null, null) : env("917", "余额支付", null, null);
			default:
				return billing(code, a, token, rc, d);
		}
	}

	/** Sign-up, sign-in and what needs no token. */
	private String open(String code, Headers h, String phone, String rc, Map<String, String> d) {
		switch (code) {
			case "909": {
				if (phone == null || !phone.matches("\\d{5,15}")) {
					return fail("号码不正确");
				}
				String check = String.format("%06d", random.nextInt(1000000));
				checkCodes.put(phone, check);
				// As SmsObserver reads it: the code in 【】 before the service's signature.
				smsOut.put(phone, "【" + check + "】您的验证码【来电情景】");
				if (echo) {
					System.out.println("SMS to " + phone + ": " + smsOut.get(phone));
				}
				return ok(null);
			}
			case "910": {
				String number = d.getOrDefault("@phoneNum", phone);
				if (rc == null || number == null || !rc.equals(checkCodes.get(number))) {
					return fail("验证码错误");
				}
				checkCodes.remove(number);
				Account a = account(number, h.getFirst("imsiid"));
				if (!empty(d.get("userPass"))) {
					a.pass = d.get("userPass");
				}
				return signedIn(a);
			}
			case "900": {
				String text = d.get("smstext");
				for (String[] sms : smsIn) {
					if (!empty(text) && sms[1].contains(text)) {
						smsIn.remove(sms);
						return signedIn(account(sms[0], d.getOrDefault("imsiId", h.getFirst("imsiid"))));
					}
				}
				return fail("未收到注册短信");
			}
			case "907":
				for (Account a : accounts.values()) {
					if (a.imsi != null && a.imsi.equals(d.get("imsiId"))) {
						return signedIn(a);
					}
				}
				return fail("该SIM卡未注册");
			case "920": {
				Account a = accounts.get(d.getOrDefault("@phoneNum", String.valueOf(phone)));
				if (a == null || a.pass == null || !a.pass.equals(d.get("userPass"))) {
					return fail("号码或密码错误");
				}
				return signedIn(a);
			}
			case "911":
				if (phone != null && accounts.containsKey(phone)) {
					accounts.get(phone).device.putAll(d);
				}
				return ok(null);
			case "807":
				return env("00", "成功", null, conf.getProperty("forwardNumber"));
			case "601": {
				String latest = conf.getProperty("update.version");
				if (compareVersions(latest, d.getOrDefault("version", "0")) <= 0) {
					return ok(null);
				}
				return ok(xml("dorteRixAppVersionInfo", Map.of("version", latest, "appContent",
						conf.getProperty("update.content"), "upgradFlag", conf.getProperty("update.force"), "appPath",
						APP + "/tomato/download/" + Paths.get(conf.getProperty("update.apk")).getFileName())));
			}
			case "803": {
				List<String> items = new ArrayList<>();
				catalogs.forEach((id, name) -> items.add(xml("dorteRixRingCatalog", Map.of("id", "" + id, "catalogName", name))));
				return ok(page(items, 1, 0));
			}
			case "804": {
				List<String> items = new ArrayList<>();
				String catalog = d.get("reqContent");
				rings.forEach((id, r) -> {
					if (r[2].equals(catalog)) {
						items.add(ringXml(id));
					}
				});
				return ok(page(items, (int) num(d.get("number")), (int) num(d.get("size"))));
			}
			default: // 808
				return rings.containsKey(num(rc)) ? ok(ringXml(num(rc))) : fail("铃音不存在");
		}
	}

	/** Purchases: only a number a test set as paid gets through; everyone else is answered unpaid (917). */
	private String billing(String code, Account a, String token, String rc, Map<String, String> d) {
		boolean isPaid = paid.contains(a.phone);
		switch (code) {
			case "810": case "813": {
				if (rc == null || price(rc) <= 0) {
					return fail("用户组不存在");
				}
				if (rc.equals(a.group)) {
					return env("05", "已订购", userXml(a, token), null);
				}
				if (!isPaid) {
					return env("917", "余额不足", null, null);
				}
				a.group = rc;
				a.vip = true;
				a.vipStart = new Date();
				a.vipEnd = later(Calendar.MONTH, 1);
				a.payments.add(new String[] {now(TIME), groups.get(rc)[2] + " " + price(rc) + "元"});
				return ok(userXml(a, token));
			}
			case "805": case "814": {
				long id = num(rc != null ? rc : d.get("id"));
				if (!rings.containsKey(id)) {
					return fail("铃音不存在");
				}
				if (a.bought.containsKey(id)) {
					return env("05", "已购买", null, null);
				}
				if (!isPaid) {
					return env("917", "余额不足", null, null);
				}
				a.bought.put(id, new Date());
				a.payments.add(new String[] {now(TIME), rings.get(id)[3] + " " + rings.get(id)[7] + "元"});
				return ok(null);
			}
			case "905": case "915": case "811": {
				if (!isPaid) {
					return env("917", "余额不足", null, null);
				}
				if (code.equals("811")) {
					a.balance += rc == null ? 1 : Double.parseDouble(rc);
				} else {
					a.vip |= code.equals("905");
					a.vmOn |= code.equals("905");
					a.vmTotal += Integer.parseInt(conf.getProperty("voiceMails"));
				}
				a.payments.add(new String[] {now(TIME), code.equals("811") ? "充值" : "语音信箱"});
				return ok(userXml(a, token));
			}
			case "906":
				if (!a.vip) {
					return fail("未订购该业务");
				}
				a.vip = false;
				a.group = "0";
				a.vipEnd = new Date();
				return ok(userXml(a, token));
			default:
				return fail("未知的请求码 " + code);
		}
	}

	private Account account(String phone, String imsi) {
		Account a = accounts.computeIfAbsent(phone, p -> {
			Account n = new Account();
			n.phone = p;
			n.vmTotal = Integer.parseInt(conf.getProperty("voiceMails"));
			return n;
		});
		if (imsi != null) {
			a.imsi = imsi;
		}
		return a;
	}

	private String signedIn(Account a) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = String.format("%032x", new java.math.BigInteger(1, b));
		tokens.put(token, a.phone);
		return ok(userXml(a, token));
	}

	// ---- entity XML, with the tags each client parser reads

	private String userXml(Account a, String token) {
		StringBuilder s = new StringBuilder("<dorteRixUser phoneNum=\"" + esc(a.phone) + "\">");
		s.append(x("token", token)).append(x("vmFlag", a.vmOn ? "1" : "0")).append(x("vipFlag", a.vip ? "1" : "0"))
				.append(x("userBalance", "" + a.balance)).append(x("vmBalance", "" + a.vmTotal))
				.append(x("vmBalanceUse", "" + a.vmUsed)).append(x("msgSendFlag", "1"))
				.append(x("status", a.vip ? "1" : "0")).append(x("setPass", a.pass != null ? "1" : "0"))
				.append(x("email", a.email)).append(x("canLogoutGroup", price(a.group) > 0 ? "1" : "0"))
				.append(x("needCallTransfer", conf.getProperty("forwardNumber") != null ? "1" : "0"));
		if (a.vipStart != null) {
			s.append(x("vipStartDateString", fmt(TIME, a.vipStart))).append(x("vipEndDateString", fmt(TIME, a.vipEnd)));
		}
		return s.append("<groupInfo>").append(groupXml(a.group)).append("</groupInfo></dorteRixUser>").toString();
	}

	/** A group's tags and rights, as DorteRixUser's groupInfo and DorteRixGroupInfo both read them. */
	private String groupXml(String id) {
		String[] g = groups.get(id);
		long members = accounts.values().stream().filter(a -> a.group.equals(id)).count();
		StringBuilder s = new StringBuilder(x("groupId", id) + x("groupName", g[2]) + x("groupPrice", g[3])
				+ x("groupDesc", g[4]) + x("groupCount", "" + members) + "<perInfoList>");
		for (String[] r : rights.getOrDefault(id, List.of())) {
			s.append("<perInfo>").append(x("prgId", r[2])).append(x("name", r[3])).append(x("perType", r[4]))
					.append(x("perPayType", r[5])).append(x("perDesc", r[6])).append(x("perDistModel", r[7]))
					.append(x("perChoose", r[8])).append(x("perValue", r[9])).append("</perInfo>");
		}
		return s.append("</perInfoList>").toString();
	}

	private String ringXml(long id) {
		String[] r = rings.get(id);
		String url = APP + "/tomato/ring/" + id + ".wav";
		return "<dorteRixRing>" + x("catalogId", r[2]) + x("id", "" + id) + x("ringId", "" + id) + x("ringType", "SYSTEM")
				+ x("ringName", r[3]) + x("length", r[4]) + x("isFree", r[5]) + x("price", r[6]) + x("currentPrice", r[7])
				+ x("flag", r[8]) + x("listenUrlPath", url) + x("ringUrlPath", url) + x("startDate", now(DAY))
				+ x("expDate", fmt(DAY, later(Calendar.MONTH, 1))) + "</dorteRixRing>";
	}

	private String myRingXml(long id, Date bought) {
		String[] r = rings.get(id);
		Calendar exp = Calendar.getInstance();
		exp.setTime(bought);
		exp.add(Calendar.MONTH, 1);
		return "<dorteRixMyRing>" + x("ringId", "" + id) + x("ringName", r[3]) + x("ringType", "SYSTEM") + x("length", r[4])
				+ x("price", r[6]) + x("currentPrice", r[7]) + x("buyDate", fmt(DAY, bought))
				+ x("expDate", fmt(DAY, exp.getTime())) + x("listenUrl", APP + "/tomato/ring/" + id + ".wav") + "</dorteRixMyRing>";
	}

	/** PageInfo XML: number is 1-based, size 0 or less means one page with everything. */
	static String page(List<String> items, int number, int size) {
		int total = items.size(), n = Math.max(number, 1), s = size > 0 ? size : Math.max(total, 1);
		int pages = Math.max((total + s - 1) / s, 1);
		StringBuilder b = new StringBuilder("<pageInfo>" + x("size", "" + s) + x("number", "" + n)
				+ x("totalPageSize", "" + pages) + x("totalSize", "" + total) + x("firstPage", "" + (n == 1))
				+ x("lastPage", "" + (n >= pages)) + "<content>");
		for (int i = (n - 1) * s; i < Math.min(total, n * s); i++) {
			b.append(x("objContent", EncryptUtil.encryptBy3des(items.get(i))));
		}
		return b.append("</content></pageInfo>").toString();
	}

	// ---- wire helpers

	static String env(String code, String msg, String content, String respObj) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dorteRixRestResponse responseCode=\"" + code + "\">"
				+ x("responseMsg", msg) + x("content", content == null ? null : EncryptUtil.encryptBy3des(content))
				+ x("respObj", respObj) + "</dorteRixRestResponse>";
	}

	static String ok(String content) {
		return env("00", "成功", content, null);
	}

	static String fail(String msg) {
		return env("01", msg, null, null);
	}

	static String xml(String root, Map<String, String> tags) {
		StringBuilder s = new StringBuilder("<" + root + ">");
		tags.forEach((k, v) -> s.append(x(k, v)));
		return s.append("</" + root + ">").toString();
	}

	static String x(String tag, String value) {
		return value == null ? "" : "<" + tag + ">" + esc(value) + "</" + tag + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The text of every element that holds only text (first one wins), and the root's attributes as "@name". */
	static Map<String, String> tags(String xml) {
		Map<String, String> m = new HashMap<>();
		Matcher t = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
		while (t.find()) {
			m.putIfAbsent(t.group(1), unesc(t.group(2)));
		}
		Matcher root = Pattern.compile("<(\\w+)([^>]*)>").matcher(xml);
		if (root.find()) {
			Matcher a = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(root.group(2));
			while (a.find()) {
				m.put("@" + a.group(1), unesc(a.group(2)));
			}
		}
		return m;
	}

	static String unesc(String s) {
		Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			m.appendReplacement(b, Matcher.quoteReplacement(
					new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)))));
		}
		m.appendTail(b);
		return b.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	private double price(String group) {
		return groups.containsKey(group) ? Double.parseDouble(groups.get(group)[3]) : -1;
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static int compareVersions(String a, String b) {
		String[] p = a.split("\\."), q = b.split("\\.");
		for (int i = 0; i < Math.max(p.length, q.length); i++) {
			long d = (i < p.length ? num(p[i]) : 0) - (i < q.length ? num(q[i]) : 0);
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	static String now(String pattern) {
		return fmt(pattern, new Date());
	}

	static String fmt(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	static Date later(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * Runs the stand-in (from the project root, or with the stubs folder as argument). Lines on
	 * stdin act as the phone network: "sms FROM TEXT", "call TO FROM", "voicemail TO FROM WAVFILE",
	 * "quit".
	 */
	public static void main(String[] args) throws IOException {
		BackendStub stub = new BackendStub(Paths.get(args.length > 0 ? args[0] : "stubs"));
		stub.echo = true;
		stub.start();
		System.out.println("Backend stand-in on 127.0.0.1:" + PORT
				+ "; stdin: sms FROM TEXT | call TO FROM | voicemail TO FROM WAVFILE | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] p = line.trim().split("\\s+", 4);
			if (p[0].equals("quit")) {
				stub.stop();
				return;
			} else if (p[0].equals("sms") && p.length >= 3) {
				stub.smsReceived(p[1], line.trim().split("\\s+", 3)[2]);
			} else if (p[0].equals("call") && p.length == 3) {
				System.out.println(stub.callRefused(p[1], p[2]) ? "ok" : "unknown user");
			} else if (p[0].equals("voicemail") && p.length == 4) {
				System.out.println(stub.voiceMail(p[1], p[2], Files.readAllBytes(Paths.get(p[3]))) ? "ok" : "not taken");
			} else if (!p[0].isEmpty()) {
				System.out.println("?");
			}
		}
	}
}
