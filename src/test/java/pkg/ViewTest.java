/*
 * Checks the reading side of the window against the local service: the preview pane and its links,
 * the profile shown by a middle click, row tooltips, and the user, favorites and search tabs. It
 * also covers log searches, custom tabs, the view menu and the icon cache. Setup has bob favorite
 * alice's tagged post and has carol post once, then starts the program a single time. Tests
 * therefore share its tabs, its settings file and the tweets it holds. Preview links are followed
 * by calling hyperlinkUpdate directly with the link's description string.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewTest extends StubTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startStubAsBob("");
		long tea = post("alice", "morning tea #tea");
		call("POST", "bob", "favorites/create/" + tea + ".json", "");
		post("carol", "carol keeps a needle");
		startProgram();
		waitForRow("*TIMELINE", "morning tea #tea");
	}

	/**
	 * Reads one key from setting.ini as it is on disk, so checks see what the program has written
	 * rather than what it keeps in memory.
	 */
	private static String saved(String key) throws Exception {
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream("setting.ini")) {
			saved.load(in);
		}
		return saved.getProperty(key);
	}

	/**
	 * Counts the tabs with exactly this title, to show that a link opens its tab only once even
	 * when followed twice.
	 */
	private static int tabCount(String title) {
		int count = 0;
		for (int i = 0; i < tabs().getTabCount(); i++) {
			count += tabs().getTitleAt(i).equals(title) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void previewShowsTweetAndItsLinksOpenTabs() throws Exception {
		click("*TIMELINE", "morning tea #tea", 1, MouseEvent.BUTTON1, 0);
		Htmlrenderer preview = find(TwMain.gui.getContentPane(), Htmlrenderer.class);
		// (?s) lets . cross line breaks; the icon must be 48 wide and come before the tweet text.
		waitFor("preview", () -> preview.getText().matches("(?s).*<img [^>]*width=\"?48.*morning tea.*"));
		// Activating !iconsize makes the preview icon 24 wide.
		preview.hyperlinkUpdate(new HyperlinkEvent(preview, HyperlinkEvent.EventType.ACTIVATED, null, "!iconsize"));
		waitFor("small icon", () -> preview.getText().matches("(?s).*<img [^>]*width=\"?24.*morning tea.*"));
		preview.hyperlinkUpdate(new HyperlinkEvent(preview, HyperlinkEvent.EventType.ACTIVATED, null, "!iconsize"));

		// Each link is followed twice; the second pass must reuse the tabs the first pass opened.
		for (int i = 0; i < 2; i++) {
			preview.hyperlinkUpdate(new HyperlinkEvent(preview, HyperlinkEvent.EventType.ACTIVATED, null, "@carol"));
			waitForRow("user:carol", "carol keeps a needle");
			preview.hyperlinkUpdate(new HyperlinkEvent(preview, HyperlinkEvent.EventType.ACTIVATED, null, "#tea"));
			waitForRow("search:#tea", "morning tea #tea");
		}
		assertEquals(1, tabCount("user:carol"));
		assertEquals(1, tabCount("search:#tea"));
	}

	/**
	 * Asks the table for the tooltip over the date column of the tweet's row, as a mouse move two
	 * pixels inside that cell would.
	 */
	private static String tooltip(String tab, String tweet) {
		JTable table = table(tab);
		Rectangle cell = table.getCellRect(texts(tab).indexOf(tweet), 2, true);
		return table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 2, cell.y + 2, 0, false));
	}

	@Test
	public void middleClickShowsTheProfileAndRowsTheirTooltip() throws Exception {
		post("alice", "profile row");
		clickMenu("タイムラインを再読み込み");
		click("*TIMELINE", "morning tea #tea", 1, MouseEvent.BUTTON1, 0);
		// The left click above leaves a row selected, so click sends this middle press without
		// selecting the row itself.
		click("*TIMELINE", "profile row", 1, MouseEvent.BUTTON2, InputEvent.BUTTON2_DOWN_MASK);
		// the repaint of the row that the click selected comes after it
		SwingUtilities.invokeAndWait(() -> {});
		Htmlrenderer preview = find(TwMain.gui.getContentPane(), Htmlrenderer.class);
		// The profile in the preview holds alice's description followed by a link; group 1
		// captures that link's href, which is followed next.
		Matcher link = Pattern.compile("(?s).*Drinks tea.*<a href=\"([^\"]+)\".*").matcher(preview.getText());
		assertTrue(preview.getText(), link.matches());
		String log = System.getenv("XDG_OPEN_LOG");
		Files.deleteIfExists(Paths.get(log));
		preview.hyperlinkUpdate(new HyperlinkEvent(preview, HyperlinkEvent.EventType.ACTIVATED, null, link.group(1)));
		waitFor("browser", () -> Files.exists(Paths.get(log)));
		// The link opens the url from alice's profile.
		assertEquals("http://alice.example/\n", new String(Files.readAllBytes(Paths.get(log)), "UTF-8"));

		String tip = tooltip("*TIMELINE", "profile row");
		// The tooltip sums up the author's profile: alice follows nobody, and bob is her one
		// follower.
		assertTrue(tip, tip.startsWith("@alice , Location : Kyoto , Follows : 0 , Followers : 1 , Count : "));
		clickMenu("Twitter検索 ...", "profile row");
		waitForRow("search:profile row", "profile row");
		// Rows in the search tab carry no such tooltip.
		assertNull(tooltip("search:profile row", "profile row"));
	}

	@Test
	public void userLogFavoritesAndTwitterSearchFillFromTheService() throws Exception {
		clickMenu("指定したユーザのログを取得 ...", "carol");
		waitForRow("User:carol", "carol keeps a needle");
		clickMenu("自分のお気に入りを新しいタブで表示");
		waitForRow("Favorite:bob", "morning tea #tea");
		// Only the one tweet bob favorited in setup appears.
		assertEquals(1, texts("Favorite:bob").size());
		post("carol", "one more needle");
		clickMenu("Twitter検索 ...", "needle");
		waitForRow("search:needle", "one more needle");
		// Search results go to their own tab and are not merged into the timeline.
		assertFalse(texts("*TIMELINE").contains("one more needle"));
		// opened again, the user log shows the held tweets again
		clickMenu("指定したユーザのログを取得 ...", "carol");
		waitForRow("User:carol", "one more needle");
		waitForRow("User:carol", "carol keeps a needle");
	}

	@Test
	public void logSearchByKeywordAndRegularExpression() throws Exception {
		clickMenu("ログを検索する ...", "tea");
		waitForRow("SEARCH : tea", "morning tea #tea");
		// the same keyword again is refused, as its tab is already there
		clickMenu("ログを検索する ...", "tea", JOptionPane.OK_OPTION);
		assertTrue(dialogs.contains("その名前では検索できません"));
		clickMenu("ログを検索する(正規表現を利用する)", "mor.ing");
		waitForRow("RegEX : mor.ing", "morning tea #tea");
		assertEquals(1, texts("RegEX : mor.ing").size());
		// a broken expression finds nothing, and the other tabs go on filling
		clickMenu("ログを検索する(正規表現を利用する)", "(");
		post("alice", "later tea");
		clickMenu("タイムラインを再読み込み");
		waitForRow("SEARCH : tea", "later tea");
		assertEquals(0, texts("RegEX : (").size());
	}

	@Test
	public void newEditAndDeleteTab() throws Exception {
		clickMenu("新しいタブを作成 ...", "mine");
		TabEditScreen edit = window(TabEditScreen.class);
		find(edit.getContentPane(), JTextArea.class).setText("zzz");
		clickButton(edit, "OK");
		waitFor("tab", () -> tabs().indexOfTab("mine") >= 0);
		// zzz matches none of the held tweets, so the new tab starts empty.
		assertEquals(0, texts("mine").size());

		tabs().setSelectedIndex(tabs().indexOfTab("mine"));
		// Edit acts on the selected tab, which is why it is selected first; the editor must show
		// the saved keyword.
		clickMenu("表示中のタブを編集");
		edit = window(TabEditScreen.class);
		JTextArea keywords = find(edit.getContentPane(), JTextArea.class);
		assertEquals("zzz", keywords.getText());
		keywords.setText("zzz\ntea");
		clickButton(edit, "OK");
		// Adding tea as a second keyword line fills the tab with the matching held tweet.
		waitForRow("mine", "morning tea #tea");

		tabs().setSelectedIndex(tabs().indexOfTab("mine"));
		clickMenu("表示中のタブを削除");
		assertEquals(-1, tabs().indexOfTab("mine"));
		tabs().setSelectedIndex(0);
		// The first tab is fixed: edit and delete each answer with a refusal dialog, closed with
		// OK, and the tab stays at index 0.
		clickMenu("表示中のタブを編集", JOptionPane.OK_OPTION);
		clickMenu("表示中のタブを削除", JOptionPane.OK_OPTION);
		assertTrue(dialogs.containsAll(Arrays.asList("このタブは編集できません", "このタブは削除できません")));
		assertEquals(0, tabs().indexOfTab("*TIMELINE"));
	}

	@Test
	public void viewMenuChangesTheWindowAndIsSaved() throws Exception {
		// The starting values are read first, so the checks hold whatever earlier tests or the
		// settings file set.
		int font = TWSettings.fontsize, space = TWSettings.screenspace;
		clickMenu("フォントサイズを大きくする");
		JTable table = table("*TIMELINE");
		// prepareRenderer returns the component that draws the text cell of row 0, so its font
		// shows the size the table actually draws with.
		assertEquals(font + 1, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getFont().getSize());
		assertEquals("" + (font + 1), saved("fontsize"));
		clickMenu("表示間隔を広くする");
		// One step of wider spacing raises screenspace by 4, and the table's row height equals the
		// new value.
		assertEquals(space + 4, table.getRowHeight());
		assertEquals("" + (space + 4), saved("screenspace"));
		clickMenu("プレビューエリアを狭くする");
		assertEquals("2.25", saved("preview_height"));
		// The preview sits in a viewport inside a scroll pane, two parents up, and it is that
		// scroll pane that the toggle hides.
		JScrollPane preview = (JScrollPane) find(TwMain.gui.getContentPane(), Htmlrenderer.class).getParent().getParent();
		clickMenu("プレビューエリアを表示/非表示");
		assertFalse(preview.isVisible());
		clickMenu("プレビューエリアを表示/非表示");
		// The timeline toggle hides the tabs and saves ramenmode; toggling it again brings the
		// tabs back.
		clickMenu("タイムラインを表示/非表示 (麺類大陸モード)");
		assertFalse(tabs().isVisible());
		assertEquals("true", saved("ramenmode"));
		clickMenu("タイムラインを表示/非表示 (麺類大陸モード)");
		assertTrue(tabs().isVisible());
	}

	@Test
	public void iconCacheClearAndVersionInfo() throws Exception {
		URL icon = new URL(base + "images/alice.png");
		// getIcon returns the same object for a URL on repeated calls until the cache is cleared,
		// after which a new one is built.
		assertSame(IconFactory.getIcon(icon), IconFactory.getIcon(icon));
		Object before = IconFactory.getIcon(icon);
		clickMenu("アイコンのキャッシュをクリア");
		assertNotSame(before, IconFactory.getIcon(icon));
		clickMenu("バージョン情報", JOptionPane.OK_OPTION);
		// The version dialog is the last one recorded.
		assertTrue(dialogs.get(dialogs.size() - 1).contains("Ver 0.10.0.1102 - BETA3"));
	}
}
