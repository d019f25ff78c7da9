/*
 * Runs the whole first start. With no settings file, the program opens its configuration window
 * and keeps the main window disabled; the settings typed there are saved and used to load the
 * timeline, and then a custom tab is created. Exiting from the menu is caught by a security
 * manager, so the test can check what setting.ini holds. A fresh window is then loaded from that
 * file to show that the custom tab comes back.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class StartTest extends StubTestBase {

	/**
	 * Types into the component that follows the label with this text, walking the label's parent
	 * in component order. That component is cast to JTextField, and nothing happens when no label
	 * matches.
	 */
	private static void setField(ConfigScreen config, String label, String value) {
		JLabel target = null;
		for (Component c : ((JLabel) find(config.getContentPane(), JLabel.class)).getParent().getComponents()) {
			if (target != null) {
				((JTextField) c).setText(value);
				return;
			}
			if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
				target = (JLabel) c;
			}
		}
	}

	private static Properties saved() throws Exception {
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream("setting.ini")) {
			saved.load(in);
		}
		return saved;
	}

	@Test
	public void firstStartAsksForSettingsThenReloadsOnTimerAndExitKeepsTabs() throws Exception {
		startStub();
		// With no setting.ini present, the program is expected to open its configuration window
		// instead of loading the timeline.
		new File("setting.ini").delete();
		call("POST", "bob", "friendships/create/alice.json", "");
		post("alice", "first post of alice");

		startProgram();
		ConfigScreen config = window(ConfigScreen.class);
		assertFalse("the window waits for the settings", TwMain.gui.isEnabled());
		setField(config, "ユーザID", "bob");
		find(config.getContentPane(), JPasswordField.class).setText("bpw");
		// The API URL takes the 1/ suffix, while the search and shortener URLs use the bare base,
		// just as startStubAsBob writes them.
		setField(config, "API URL", base + "1/");
		setField(config, "検索 URL", base);
		setField(config, "bit.ly URL", base);
		clickButton(config, "OK");

		waitForRow("*TIMELINE", "first post of alice");
		assertTrue(TwMain.gui.isEnabled());
		assertEquals("bob", saved().getProperty("userid"));
		assertEquals(Arrays.asList("*TIMELINE", "*MENTION", "*DM"),
				Arrays.asList(tabs().getTitleAt(0), tabs().getTitleAt(1), tabs().getTitleAt(2)));

		clickMenu("新しいタブを作成 ...", "alice tab");
		TabEditScreen edit = window(TabEditScreen.class);
		find(edit.getContentPane(), JTextArea.class).setText("first\nalice");
		clickButton(edit, "OK");
		waitForRow("alice tab", "first post of alice");
		// A reply-list tab is opened before exit so the saved file can show that only the custom
		// tab is kept.
		TwMain.gui.showReplyList(TweetHolder.getAllTweet()[0]);

		// This security manager allows everything except exit, which it turns into a
		// SecurityException. The JVM therefore keeps running and the test can read the saved file;
		// the finally block removes the manager again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			clickMenu("終了");
			fail("exit was not called");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		Properties saved = saved();
		assertEquals("only the custom tab is kept", "1", saved.getProperty("tab.count"));
		assertEquals("alice tab", saved.getProperty("tab.0.name"));
		// The window width is saved as well, taken from the live window.
		assertEquals("" + TwMain.gui.getWidth(), saved.getProperty("window_width"));

		// the next start opens the tab again
		TwGUI restarted = new TwGUI();
		// The saved settings must load, and loadTab must rebuild the custom tab on the new window
		// with both of its keyword lines.
		assertTrue(TWSettings.load());
		TWSettings.loadTab(restarted);
		assertTrue(restarted.existTab("alice tab"));
		assertEquals(Arrays.asList("first", "alice"), Arrays.asList(restarted.getAllJTableConst().get("alice tab")));
	}
}
