// TwitterStub: a stand-in for the Twitter REST API (2009-2010) and bit.ly, for development and tests.
// It keeps everything in memory and answers only from what was posted to it; it is not the real service.
// Run: java -cp <org.json jar> stubs/TwitterStub.java PORT name:password[|location=...|description=...|url=...|protected] ...
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.json.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Imitates Twitter's REST endpoints and the bit.ly shortener from in-memory state, with Basic
 * authentication only; the comments below mark where it behaves differently from those services.
 */
public class TwitterStub {
	record Acct(long id, String name, String pw, String location, String description, String url, boolean prot) {}
	record Resp(int code, String type, byte[] body, String location) {}
	static final class Status { long id, at; String text, user, replyName; Long replyId; Status rt; }
	static final class Dm { long id, at; String text, from, to; }
	static final class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	static final DateTimeFormatter REST = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC);
	static final DateTimeFormatter SEARCH = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);
	static final Object lock = new Object();
	static final Map<String, Acct> accts = new LinkedHashMap<>(); // keyed by lower-case name
	static final TreeMap<Long, Status> statuses = new TreeMap<>(); // ids grow, so this is oldest first
	static final List<Dm> dms = new ArrayList<>();
	static final Map<String, Set<String>> follows = new HashMap<>();
	static final Map<String, List<Long>> favs = new HashMap<>(); // in the order favorited
	static final Map<String, String> codeByUrl = new HashMap<>(), urlByCode = new HashMap<>();
	static final Map<String, long[]> calls = new HashMap<>(); // name -> {hour, calls in it}
	static long nextId = 1000, nextCode = 1;
	static byte[] png;
	static int port;
	static String host, me; // of the request being handled, set under the lock

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: TwitterStub PORT name:password[|location=...|description=...|url=...|protected] ...");
			System.exit(2);
		}
		port = Integer.parseInt(args[0]);
		for (int i = 1; i < args.length; i++) {
			String[] f = args[i].split("\\|");
			int c = f[0].indexOf(':');
			if (c <= 0) throw new IllegalArgumentException("not name:password: " + args[i]);
			String n = f[0].substring(0, c);
			Map<String, String> prof = new HashMap<>(); // the profile, as key=value after the password
			for (int j = 1; j < f.length; j++) {
				int e = f[j].indexOf('=');
				prof.put(e < 0 ? f[j] : f[j].substring(0, e), e < 0 ? "" : f[j].substring(e + 1));
			}
			accts.put(n.toLowerCase(Locale.ROOT), new Acct(i, n, f[0].substring(c + 1), prof.getOrDefault("location", ""),
				prof.getOrDefault("description", ""), prof.get("url"), prof.containsKey("protected")));
			follows.put(n, new LinkedHashSet<>());
			favs.put(n, new ArrayList<>());
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++) img.setRGB(x, y, 0xDDDDDD);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		png = bo.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", TwitterStub::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("TwitterStub ready on http://127.0.0.1:" + port + "/");
		System.out.flush();
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Resp r;
		try {
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST")) p.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			synchronized (lock) {
				String h = ex.getRequestHeaders().getFirst("Host");
				host = h == null ? "127.0.0.1:" + port : h;
				me = null;
				r = route(ex, path, p);
			}
		} catch (Fail f) {
			r = json(f.code, new JSONObject().put("error", f.getMessage()).put("request", path));
		} catch (RuntimeException e) {
			r = json(500, new JSONObject().put("error", e.toString()).put("request", path));
		}
		if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
		if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(r.body);
		}
	}

	static Resp route(HttpExchange ex, String path, Map<String, String> p) {
		if (path.startsWith("/1/")) return api(ex, path.substring(3), p, ex.getRequestMethod().equals("POST"));
		Matcher m;
		if (path.equals("/search.json")) {
			int n = count(p, "rpp", 15, 100);
			String q = p.getOrDefault("q", ""), lq = q.toLowerCase(Locale.ROOT);
			JSONArray a = new JSONArray();
			for (Status s : statuses.descendingMap().values()) {
				if (a.length() >= n) break;
				if (!s.text.toLowerCase(Locale.ROOT).contains(lq)) continue;
				Acct u = acct(s.user);
				a.put(new JSONObject().put("id", s.id).put("text", s.text).put("from_user", u.name).put("from_user_id", u.id)
					.put("to_user", JSONObject.NULL).put("profile_image_url", img(u.name))
					.put("created_at", SEARCH.format(Instant.ofEpochMilli(s.at))).put("source", "web"));
			}
			return json(200, new JSONObject().put("query", q).put("results", a));
		}
		if ((m = match("/images/([^/]+)\\.png", path)) != null) {
			find(m.group(1));
			return new Resp(200, "image/png", png, null);
		}
		if (path.equals("/v3/shorten")) {
			String u = p.get("longUrl");
			if (u == null || u.isEmpty()) return text(500, "INVALID_URI");
			// Login, apiKey and format are ignored and the reply is always a bare text link. Real
			// bit.ly v3 answers in JSON unless format=txt is requested, and rejects a call without
			// valid credentials.
			String c = codeByUrl.computeIfAbsent(u, k -> Long.toString(nextCode++, 36));
			urlByCode.put(c, u);
			return text(200, "http://" + host + "/s/" + c + "\n");
		}
		if ((m = match("/s/([^/]+)", path)) != null) {
			String u = urlByCode.get(m.group(1));
			if (u == null) throw new Fail(404, "Not found");
			return new Resp(301, null, new byte[0], u);
		}
		throw new Fail(404, "Not found");
	}

	static Resp api(HttpExchange ex, String r, Map<String, String> p, boolean post) {
		Acct a = null;
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8);
				int c = up.indexOf(':');
				Acct x = c < 0 ? null : acct(up.substring(0, c));
				if (x != null && x.pw.equals(up.substring(c + 1))) a = x;
			} catch (IllegalArgumentException e) {
				// bad base64: not authenticated
			}
		}
		if (a == null) throw new Fail(401, "Could not authenticate you.");
		me = a.name;
		long now = System.currentTimeMillis(), hour = now / 3600000;
		long[] c = calls.computeIfAbsent(me, k -> new long[2]);
		if (c[0] != hour) { c[0] = hour; c[1] = 0; }
		c[1]++;
		Headers h = ex.getResponseHeaders();
		// The call count only feeds these headers. A caller past 150 calls in the hour is still
		// served, whereas the real API refused calls beyond the limit.
		h.set("X-RateLimit-Limit", "150");
		h.set("X-RateLimit-Remaining", String.valueOf(Math.max(0, 150 - c[1])));
		h.set("X-RateLimit-Reset", String.valueOf((hour + 1) * 3600));
		Matcher m;
		if (r.equals("statuses/home_timeline.json")) {
			method(post, false);
			Set<String> f = follows.get(me);
			return list(p, s -> s.user.equals(me) || f.contains(s.user));
		}
		if (r.equals("statuses/mentions.json")) {
			method(post, false);
			String at = "@" + me.toLowerCase(Locale.ROOT);
			return list(p, s -> s.text.toLowerCase(Locale.ROOT).contains(at));
		}
		if ((m = match("statuses/user_timeline/([^/]+)\\.json", r)) != null) {
			method(post, false);
			String n = find(m.group(1)).name;
			return list(p, s -> s.user.equals(n));
		}
		if ((m = match("favorites/([^/]+)\\.json", r)) != null) {
			method(post, false);
			List<Long> f = favs.get(find(m.group(1)).name);
			JSONArray out = new JSONArray();
			for (int i = f.size() - 1, n = count(p, "count", 20, 200); i >= 0 && out.length() < n; i--) out.put(sj(statuses.get(f.get(i))));
			return json(200, out);
		}
		if (r.equals("direct_messages.json")) {
			method(post, false);
			JSONArray out = new JSONArray();
			for (int i = dms.size() - 1, n = count(p, "count", 20, 200); i >= 0 && out.length() < n; i--)
				if (dms.get(i).to.equals(me)) out.put(dj(dms.get(i)));
			return json(200, out);
		}
		if ((m = match("users/show/([^/]+)\\.json", r)) != null) {
			method(post, false);
			return json(200, uj(find(m.group(1))));
		}
		if (r.equals("statuses/update.json")) {
			method(post, true);
			String t = p.getOrDefault("status", "");
			if (t.isBlank()) throw new Fail(403, "Status is empty.");
			if (t.codePointCount(0, t.length()) > 140) throw new Fail(403, "Status is over 140 characters.");
			// Any account can be messaged this way. The real service delivered a direct message
			// only to a user who follows the sender.
			if ((m = Pattern.compile("(?s)[dD] ([^ ]+) (.+)").matcher(t)).matches()) {
				Dm d = new Dm();
				d.to = find(m.group(1)).name;
				d.id = nextId++;
				d.at = now;
				d.text = m.group(2);
				d.from = me;
				dms.add(d);
				return json(200, dj(d));
			}
			// Repeated identical text is accepted here. The real service rejected a status that
			// duplicated the sender's latest one.
			Status s = add(t, now);
			String rid = p.get("in_reply_to_status_id");
			Status o = rid != null && rid.matches("\\d{1,18}") ? statuses.get(Long.parseLong(rid)) : null;
			if (o != null) { s.replyId = o.id; s.replyName = o.user; }
			return json(200, sj(s));
		}
		if ((m = match("statuses/destroy/(\\d{1,18})\\.json", r)) != null) {
			method(post, true);
			Status s = status(m.group(1));
			if (!s.user.equals(me)) throw new Fail(403, "You may not delete another user's status.");
			statuses.remove(s.id);
			for (List<Long> f : favs.values()) f.remove(s.id);
			return json(200, sj(s));
		}
		if ((m = match("statuses/retweet/(\\d{1,18})\\.json", r)) != null) {
			method(post, true);
			Status o = status(m.group(1));
			Status orig = o.rt != null ? o.rt : o;
			// Retweeting one's own status, or a protected account's status, is allowed here,
			// unlike the real API, which refuses both.
			if (statuses.values().stream().anyMatch(s -> s.rt == orig && s.user.equals(me)))
				throw new Fail(403, "You have already retweeted this status.");
			Status s = add("RT @" + orig.user + ": " + orig.text, now);
			s.rt = orig;
			return json(200, sj(s));
		}
		if ((m = match("favorites/(create|destroy)/(\\d{1,18})\\.json", r)) != null) {
			method(post, true);
			Status s = status(m.group(2));
			List<Long> f = favs.get(me);
			if (m.group(1).equals("create")) {
				if (f.contains(s.id)) throw new Fail(403, "You have already favorited this status.");
				f.add(s.id);
			} else if (!f.remove(s.id)) throw new Fail(404, "Not found");
			return json(200, sj(s));
		}
		if ((m = match("friendships/create/([^/]+)\\.json", r)) != null) {
			method(post, true);
			Acct u = find(m.group(1));
			// A protected account is followed at once here. The real service turned this into a
			// pending follow request.
			if (u.name.equals(me) || !follows.get(me).add(u.name))
				throw new Fail(403, "Could not follow user: " + u.name + " is already on your list.");
			return json(200, uj(u));
		}
		throw new Fail(404, "Not found");
	}

	static Status add(String text, long now) {
		Status s = new Status();
		s.id = nextId++;
		s.at = now;
		s.text = text;
		s.user = me;
		statuses.put(s.id, s);
		return s;
	}

	/**
	 * Only count is honoured; since_id, max_id and page, which the real timelines accepted, are
	 * ignored. Protected accounts' statuses are not hidden from non-followers.
	 */
	static Resp list(Map<String, String> p, Predicate<Status> f) {
		JSONArray a = new JSONArray();
		int n = count(p, "count", 20, 200);
		for (Status s : statuses.descendingMap().values()) {
			if (a.length() >= n) break;
			if (f.test(s)) a.put(sj(s));
		}
		return json(200, a);
	}

	static JSONObject uj(Acct a) {
		String n = a.name;
		return new JSONObject().put("id", a.id).put("screen_name", n).put("name", n).put("location", a.location).put("description", a.description)
			.put("url", a.url == null ? JSONObject.NULL : a.url).put("profile_image_url", img(n)).put("protected", a.prot)
			.put("followers_count", follows.values().stream().filter(f -> f.contains(n)).count())
			.put("friends_count", follows.get(n).size())
			.put("statuses_count", statuses.values().stream().filter(s -> s.user.equals(n)).count())
			.put("favourites_count", favs.get(n).size());
	}

	static JSONObject sj(Status s) {
		JSONObject o = new JSONObject().put("id", s.id).put("text", s.text).put("created_at", REST.format(Instant.ofEpochMilli(s.at)))
			.put("source", "web").put("truncated", false).put("favorited", me != null && favs.get(me).contains(s.id))
			.put("in_reply_to_status_id", s.replyId == null ? JSONObject.NULL : s.replyId)
			.put("in_reply_to_screen_name", s.replyName == null ? JSONObject.NULL : s.replyName).put("user", uj(acct(s.user)));
		if (s.rt != null) o.put("retweeted_status", sj(s.rt));
		return o;
	}

	static JSONObject dj(Dm d) {
		return new JSONObject().put("id", d.id).put("text", d.text).put("created_at", REST.format(Instant.ofEpochMilli(d.at)))
			.put("sender_screen_name", d.from).put("recipient_screen_name", d.to).put("sender", uj(acct(d.from))).put("recipient", uj(acct(d.to)));
	}

	static String img(String name) {
		return "http://" + host + "/images/" + name + ".png";
	}

	static Acct acct(String name) {
		return accts.get(name.toLowerCase(Locale.ROOT));
	}

	static Acct find(String name) {
		Acct a = acct(name);
		if (a == null) throw new Fail(404, "Not found");
		return a;
	}

	static Status status(String id) {
		Status s = statuses.get(Long.parseLong(id));
		if (s == null) throw new Fail(404, "Not found");
		return s;
	}

	static void method(boolean post, boolean wantPost) {
		if (post != wantPost) throw new Fail(405, "This method requires a " + (wantPost ? "POST." : "GET."));
	}

	static int count(Map<String, String> p, String key, int def, int max) {
		try {
			return Math.max(1, Math.min(max, Integer.parseInt(p.getOrDefault(key, "" + def).trim())));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static Matcher match(String re, String s) {
		Matcher m = Pattern.compile(re).matcher(s);
		return m.matches() ? m : null;
	}

	static Map<String, String> params(String raw) {
		Map<String, String> p = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return p;
		for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
		return p;
	}

	static Resp json(int code, Object body) {
		return new Resp(code, "application/json; charset=utf-8", body.toString().getBytes(UTF_8), null);
	}

	static Resp text(int code, String body) {
		return new Resp(code, "text/plain; charset=utf-8", body.getBytes(UTF_8), null);
	}
}
