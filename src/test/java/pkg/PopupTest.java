/*
 * Exercises the right-click menu of timeline rows against the local service started by
 * StubTestBase. It covers favorites, both kinds of retweet, the quoted text they put in the field,
 * deletion, the browser items, the reply chain, and the user and favorites tabs. Setup builds a
 * reply chain own, replyOne, replyTwo, a target post from alice, and a post from the protected
 * carol that bob follows. It then starts the program once, so every test shares that program and
 * the service's state. Results are checked through the text field and the recorded dialogs, or by
 * reading the service back through ids.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

public class PopupTest extends StubTestBase {
	/**
	 * Ids of the statuses posted in setup, which tests compare against what the service returns.
	 */
	private static long target, own, replyOne, replyTwo;

	@BeforeClass
	public static void start() throws Exception {
		startStubAsBob("");
		own = post("bob", "my own words");
		replyOne = reply("alice", "@bob reply one", own);
		replyTwo = reply("bob", "@alice reply two", replyOne);
		target = post("alice", "popup target");
		call("POST", "bob", "friendships/create/carol.json", "");
		post("carol", "carol keeps it close");
		startProgram();
		waitForRow("*TIMELINE", "popup target");
	}

	/**
	 * Turns a status list from the service into space-separated ids, each prefixed by RT when it
	 * is a retweet. For example, one plain status 42 gives "42 ", and an empty list gives "".
	 */
	private static String ids(String user, String path) throws Exception {
		JSONArray statuses = get(user, path);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < statuses.length(); i++) {
			ids.append(statuses.getJSONObject(i).optJSONObject("retweeted_status") == null ? "" : "RT").append(statuses.getJSONObject(i).getLong("id")).append(' ');
		}
		return ids.toString();
	}

	@Test
	public void favoriteAndUnfavorite() throws Exception {
		clickPopup("*TIMELINE", "popup target", "この発言をFavorite登録", JOptionPane.OK_OPTION);
		// After favoriting, bob's favorites hold exactly the target; the trailing space comes from
		// ids.
		assertEquals(target + " ", ids("bob", "favorites/bob.json"));
		clickPopup("*TIMELINE", "popup target", "この発言をFavorite解除", JOptionPane.OK_OPTION);
		assertEquals("", ids("bob", "favorites/bob.json"));
		// A second unfavorite of a tweet that is no longer favorited fails, and the program
		// reports this in a dialog, which is the last one recorded.
		clickPopup("*TIMELINE", "popup target", "この発言をFavorite解除", JOptionPane.OK_OPTION);
		assertTrue(dialogs.get(dialogs.size() - 1).startsWith("Favorite解除に失敗しました"));
	}

	@Test
	public void officialRetweetOnlyAfterConfirm() throws Exception {
		// Cancelling the confirmation must send nothing, so bob's timeline still holds no retweet.
		clickPopup("*TIMELINE", "popup target", "この発言を公式RT", JOptionPane.CANCEL_OPTION);
		assertFalse(ids("bob", "statuses/user_timeline/bob.json").contains("RT"));
		// Two answers are given: the first confirms the retweet, and the second answers the dialog
		// that follows it.
		clickPopup("*TIMELINE", "popup target", "この発言を公式RT", JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
		JSONArray mine = get("bob", "statuses/user_timeline/bob.json");
		// Bob's newest status comes first, and its retweeted_status must point at the target.
		assertEquals(target, mine.getJSONObject(0).getJSONObject("retweeted_status").getLong("id"));
	}

	@Test
	public void retweetAndLtFillTheFieldButNotForProtectedUsers() throws Exception {
		// The field is cleared before each item, because both items write into it and the exact
		// text is compared.
		field().setText("");
		clickPopup("*TIMELINE", "popup target", "この発言を非公式RT");
		assertEquals("RT @alice:popup target", field().getText());
		field().setText("");
		clickPopup("*TIMELINE", "popup target", "この発言をLT");
		assertEquals("(暗黒微笑) LT @alice:popup target", field().getText());
		field().setText("");
		// None of these items may be offered on the row of carol, whose account is protected; the
		// item text serves as the failure message.
		for (String item : new String[] {"この発言を公式RT", "この発言を非公式RT", "この発言をLT", "ふぁぼったーでこのユーザを表示"}) {
			assertNull(item, popupItem("*TIMELINE", "carol keeps it close", item));
		}
		// A left click shows carol's row in the preview, which must come to contain the [P] text;
		// the check waits because the preview fills later.
		click("*TIMELINE", "carol keeps it close", 1, MouseEvent.BUTTON1, 0);
		Htmlrenderer preview = find(TwMain.gui.getContentPane(), Htmlrenderer.class);
		waitFor("[P]", () -> preview.getText().contains("[P]"));
	}

	@Test
	public void deleteIsOfferedOnOwnRowsOnly() throws Exception {
		long mine = post("bob", "to be deleted");
		// The new post reaches the program only after a reload, and delete must not be offered on
		// alice's row.
		clickMenu("タイムラインを再読み込み");
		assertNull(popupItem("*TIMELINE", "popup target", "この発言を削除"));
		clickPopup("*TIMELINE", "to be deleted", "この発言を削除", JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
		// The deleted id must no longer appear in bob's timeline on the service.
		assertFalse(ids("bob", "statuses/user_timeline/bob.json").contains("" + mine));
	}

	@Test
	public void browserItemsOpenTheirPages() throws Exception {
		// XDG_OPEN_LOG names the file that receives each URL handed to the browser, one per line,
		// as the expected text below shows. Deleting it first leaves only this test's URLs in the
		// file.
		String log = System.getenv("XDG_OPEN_LOG");
		Files.deleteIfExists(Paths.get(log));
		// A row that replies to nothing offers no item for showing the replied-to status.
		assertNull(popupItem("*TIMELINE", "popup target", "reply元をブラウザで表示"));
		String[] items = {"このユーザをブラウザで表示", "この発言をブラウザで表示", "このユーザのお気に入りをブラウザで表示", "ふぁぼったーでこのユーザを表示", "reply元をブラウザで表示"};
		for (String item : items) {
			clickPopup("*TIMELINE", "@alice reply two", item);
		}
		clickMenu("twitter.comをブラウザで開く");
		clickMenu("ふぁぼったーを開く");
		// The order follows the clicks: user page, status, favorites page, the user on the
		// favorites site, and the replied-to status, which is replyOne by alice. The two menu bar
		// items come last.
		String expected = "http://twitter.com/bob\nhttp://twitter.com/bob/status/" + replyTwo + "\nhttp://twitter.com/bob/favorites\n"
				+ "http://favotter.net/user/bob\nhttp://twitter.com/alice/status/" + replyOne + "\nhttp://twitter.com\nhttp://favotter.net/user/bob\n";
		// URLs are written to the file asynchronously, so the test waits until the file reaches
		// the expected length; a failed read while the file does not exist yet counts as not
		// ready.
		waitFor("browser", () -> {
			try {
				return new String(Files.readAllBytes(Paths.get(log)), "UTF-8").length() == expected.length();
			} catch (Exception ex) {
				return false;
			}
		});
		assertEquals(expected, new String(Files.readAllBytes(Paths.get(log)), "UTF-8"));
	}

	@Test
	public void replyChainInPopupAndReplyListTab() throws Exception {
		// The popup is opened directly so every item text can be read; it is then hidden, because
		// openPopup leaves it showing.
		JPopupMenu popup = openPopup("*TIMELINE", "@alice reply two");
		String items = "";
		for (java.awt.Component c : popup.getComponents()) {
			if (c instanceof javax.swing.JMenuItem) {
				items += ((javax.swing.JMenuItem) c).getText() + "\n";
			}
		}
		popup.setVisible(false);
		// The popup ends with the reply chain, newest first, each entry written as (@user) : text.
		assertTrue(items, items.endsWith("(@bob) : @alice reply two\n(@alice) : @bob reply one\n(@bob) : my own words\n"));
		clickPopup("*TIMELINE", "@alice reply two", "リプライの流れを表示");
		// The reply-list tab holds exactly the three statuses of the chain.
		assertEquals(3, texts("ReplyList:bob").size());
		assertTrue(texts("ReplyList:bob").contains("my own words"));
	}

	@Test
	public void userAndFavoritesTabsFromPopup() throws Exception {
		// Alice favorites bob's first post directly on the service, so her favorites tab has
		// exactly one row.
		call("POST", "alice", "favorites/create/" + own + ".json", "");
		clickPopup("*TIMELINE", "popup target", "新しいタブでこのユーザのつぶやきをAPI使用せずに表示");
		waitForRow("User:alice", "@bob reply one");
		// Alice's user tab must not list bob's post, even though it is part of the same reply
		// chain.
		assertFalse(texts("User:alice").contains("my own words"));
		clickPopup("*TIMELINE", "popup target", "新しいタブでこのユーザのお気に入りを表示");
		waitForRow("Favorite:alice", "my own words");
		assertEquals(1, texts("Favorite:alice").size());
	}
}
