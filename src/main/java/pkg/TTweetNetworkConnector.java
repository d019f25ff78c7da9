/*
 * Talks HTTP to the Twitter REST API with Basic authentication and to bit.ly, building every URL
 * from TWSettings at call time but copying user id and password once in the constructor. Reading
 * methods parse the JSON into TweetM objects and store each in TweetHolder through holdTweet. For
 * mentions and DMs, the first sighting of a sid raises a new-reply or new-DM flag that callers
 * read and clear. Writing methods post to one endpoint each. Every call goes through request,
 * which refreshes a rate-limit status line and turns HTTP errors into IOException.
 */
package pkg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 Twitter (REST API, Basic認証) と bit.ly との通信。接続先とアカウントは TWSettings から。
 */
public class TTweetNetworkConnector {
	/**
	 * getTwitterTimeline の種類。0 から 2 は TwGUI.loadTweet の種類と同じ。
	 */
	public static final int TYPE_TIMELINE = 0, TYPE_MENTION = 1, TYPE_DM = 2, TYPE_FAVORITE = 5, TYPE_USER_TIMELINE = 6;

	/**
	 * Date layouts of the REST and search APIs, parsed with Locale.US so English day and month
	 * names are read under any default locale.
	 */
	private static final String TWITTER_DATE = "EEE MMM dd HH:mm:ss Z yyyy", SEARCH_DATE = "EEE, dd MMM yyyy HH:mm:ss Z";

	/**
	 * Account name, used in the Basic header and to look up the account's own icon.
	 */
	public String id;
	private String password;
	/**
	 * Text of the last rate-limit headers, e.g. 140 remaining of 150 gives "API : 140/150 (reset "
	 * plus the reset time; stays "API : ---" until a response carries them.
	 */
	private String statusMessageCache = "API : ---";
	/**
	 * Raised when a mention or DM sid is first seen; only the setters clear them.
	 */
	private boolean newreply = false, newdm = false;
	// 受信済みのMentionとDMのsid
	private HashSet<Long> receivedids = new HashSet<Long>();
	/**
	 * Kept after the first successful lookup; a failed lookup leaves it null so the next call
	 * tries again.
	 */
	private URL selfIconUrl = null;

	/**
	 * Later changes to TWSettings.userid or password take effect only in a new connector.
	 */
	public TTweetNetworkConnector() {
		this.id = TWSettings.userid;
		this.password = TWSettings.password;
	}

	/**
	 * 最新のタイムラインを全て取得し、TweetHolder にも入れる。
	 */
	public TweetM[] getTwitterTimeline(int type, String uid) throws Exception {
		// Any type other than the four below, e.g. 3 or 4, fetches the home timeline.
		String path = "statuses/home_timeline.json?count=200";
		if (type == TYPE_MENTION) {
			path = "statuses/mentions.json?count=200";
		} else if (type == TYPE_DM) {
			path = "direct_messages.json?count=200";
		} else if (type == TYPE_FAVORITE) {
			// Favorites use the API's default page size, with no count parameter.
			path = "favorites/" + encode(uid) + ".json";
		} else if (type == TYPE_USER_TIMELINE) {
			path = "statuses/user_timeline/" + encode(uid) + ".json?count=200";
		}
		// An error status has already thrown in request; a success body must be a JSON array.
		JSONArray array = new JSONArray(request("GET", TWSettings.api_url + path, null, true));
		TweetM[] tweets = new TweetM[array.length()];
		for (int i = 0; i < array.length(); i++) {
			if (type == TYPE_DM) {
				tweets[i] = createDirectMessage(array.getJSONObject(i));
			} else {
				tweets[i] = createTweet(array.getJSONObject(i));
			}
			// Records whose favorites list held the tweet; holdTweet keeps it when a later fetch
			// lacks it.
			if (type == TYPE_FAVORITE) {
				tweets[i].setFavorited_user_id(uid);
			}
			// 通常タイムラインの発言はホームタイムラインから取得したものだけ
			tweets[i].setNormaltimeline(type == TYPE_TIMELINE);
			// add returns false for a sid seen before, so only unseen mentions raise newreply; the
			// first fetch after start counts every mention as new.
			if (type == TYPE_MENTION && receivedids.add(tweets[i].getSid())) {
				newreply = true;
			}
			if (type == TYPE_DM && receivedids.add(tweets[i].getSid())) {
				newdm = true;
			}
			// Replaces any held tweet with the same sid, carrying over its timeline flag and
			// favoriter.
			holdTweet(tweets[i]);
		}
		return tweets;
	}

	/**
	 * 検索結果を TweetHolder に入れる
	 */
	public void getSearchResponse(int type, String query) throws Exception {
		// Up to 100 results (rpp=100), requested without authentication.
		JSONObject response = new JSONObject(request("GET", TWSettings.search_url + "search.json?rpp=100&q=" + encode(query), null, false));
		JSONArray results = response.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			TweetM tweet = new TweetM();
			tweet.setSid(result.getLong("id"));
			tweet.setTweet(result.getString("text"));
			// Search results carry only the screen name, so it fills both user id and name.
			tweet.setUserid(result.getString("from_user"));
			tweet.setUsername(result.getString("from_user"));
			tweet.setLocation("");
			tweet.setSource(result.optString("source", ""));
			tweet.setIconUrl(new URL(result.getString("profile_image_url")));
			tweet.setCreatedAtDate(parseDate(result.getString("created_at"), SEARCH_DATE));
			// 検索結果にはユーザ情報がないのでツールチップを出さない
			tweet.setFollowers_count(-1);
			// A held copy's normal-timeline flag still survives through holdTweet.
			tweet.setNormaltimeline(false);
			holdTweet(tweet);
		}
	}

	public void sendTweet(String text, Long replyToId) throws Exception {
		// The reply id is appended only when given, e.g. replying to 42 adds
		// &in_reply_to_status_id=42.
		String body = "status=" + encode(text);
		if (replyToId != null) {
			body += "&in_reply_to_status_id=" + replyToId;
		}
		request("POST", TWSettings.api_url + "statuses/update.json", body, true);
	}

	public void deletePost(Long sid) throws Exception {
		// The empty, non-null body makes request send a form POST with no content.
		request("POST", TWSettings.api_url + "statuses/destroy/" + sid + ".json", "", true);
	}

	public void addTwitterRetweet(Long sid) throws Exception {
		request("POST", TWSettings.api_url + "statuses/retweet/" + sid + ".json", "", true);
	}

	public void addFavorite(Long sid) throws Exception {
		request("POST", TWSettings.api_url + "favorites/create/" + sid + ".json", "", true);
	}

	public void removeFavorite(Long sid) throws Exception {
		request("POST", TWSettings.api_url + "favorites/destroy/" + sid + ".json", "", true);
	}

	public void addFollow(String uid) throws Exception {
		request("POST", TWSettings.api_url + "friendships/create/" + encode(uid) + ".json", "", true);
	}

	public String getShortenUrl(String url) throws Exception {
		// format=txt makes the body the bare short URL, trimmed of surrounding whitespace.
		return request("GET", TWSettings.bitly_url + "v3/shorten?format=txt&login=" + encode(TWSettings.bitly_login)
				+ "&apiKey=" + encode(TWSettings.bitly_apikey) + "&longUrl=" + encode(url), null, false).trim();
	}

	/**
	 * 自分のアイコンのURL。取得できなければ null。
	 */
	public URL getSelfIconUrl() {
		if (selfIconUrl == null) {
			try {
				// Looks up the account by the id copied in the constructor.
				JSONObject user = new JSONObject(request("GET", TWSettings.api_url + "users/show/" + encode(id) + ".json", null, true));
				selfIconUrl = new URL(user.getString("profile_image_url"));
			} catch (Exception ex) {
				// Errors are only printed; the caller gets null.
				ex.printStackTrace();
			}
		}
		return selfIconUrl;
	}

	public String getStatusMessageCache() {
		return statusMessageCache;
	}

	public boolean isNewreply() {
		return newreply;
	}

	public void setNewreply(boolean newreply) {
		this.newreply = newreply;
	}

	public boolean isNewdm() {
		return newdm;
	}

	public void setNewdm(boolean newdm) {
		this.newdm = newdm;
	}

	/**
	 * 通常タイムラインに出ていた発言と、お気に入りのユーザは置き換えても引き継ぐ
	 */
	private void holdTweet(TweetM tweet) {
		// Fetched before the new copy replaces it. A tweet first seen on the home timeline, then
		// fetched as a user timeline, keeps isNormaltimeline true.
		TweetM before = TweetHolder.getTweet(tweet.getSid());
		if (before != null) {
			tweet.setNormaltimeline(tweet.isNormaltimeline() || before.isNormaltimeline());
			// A favoriter on the new copy wins; otherwise the old one is kept.
			if (tweet.getFavorited_user_id() == null) {
				tweet.setFavorited_user_id(before.getFavorited_user_id());
			}
		}
		TweetHolder.addTweet(tweet);
	}

	private TweetM createTweet(JSONObject status) throws Exception {
		// 公式RTは元の発言を表示する
		JSONObject retweeted = status.optJSONObject("retweeted_status");
		if (retweeted != null) {
			// The recursion builds the original status, so sid, text, date and user are the
			// original author's; only the retweeter and an extra info line are added.
			TweetM tweet = createTweet(retweeted);
			String retweeter = status.getJSONObject("user").getString("screen_name");
			tweet.setRetweeted_by_userid(retweeter);
			tweet.setExtraInfo("Retweeted by @" + retweeter);
			return tweet;
		}
		TweetM tweet = new TweetM();
		tweet.setSid(status.getLong("id"));
		tweet.setTweet(status.getString("text"));
		tweet.setSource(status.optString("source", ""));
		tweet.setCreatedAtDate(parseDate(status.getString("created_at"), TWITTER_DATE));
		tweet.setFavorite(status.optBoolean("favorited"));
		// isNull is true both for a missing key and a JSON null, so only real reply ids are read.
		if (!status.isNull("in_reply_to_status_id")) {
			tweet.setReplytoId(status.getLong("in_reply_to_status_id"));
			tweet.setReplyToUser(status.optString("in_reply_to_screen_name", null));
		}
		setUser(tweet, status.getJSONObject("user"));
		return tweet;
	}

	/**
	 * DMs have no source and take their user from the sender object; a missing id, text or
	 * created_at makes org.json throw.
	 */
	private TweetM createDirectMessage(JSONObject message) throws Exception {
		TweetM tweet = new TweetM();
		tweet.setSid(message.getLong("id"));
		tweet.setTweet(message.getString("text"));
		tweet.setSource("");
		tweet.setCreatedAtDate(parseDate(message.getString("created_at"), TWITTER_DATE));
		tweet.setDirectMessage(true);
		setUser(tweet, message.getJSONObject("sender"));
		return tweet;
	}

	private void setUser(TweetM tweet, JSONObject user) throws Exception {
		tweet.setUserid(user.getString("screen_name"));
		tweet.setUsername(user.optString("name", ""));
		tweet.setLocation(user.optString("location", ""));
		tweet.setDescription(user.optString("description", ""));
		// An empty or absent url leaves the website unset instead of failing in new URL.
		if (user.optString("url", "").length() > 0) {
			tweet.setWebsite(new URL(user.getString("url")));
		}
		tweet.setIconUrl(new URL(user.getString("profile_image_url")));
		tweet.setProtectUser(user.optBoolean("protected"));
		tweet.setFollowers_count(user.optInt("followers_count"));
		tweet.setFollows_count(user.optInt("friends_count"));
		tweet.setStatuses_count(user.optInt("statuses_count"));
		// The API spells this key favourites.
		tweet.setFavorites_count(user.optInt("favourites_count"));
	}

	private static Date parseDate(String value, String format) throws Exception {
		// A new SimpleDateFormat per call, because instances are not thread-safe and several
		// worker threads may parse at once.
		return new SimpleDateFormat(format, Locale.US).parse(value);
	}

	private static String encode(String value) throws Exception {
		// Form encoding in UTF-8, so a space becomes + and @ becomes %40.
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * HTTPで送受信する。4xx, 5xx はサービスのエラーメッセージ付きの例外にする。
	 */
	private String request(String method, String url, String body, boolean auth) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		// 20 seconds to connect, 60 seconds to read.
		con.setConnectTimeout(20000);
		con.setReadTimeout(60000);
		if (auth) {
			// The header carries Base64 of id:password in UTF-8, e.g. of bob:bpw.
			con.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((id + ":" + password).getBytes("UTF-8")));
		}
		// A null body sends none, as for GETs; an empty string still makes a POST with an empty
		// form body.
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		// Sends the request and waits for the status, so the headers below come from the finished
		// response.
		int code = con.getResponseCode();
		if (con.getHeaderField("X-RateLimit-Remaining") != null) {
			// Reset is seconds since the epoch, multiplied by 1000 for Date, and is parsed only
			// when Remaining is present.
			long reset = Long.parseLong(con.getHeaderField("X-RateLimit-Reset"));
			statusMessageCache = "API : " + con.getHeaderField("X-RateLimit-Remaining") + "/"
					+ con.getHeaderField("X-RateLimit-Limit") + " (reset " + TUtils.getFormattedTimeOnly(new Date(reset * 1000)) + ")";
		}
		// Error statuses put their body in the error stream, which can be null; read then returns
		// an empty string.
		String text = read(code >= 400 ? con.getErrorStream() : con.getInputStream());
		if (code >= 400) {
			// A JSON error body is reduced to its error field, e.g. a 404 with {"error":"Not
			// found"} becomes HTTP 404 : Not found; other bodies stay as they are.
			if (text.startsWith("{")) {
				text = new JSONObject(text).optString("error", text);
			}
			throw new IOException("HTTP " + code + " : " + text);
		}
		return text;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		// The stream is closed after reading, and the whole body is decoded as UTF-8.
		try (InputStream input = in) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			input.transferTo(buffer);
			return buffer.toString("UTF-8");
		}
	}
}
