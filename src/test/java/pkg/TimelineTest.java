/*
 * Drives the main timeline features against the local service as bob, whose posts get the footer
 * #mtw. It covers reloading the timeline, mention and DM tabs, posting and replying, the length
 * limit, following, URL shortening and a login failure. Setup starts the service and the program
 * once and waits for alice's first post, so all tests share one running program. Sounds are
 * counted from the captured standard output, and service state is checked by reading it back with
 * get.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class TimelineTest extends StubTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startStubAsBob("#mtw");
		post("alice", "morning tea");
		startProgram();
		waitForRow("*TIMELINE", "morning tea");
	}

	/**
	 * Counts occurrences of pleybeep in everything printed so far. Splitting with limit -1 keeps
	 * trailing empty parts, so output that ends with the marker still counts it: "a pleybeep b
	 * pleybeep" splits into three parts, giving 2. The lock on out is the one the capturing stream
	 * writes under.
	 */
	private static int beeps() {
		synchronized (out) {
			return out.toString().split("pleybeep", -1).length - 1;
		}
	}

	/**
	 * Posts whatever the field holds by clicking the button that both posts and reloads.
	 */
	private static void send(String text) {
		field().setText(text);
		clickButton(TwMain.gui.getContentPane(), "Post / Reload");
	}

	@Test
	public void reloadFillsTimelineRowsAndLabel() throws Exception {
		post("alice", "second cup");
		clickMenu("タイムラインを再読み込み");
		waitForRow("*TIMELINE", "second cup");
		JTable table = table("*TIMELINE");
		int row = texts("*TIMELINE").indexOf("second cup");
		TweetM tweet = (TweetM) table.getValueAt(row, 1);
		assertTrue(table.getValueAt(row, 0) instanceof ImageIcon);
		assertEquals(tweet.getCreatedAtDateString(), table.getValueAt(row, 2));
		assertEquals("alice", table.getValueAt(row, 3));
		// The status label must show a character count out of 140, API use out of 150, and a post
		// speed.
		waitFor("label", () -> find(TwMain.gui.getContentPane(), JLabel.class).getText().matches(".* / 140 , API : \\d+/150 .*PostSpeed.*"));
	}

	@Test
	public void newMentionFillsMentionTabAndSoundsOnce() throws Exception {
		post("alice", "@bob lunch?");
		int before = beeps();
		clickMenu("Mentionを再読み込み");
		waitForRow("*MENTION", "@bob lunch?");
		// One new mention must produce exactly one sound.
		waitFor("alert", () -> beeps() == before + 1);
		post("carol", "@bob hi from carol");
		clickMenu("Mentionを再読み込み");
		waitForRow("*MENTION", "@bob hi from carol");
		clickMenu("Mentionを再読み込み");
		// The third reload brings nothing new. The pause gives a late sound time to appear before
		// the count is checked, and the count must be two, one for each new mention.
		Thread.sleep(1500);
		assertEquals("only a mention not seen before sounds", before + 2, beeps());
		assertFalse(texts("*TIMELINE").contains("@bob hi from carol"));
	}

	@Test
	public void directMessageShowsOnlyInDmTab() throws Exception {
		// A status starting with d and a user name arrives in bob's DM tab. It must stay out of
		// the timeline and mention tabs, and alice's own received list stays empty.
		post("alice", "d bob the secret @bob");
		clickMenu("DMを再読み込み");
		waitForRow("*DM", "the secret @bob");
		post("alice", "after the dm");
		clickMenu("Mentionを再読み込み");
		clickMenu("タイムラインを再読み込み");
		waitForRow("*TIMELINE", "after the dm");
		assertFalse(texts("*TIMELINE").contains("the secret @bob"));
		assertFalse(texts("*MENTION").contains("the secret @bob"));
		assertEquals(0, get("alice", "direct_messages.json").length());
	}

	@Test
	public void postAddsFooterAndReplyCarriesTarget() throws Exception {
		send("hello stub");
		waitFor("post", () -> {
			try {
				// The footer is appended after a space, so the service holds "hello stub #mtw".
				return get("bob", "statuses/user_timeline/bob.json").toString().contains("hello stub #mtw");
			} catch (Exception ex) {
				return false;
			}
		});
		waitForRow("*TIMELINE", "hello stub");
		long target = post("alice", "coffee or tea?");
		clickMenu("タイムラインを再読み込み");
		waitForRow("*TIMELINE", "coffee or tea?");
		// Clicking the icon column starts a reply, which fills the field with "@alice " before the
		// text is added.
		click("*TIMELINE", "coffee or tea?", 0, MouseEvent.BUTTON1, 0);
		assertEquals("@alice ", field().getText());
		send(field().getText() + "tea");
		JSONObject[] sent = new JSONObject[1];
		waitFor("reply", () -> {
			try {
				JSONArray mine = get("bob", "statuses/user_timeline/bob.json");
				sent[0] = mine.getJSONObject(0);
				return sent[0].getString("text").equals("@alice tea #mtw");
			} catch (Exception ex) {
				return false;
			}
		});
		// The sent reply must carry the clicked tweet's id as in_reply_to_status_id.
		assertEquals(target, sent[0].getLong("in_reply_to_status_id"));
	}

	@Test
	public void overlongPostIsRefused() throws Exception {
		// Builds a string of 141 x characters, one past the limit.
		String text141 = new String(new char[141]).replace('\0', 'x');
		answer(JOptionPane.OK_OPTION);
		send(text141);
		// The program refuses the text before sending: the answered dialog holds the limit
		// message, and the text stays in the field.
		assertTrue(dialogs.contains("140文字を超えています！"));
		assertEquals(text141, field().getText());
		// the footer takes the post over 140 characters, and the service refuses it
		send(text141.substring(5));
		// 136 characters plus the five of " #mtw" make 141, so the program sends the post and
		// shows the service's refusal as a row.
		waitForRow("*TIMELINE", "送信に失敗しました : HTTP 403 : Status is over 140 characters.");
	}

	@Test
	public void followFromMenuBringsThatUsersPosts() throws Exception {
		post("carol", "carol was here");
		clickMenu("新しくユーザをフォローする", "carol", JOptionPane.OK_OPTION);
		waitFor("follow", () -> dialogs.contains("@carol をフォローしました"));
		clickMenu("タイムラインを再読み込み");
		waitForRow("*TIMELINE", "carol was here");
		clickMenu("新しくユーザをフォローする", "nobody", JOptionPane.OK_OPTION);
		waitFor("error", () -> dialogs.contains("フォローに失敗しました\n\njava.io.IOException: HTTP 404 : Not found"));
	}

	@Test
	public void bitlyAppendsShortUrlThatRedirects() throws Exception {
		field().setText("see ");
		clickMenu("bit.lyでURLを短縮 ...", "http://example.com/a/long/path");
		// The short URL is appended after the existing "see ", so it starts at index 4.
		String shortUrl = field().getText().substring(4);
		assertTrue(shortUrl, shortUrl.startsWith(base + "s/"));
		// call does not follow redirects and returns the status code with the Location header, so
		// "301" plus the long URL shows that the short link resolves.
		assertEquals("301 http://example.com/a/long/path", call("GET", "bob", shortUrl, null));
		// Input that is not a URL leaves the field unchanged.
		clickMenu("bit.lyでURLを短縮 ...", "abcdef");
		assertEquals("see " + shortUrl, field().getText());
		field().setText("");
	}

	@Test
	public void wrongPasswordShowsTheProgramsMessage() throws Exception {
		// resetTclient is called after each password change so the client uses the new value; the
		// finally block restores the password so the shared program keeps working for later tests.
		TWSettings.password = "wrong";
		TwMain.gui.resetTclient();
		try {
			clickMenu("タイムラインを再読み込み");
			waitForRow("*TIMELINE", "タイムラインの受信に失敗しました : java.io.IOException: HTTP 401 : Could not authenticate you.");
		} finally {
			TWSettings.password = "bpw";
			TwMain.gui.resetTclient();
		}
	}
}
