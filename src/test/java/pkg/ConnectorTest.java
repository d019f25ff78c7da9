/*
 * Runs the connector against a stub service from StubTestBase: bob follows carol, and carol
 * retweets a post by alice. bob's home timeline must then show alice's original sid and text, with
 * carol as retweeter. Fetching the same status as alice's user timeline must keep its
 * normal-timeline flag. Two refused requests must surface as IOException carrying the status and
 * the service's error text.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ConnectorTest extends StubTestBase {

	@Test
	public void retweetShowsTheOriginalAndServiceRefusalsThrow() throws Exception {
		startStub();
		// Set before the connector is built, because it copies user id and password only in its
		// constructor.
		TWSettings.userid = "bob";
		TWSettings.password = "bpw";
		TWSettings.api_url = base + "1/";
		call("POST", "bob", "friendships/create/carol.json", "");
		long original = post("alice", "worth sharing");
		call("POST", "carol", "statuses/retweet/" + original + ".json", "");

		TTweetNetworkConnector tclient = new TTweetNetworkConnector();
		// 0 is TYPE_TIMELINE, the home timeline.
		TweetM[] home = tclient.getTwitterTimeline(0, null);
		assertEquals(1, home.length);
		assertEquals(original, (long) home[0].getSid());
		assertEquals("worth sharing", home[0].getTweet());
		assertEquals("carol", home[0].getRetweeted_by_userid());
		assertTrue(home[0].getResultLineSys().contains("**carol"));
		// fetched again as alice's log, it stays on the normal timeline
		tclient.getTwitterTimeline(TTweetNetworkConnector.TYPE_USER_TIMELINE, "alice");
		assertTrue(TweetHolder.getTweet(original).isNormaltimeline());

		try {
			// Deleting alice's status as bob is refused by the stub with 403.
			tclient.deletePost(original);
			fail("deleted another's status");
		} catch (IOException ex) {
			assertEquals("HTTP 403 : You may not delete another user's status.", ex.getMessage());
		}
		try {
			tclient.getTwitterTimeline(TTweetNetworkConnector.TYPE_FAVORITE, "nobody");
			fail("favorites of an unknown user");
		} catch (IOException ex) {
			assertEquals("HTTP 404 : Not found", ex.getMessage());
		}
	}
}
