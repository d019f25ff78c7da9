/*
 * Process-wide store of every fetched TweetM keyed by sid; adding a tweet with a known sid
 * replaces the old one. Both filters take an array and keep, in input order, the tweets whose
 * getResultLineSys text contains any keyword or matches a regex.
 */
package pkg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*
 取得した全ての発言をsidで保持する
 */
public class TweetHolder {
	/**
	 * Hashtable is synchronized, so fetching threads can add while others read; getAllTweet
	 * returns a snapshot in no set order.
	 */
	private static Hashtable<Long, TweetM> tweets = new Hashtable<Long, TweetM>();

	public static void addTweet(TweetM _tweet) {
		tweets.put(_tweet.getSid(), _tweet);
	}

	public static TweetM getTweet(Long _sid) {
		return tweets.get(_sid);
	}

	public static TweetM[] getAllTweet() {
		return tweets.values().toArray(new TweetM[0]);
	}

	/**
	 * getResultLineSys() にキーワードのいずれかを含む発言を返す
	 */
	public static TweetM[] getKeywordExistTweet(TweetM[] _tweets, String[] _keywords) {
		ArrayList<TweetM> result = new ArrayList<TweetM>();
		for (TweetM tweet : _tweets) {
			String line = tweet.getResultLineSys();
			for (String keyword : _keywords) {
				// Plain, case-sensitive substring test; an empty keyword matches every tweet.
				if (line.indexOf(keyword) > -1) {
					result.add(tweet);
					// Stops at the first matching keyword, so a tweet is added once even if
					// several match.
					break;
				}
			}
		}
		return result.toArray(new TweetM[0]);
	}

	/**
	 * getResultLineSys() が正規表現に一致する発言を返す。正しくない正規表現では何も返さない。
	 */
	public static TweetM[] getKeywordExistTweetRegEX(TweetM[] _tweets, String _regex) {
		ArrayList<TweetM> result = new ArrayList<TweetM>();
		Pattern pattern;
		try {
			pattern = Pattern.compile(_regex);
		} catch (PatternSyntaxException ex) {
			return new TweetM[0];
		}
		for (TweetM tweet : _tweets) {
			// find accepts a match anywhere in the line, not only across the whole line.
			if (pattern.matcher(tweet.getResultLineSys()).find()) {
				result.add(tweet);
			}
		}
		return result.toArray(new TweetM[0]);
	}
}
