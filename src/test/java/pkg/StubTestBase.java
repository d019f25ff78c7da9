package pkg;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the stand-in service of stubs/ with the accounts alice (with a profile), bob and carol
 * (protected), and drives the program's window the way a user does: menus, popup items and the
 * dialogs they open.
 */
public abstract class StubTestBase {
	protected static String base;
	protected static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (out) {
					out.write(b);
				}
			}
		}, true));
	}

	protected static void startStub() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String json = new File(JSONObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		final Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", json,
				new File(System.getProperty("basedir"), "stubs/TwitterStub.java").getPath(), "" + port,
				"alice:apw|location=Kyoto|description=Drinks tea|url=http://alice.example/", "bob:bpw", "carol:cpw|protected").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		assertTrue(line, line.startsWith("TwitterStub ready"));
		base = "http://127.0.0.1:" + port + "/";
	}

	/** Starts the stand-in, where bob follows alice, and writes setting.ini for bob pointing at it. */
	protected static void startStubAsBob(String footer) throws Exception {
		startStub();
		call("POST", "bob", "friendships/create/alice.json", "");
		Files.write(Paths.get("setting.ini"), ("userid=bob\npassword=bpw\nfooter=" + footer + "\napi_url=" + base
				+ "1/\nsearch_url=" + base + "\nbitly_url=" + base + "\n").getBytes("UTF-8"));
	}

	/** Runs TwMain.main as the program starts, and waits for it to build its window. */
	protected static void startProgram() throws Exception {
		Thread main = new Thread(() -> TwMain.main(new String[0]));
		main.setDaemon(true);
		main.start();
		waitFor("window", () -> TwMain.gui != null);
	}

	protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	protected static <T> T find(Container parent, Class<T> type) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static JTabbedPane tabs() {
		return find(TwMain.gui.getContentPane(), JTabbedPane.class);
	}

	protected static JTable table(String tab) {
		JTabbedPane tabs = tabs();
		return (JTable) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab(tab))).getViewport().getView();
	}

	/**
	 * The tweet texts that a tab shows, as JTable reports them. The program adds rows from its own
	 * threads, so a read that meets a row being added is tried again.
	 */
	protected static List<String> texts(String tab) {
		List<String> texts = new ArrayList<String>();
		if (tabs() == null || tabs().indexOfTab(tab) < 0) {
			return texts;
		}
		JTable table = table(tab);
		try {
			for (int i = 0; i < table.getRowCount(); i++) {
				texts.add(((TweetM) table.getValueAt(i, 1)).getTweet());
			}
		} catch (RuntimeException ex) {
			return texts(tab);
		}
		return texts;
	}

	protected static void waitForRow(String tab, String text) throws Exception {
		waitFor(text + " in " + tab, () -> texts(tab).contains(text));
	}

	protected static JTextField field() {
		return find(TwMain.gui.getContentPane(), JTextField.class);
	}

	protected static void clickButton(Container parent, String text) {
		for (Component c : parent.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) {
				((JButton) c).doClick(0);
				return;
			}
			if (c instanceof Container) {
				clickButton((Container) c, text);
			}
		}
	}

	private static JMenuItem findItem(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
				return (JMenuItem) e;
			}
			JMenuItem found = findItem(e, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks a menu bar item; answers are given to the dialogs it opens, in order. */
	protected static void clickMenu(String text, Object... answers) {
		JMenuItem item = findItem(TwMain.gui.getJMenuBar(), text);
		answer(answers);
		item.doClick(0);
	}

	/** Clicks a cell of the tweet's row in the tab, on the event thread as a user's click comes. */
	protected static void click(String tab, String tweet, int column, int button, int modifiers) throws Exception {
		waitForRow(tab, tweet);
		tabs().setSelectedIndex(tabs().indexOfTab(tab));
		JTable table = table(tab);
		int row = texts(tab).indexOf(tweet);
		if (button == MouseEvent.BUTTON1 || table.getSelectedRow() < 0) {
			// a left press selects the row before the click; the program takes no click with no row selected
			table.setRowSelectionInterval(row, row);
		}
		Rectangle cell = table.getCellRect(row, column, true);
		SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), modifiers, cell.x + 2, cell.y + 2, 1, false, button)));
	}

	/** Right-clicks the row of the tweet in the tab and returns the popup menu shown. */
	protected static JPopupMenu openPopup(String tab, String tweet) throws Exception {
		click(tab, tweet, 1, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	/** Returns the popup item of the tweet's row with that text, or null when the popup has none. */
	protected static JMenuItem popupItem(String tab, String tweet, String item) throws Exception {
		JPopupMenu popup = openPopup(tab, tweet);
		JMenuItem found = findItem(popup, item);
		for (Component c : popup.getComponents()) {
			if (found == null && c instanceof JMenu) {
				found = findItem(((JMenu) c).getPopupMenu(), item);
			}
		}
		popup.setVisible(false);
		return found;
	}

	/** Chooses a popup item of the tweet's row, answering the dialogs it opens. */
	protected static void clickPopup(String tab, String tweet, String item, Object... answers) throws Exception {
		JMenuItem menuitem = popupItem(tab, tweet, item);
		answer(answers);
		menuitem.dispatchEvent(new MouseEvent(menuitem, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Answers the next option dialogs in the background and records their messages: a String is
	 * typed into an input dialog, an Integer is the option chosen.
	 */
	protected static void answer(Object... answers) {
		if (answers.length == 0) {
			return;
		}
		Thread answerer = new Thread(() -> {
			try {
				for (Object answer : answers) {
					JOptionPane[] pane = new JOptionPane[1];
					waitFor("a dialog", () -> (pane[0] = showingPane()) != null);
					dialogs.add(String.valueOf(pane[0].getMessage()));
					// a dialog closed while its show() is still starting can leave show() waiting
					Thread.sleep(300);
					SwingUtilities.invokeAndWait(() -> {
						if (answer instanceof String) {
							pane[0].setInputValue(answer);
							pane[0].setValue(JOptionPane.OK_OPTION);
						} else {
							pane[0].setValue(answer);
						}
					});
					waitFor("dialog closed", () -> !pane[0].isShowing());
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		});
		answerer.setDaemon(true);
		answerer.start();
	}

	private static JOptionPane showingPane() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				return find(((JDialog) w).getContentPane(), JOptionPane.class);
			}
		}
		return null;
	}

	protected static <T extends Window> T window(Class<T> type) throws Exception {
		Object[] found = new Object[1];
		waitFor(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					found[0] = w;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	protected static String call(String method, String user, String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + "1/" + url).openConnection();
		con.setRequestMethod(method);
		con.setInstanceFollowRedirects(false);
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user.charAt(0) + "pw").getBytes("UTF-8")));
		if (body != null) {
			con.setDoOutput(true);
			con.getOutputStream().write(body.getBytes("UTF-8"));
		}
		if (con.getResponseCode() >= 300) {
			return con.getResponseCode() + " " + con.getHeaderField("Location");
		}
		return new String(con.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Posts straight to the stand-in as that user, and returns the new status's id. */
	protected static long post(String user, String text) throws Exception {
		return new JSONObject(call("POST", user, "statuses/update.json", "status=" + URLEncoder.encode(text, "UTF-8"))).getLong("id");
	}

	protected static long reply(String user, String text, long to) throws Exception {
		return new JSONObject(call("POST", user, "statuses/update.json", "status=" + URLEncoder.encode(text, "UTF-8")
				+ "&in_reply_to_status_id=" + to)).getLong("id");
	}

	protected static JSONArray get(String user, String path) throws Exception {
		return new JSONArray(call("GET", user, path, null));
	}
}
