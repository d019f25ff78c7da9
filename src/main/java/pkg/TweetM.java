/*
 * Holds one timeline entry (text, author fields, reply and retweet markers, counters and flags)
 * and renders it as an HTML display line, as several plain text formats, or as a tooltip.
 * setTweet, setSource and setCreatedAtDate also fill caches: the tag-stripped text, the
 * tag-stripped source and the formatted date. The renderers read those caches, so the setters must
 * run before any rendering. The two static factories build local notice entries with the largest
 * long id and the current time. getCSVString and getHatenaString call iconUrl.toString(), so
 * iconUrl must be set before either is used.
 */
package pkg;

import java.net.URL;
import java.util.Date;

public class TweetM {

	// username
	private String username;
	// userid
	private String userid;
	// tweet
	private String tweet;
	// tweet id
	private Long sid;
	// location, source
	private String location;
	private String source;
	private String description;
	
	private int favorites_count;
	private URL website;

	/**
	 * A null or empty value means the entry is not a retweet. isReTweet treats any non-empty value
	 * as a retweet, and getResultLineSys then prints this id after the username.
	 */
	private String retweeted_by_userid = null;
	private String extraInfo = null;
	public String getRetweeted_by_userid() {
		return retweeted_by_userid;
	}
	public void setRetweeted_by_userid(String retweeted_by_userid) {
		this.retweeted_by_userid = retweeted_by_userid;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	private boolean systemmessage = false;
	private boolean directMessage = false;
	
	// HTMLタグ除去済みキャッシュ
	private String htmltagdeleted_tweet;
	/**
	 * These fields change only through setTweet and setSource, which recompute them on each call,
	 * so they always match the last value set.
	 */
	private String htmltagdeleted_source;
	
	private int follows_count;
	private int followers_count;

	private int statuses_count;

	// clientシリアル
	private int tweet_clientserialno ;
	
	// reply
	private Long replytoId;
	private String replyToUser;

	private URL iconUrl;

	// protected user
	private boolean protectUser;
	private boolean favorite;
	
	private boolean usehtml = false;
	private boolean visiblenormaltimeline = true;
	
	private String favorited_user_id = null;
	public String getFavorited_user_id() {
		return favorited_user_id;
	}
	public void setFavorited_user_id(String favorited_user_id) {
		this.favorited_user_id = favorited_user_id;
	}
	// offlineでつぶやいたか？
	private boolean offlineMessage = false;
	
	// twitter date
	private Date createdAtDate;

	// twitter date string caches
	private String formattedCreatedAtDate;

	// location
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	// sid
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}

	// source
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
		// Recomputes the tag-stripped copy on every call, because getResultLineSys prints
		// htmltagdeleted_source rather than the raw source.
		this.htmltagdeleted_source = TUtils.getHTMLTagDeletedValue(source);
	}

	// getTweet
	public String getTweet() {
		return tweet;
	}
	public void setTweet(String tweet) {
		this.tweet = tweet;
		// getCSVString writes this stripped copy instead of the raw text.
		this.htmltagdeleted_tweet = TUtils.getHTMLTagDeletedValue(tweet);
	}

	// getUserid
	public String getUserid() {
		// Returns an empty string instead of null so callers can compare or concatenate without a
		// check. createOfflineMessageTweet stores an empty id this way.
		if (userid == null) return "";
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}

	// username
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	// date
	public Date getCreatedAtDate() {
		return createdAtDate;
	}
	public String getCreatedAtDateString() {
		// Formats on each call with getFormattedDateCRLF instead of reading the cached
		// formattedCreatedAtDate.
		return TUtils.getFormattedDateCRLF(createdAtDate);
	}
	public void setCreatedAtDate(Date createdAtDate) {
		this.createdAtDate = createdAtDate;

		// Every text renderer reads this cache rather than createdAtDate, so the date must be set
		// through this setter before rendering.
		formattedCreatedAtDate = TUtils.getFormattedDate(createdAtDate);
	}

	// 本家RTか？
	public boolean isReTweet() {
		// A null id and an empty id both count as not retweeted.
		if (retweeted_by_userid != null && retweeted_by_userid.length() > 0) return true;
		
		return false;
	}
	public String getResultLine() {
		return getResultLine(false);
	}
	
	// 分析(foryou判定)
	public boolean isForYou() {
		// Case-insensitive substring search for "@" plus the configured user id anywhere in the
		// text. For example, with the id Bob the text "hi @bob!" matches. tweet must be non-null.
		if (this.getTweet().toLowerCase().indexOf("@" + TWSettings.userid.toLowerCase())  > -1) {
			return true;
		}
		return false;
	}

	// result line
	public String getResultLine(boolean _usehtml) {
		// With HTML off, the raw text comes back unchanged. With it on, the text is escaped and
		// decorated, then wrapped in one font element together with the author, date, source,
		// reply link and count.
		if (_usehtml) {
			String htmlheader = "";

			String tmpTweet = tweet;

			
			// URLリンク
			String ThisTweetURL = "http://twitter.com/" + userid + "/status/" + sid;

			// HTML用
			tmpTweet = tmpTweet.replaceAll("<", "&lt;");
			// Only angle brackets are escaped, and only before any markup is added, so the font,
			// mention, hashtag and link markup added afterwards stays live.
			tmpTweet = tmpTweet.replaceAll(">", "&gt;");
			// 自分宛てだったら色変化
			if (tmpTweet.toLowerCase().indexOf(TWSettings.userid.toLowerCase()) > 0) {
				// Turns the whole text red when the configured user id is found,
				// case-insensitively, at an index above zero.
				tmpTweet = "<font color=red>" + tmpTweet + "</font>";
			}

			// ID判定
			tmpTweet = TUtils.convATIDPtn(tmpTweet);

			// HASHTAG判定
			tmpTweet = TUtils.convHashTAGPtn(tmpTweet);
			
			// Protected
			String protectMessage = "";
			if (protectUser) {
				protectMessage = "<font color=red>[P]</font>";
			}


			// Reply To(in_reply_tが存在する時だけ)
			String replyToMessage = "";
			if (replyToUser != null && replyToUser.length() > 0) {
				String tmpReplyToURL = "http://twitter.com/" + replyToUser+ "/status/" + replytoId;

				replyToMessage = "<a href=" + tmpReplyToURL + "><font color=blue>[Reply]</font></a>";
			}
			
			// fav
			String favMessage = "";
			if (favorite) {
				favMessage = "\u2606";
			}
			String tmpsource = source;
			if (_usehtml) {
				// The source goes out with its stored markup intact; only the tweet text gets URL
				// linking.
				tmpsource = source;
				// HTTP判定(sourceには使わない)
				tmpTweet = TUtils.convURLLink(tmpTweet);
			}
			else {
				tmpsource = this.htmltagdeleted_source;
			}
			
			String tmpCount = "";
			if (this.statuses_count > 0 && !isDirectMessage()) {
				tmpCount = ", <a href=" + ThisTweetURL + ">#" + new Integer(this.statuses_count).toString() + "</a>";
			}
			// ＠ID表示
			String tmpusername = escapeHtml(this.username);
			if (this.userid != null && !this.userid.equals("")) {
				String tmpuserid = escapeHtml(this.userid);
				tmpusername = tmpusername + " (<a href=\"@" + tmpuserid + "\">@" + tmpuserid + "</a>)";
			}
			
			// Order: text, line break, favorite mark, bold author with the protected marker, date,
			// source, reply link, count. extraInfo follows on its own line only when non-empty,
			// and the closing font tag comes last.
			String retString =
				htmlheader +
				"<font face=\"" + TWSettings.font_face + "\" size=3>" +
				tmpTweet +
				"<br>" + favMessage + " by <b>" + tmpusername + " " + protectMessage + "</b>, " +
				formattedCreatedAtDate +
				" from " + tmpsource + " " + replyToMessage +
				tmpCount;
			if (extraInfo != null && extraInfo.length() > 0) {
				retString += "<br>" + extraInfo;
			}
			retString += "</font>";
			
			return retString;
		}
		else {
			return tweet;
		}
	}
	private static String escapeHtml(String value) {
		// Null passes straight through. "&" is replaced first so the entities added by the later
		// replacements are not escaped again; for example, a<"b becomes a&lt;&quot;b.
		if (value == null) return null;
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	public String getResultLineSimple() {
		// Plain one-line form "name > text / date" with no escaping.
		return
			username +
			" > " +
			tweet +
			" / " +
			formattedCreatedAtDate
			;
	}
	public boolean isChu2() {
		// Checks the listed words in order and returns true at the first one found as a substring
		// of the lower-cased text. An empty list gives false.
		String[] tmpChu2Words = VersionInfo.chu2words;
		for (int i=0 ; i<tmpChu2Words.length ; i++) {
			if (tweet.toLowerCase().indexOf(tmpChu2Words[i]) > -1) {
				return true;
			}
		}
		return false;
	}
	public boolean isChu2Friends() {
		// Substring test on the raw source, so source must be non-null. The marker is the start of
		// VersionInfo.SOFTWARE_NAME_LUCIFER, so local entries built by the factories while
		// lucifer_mode is on would match.
		if (source.indexOf("堕天使") > -1) return true;
		return false;
		
	}
	public String getCSVString() {
		// Fields are joined with plain commas and are not quoted. The text column uses the
		// tag-stripped copy, and the follower and follow counts are appended with labels at the
		// end.
		StringBuilder tmpb = new StringBuilder();
		tmpb.append(username);
		tmpb.append(",");
		tmpb.append(userid);
		tmpb.append(",");
		tmpb.append(htmltagdeleted_tweet);
		tmpb.append(",");
		tmpb.append(formattedCreatedAtDate);
		tmpb.append(",");
		tmpb.append(source);
		tmpb.append(",");
		tmpb.append(location);
		tmpb.append(",");
		tmpb.append(iconUrl.toString());
		tmpb.append(",");
		tmpb.append(this.getProtectedString());
		tmpb.append(", Followers : ");
		tmpb.append(followers_count);
		tmpb.append(", Follow : ");
		tmpb.append(follows_count);
		return tmpb.toString();
	}
	
	// tweet URL
	public String getTweetUrl() {
		return "http://twitter.com/" + userid + "/status/" + sid.toString();
	}

	public String getProtectedString() {
		if (isProtectUser()) return "Protected";
		else return "Open";
	}
	
	/**
	 * Pipe-separated row: an icon linked to the user page with the username as its title, then the
	 * linked user id, then the raw text and the date.
	 */
	public String getHatenaString() {
		return  "|" +
						"<a href=\"http://twitter.com/" + userid + "\">" + 
						"<img src=\"" + iconUrl.toString() +
						"\" border=0 title=\"" + username + "\"></a>" + 
						"|" +
						
						"<a href=\"http://twitter.com/" + userid + "\"> " + userid + "</a>" +
						"|" +
						tweet +
						" / " +
						formattedCreatedAtDate
						
			;
	}
	public String getResultLineSys() {
		// Each field gets a " **" prefix. Direct messages start with "**directmessage", and the
		// retweeting id is inserted only for retweets. The stripped source is appended right after
		// the text with no separator.
		String tmpline = "";
		if (isDirectMessage()) {
			tmpline = "**directmessage";
		}
		StringBuilder strbuild = new StringBuilder();
		strbuild.append(tmpline);
		strbuild.append(" **");
		strbuild.append(username);
		if (this.isReTweet()) {
			strbuild.append(" **");
			strbuild.append(this.retweeted_by_userid);
		}
		strbuild.append(" **");
		strbuild.append(userid);
		strbuild.append(" **");
		strbuild.append(formattedCreatedAtDate);
		strbuild.append(" **favorite:");
		strbuild.append(favorited_user_id);
		strbuild.append(" ");
		strbuild.append(tweet);
		strbuild.append(htmltagdeleted_source);
		return strbuild.toString();
	}
	public String getToolTipLine() {
		// followers_countが負ならnullを返す
		if (this.followers_count < 0) return null;
		// Zero counts still produce a line; only a negative follower count suppresses it.
		return 
					"@" + 
					userid +
					" , Location : " +
					location +
					" , Follows : " +
					follows_count + " , Followers : " +
					followers_count +
					" , Count : " +
					statuses_count +
					" , Favorites : " +
					favorites_count
					;
		
	}
	
	@Override
	public String toString() {
		// Uses the non-HTML form, so it yields the raw text.
		return getResultLine();
	}

	// icon URL
	public URL getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(URL iconUrl) {
		this.iconUrl = iconUrl;
	}
	public boolean isProtectUser() {
		return protectUser;
	}
	public void setProtectUser(boolean protectUser) {
		this.protectUser = protectUser;
	}
	public Long getReplytoId() {
		return replytoId;
	}
	public void setReplytoId(Long replytoId) {
		this.replytoId = replytoId;
	}
	public String getReplyToUser() {
		return replyToUser;
	}
	public void setReplyToUser(String replyToUser) {
		this.replyToUser = replyToUser;
	}
	public boolean isFavorite() {
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	public int getStatuses_count() {
		return statuses_count;
	}
	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}
	public int getFollowers_count() {
		return followers_count;
	}
	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}
	public int getFollows_count() {
		return follows_count;
	}
	public void setFollows_count(int follows_count) {
		this.follows_count = follows_count;
	}

	// システムメッセージから
	public static TweetM createSystemMessageTweet(String message) {
		TweetM tmpTweet = new TweetM();
		// The id is the largest long value, so it compares greater than or equal to any other id.
		// The setters are used so the source and date caches are filled.
		tmpTweet.setSid(Long.MAX_VALUE);
		tmpTweet.setUserid("**SYSTEM**");
		tmpTweet.setUsername("**SYSTEM**");
		tmpTweet.setLocation("");
		tmpTweet.setSource(VersionInfo.getSoftwareName() + " / " + VersionInfo.VERSION);
		tmpTweet.setCreatedAtDate(new Date());
		
		tmpTweet.setTweet(message);
		tmpTweet.setProtectUser(false);
		// システムメッセージ
		tmpTweet.setSystemmessage(true);
		
		return tmpTweet;
	}
	// オフラインモードメッセージから
	public static TweetM createOfflineMessageTweet(String message) {
		// Differs from createSystemMessageTweet in its empty user id and fixed display name, and
		// it sets offlineMessage instead of systemmessage.
		TweetM tmpTweet = new TweetM();
		tmpTweet.setSid(Long.MAX_VALUE);
		tmpTweet.setUserid("");
		tmpTweet.setUsername("(メッセージを送信しました)");
		tmpTweet.setLocation("");
		tmpTweet.setSource(VersionInfo.getSoftwareName() + " / " + VersionInfo.VERSION);
		tmpTweet.setCreatedAtDate(new Date());
		
		tmpTweet.setTweet(message);
		tmpTweet.setProtectUser(false);
		// オフラインメッセージ
		tmpTweet.setOfflineMessage(true);
		
		return tmpTweet;
	}
	
	public boolean isSystemmessage() {
		return systemmessage;
	}
	public void setSystemmessage(boolean systemmessage) {
		this.systemmessage = systemmessage;
	}
	public int getTweet_clientserialno() {
		return tweet_clientserialno;
	}
	public void setTweet_clientserialno(int tweet_clientserialno) {
		this.tweet_clientserialno = tweet_clientserialno;
	}
	public boolean isOfflineMessage() {
		return offlineMessage;
	}
	public void setOfflineMessage(boolean offlineMessage) {
		this.offlineMessage = offlineMessage;
	}
	public void setUsehtml(boolean usehtml) {
		this.usehtml = usehtml;
	}
	public boolean isUsehtml() {
		return usehtml;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getFavorites_count() {
		return favorites_count;
	}
	public void setFavorites_count(int favorites_count) {
		this.favorites_count = favorites_count;
	}
	public URL getWebsite() {
		return website;
	}
	public void setWebsite(URL website) {
		this.website = website;
	}
	public boolean isDirectMessage() {
		return this.directMessage;
	}
	public void setDirectMessage(boolean directMessage) {
		this.directMessage = directMessage;
	}
	
	// 通常タイムラインに表示するか
	public boolean isNormaltimeline() {
		// Starts as true, so an entry shows on the normal timeline unless setNormaltimeline(false)
		// is called.
		return visiblenormaltimeline;
	}
	public void setNormaltimeline(boolean normaltimeline) {
		this.visiblenormaltimeline = normaltimeline;
	}

}
