/*
 * Holds the program settings as public static fields with defaults. It reads and writes them,
 * together with the saved tabs, through one Properties object in a UTF-8 file named by
 * VersionInfo.getSettingFileName. load fills the Properties from the file, copies each present key
 * into its field and marks the settings initialized. save copies the fields back and rewrites the
 * whole file. Because both share the Properties, tab keys read by load survive a settings save,
 * and saveTab replaces only the tab keys.
 */
package pkg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/*
 設定ファイル (VersionInfo.getSettingFileName()) の読み書き
 */
public class TWSettings {
	/**
	 * Null until configured; save leaves it out while null.
	 */
	public static String userid = null;
	public static String password = "";
	public static String footer = "";
	public static String font_face = "Dialog";
	/**
	 * Point size, used with font_face when PlainTextCellRenderer builds its font.
	 */
	public static int fontsize = 12;
	public static int screenspace = 48;
	public static double preview_height = 2.5;
	public static boolean ramenmode = false;
	/**
	 * Reload intervals in minutes for timeline, mentions and DMs, edited in ConfigScreen.
	 */
	public static int reloadminute = 2;
	public static int replyreloadMinute = 5;
	public static int dmreceiveMinute = 10;
	public static int window_width = 800;
	public static int window_height = 600;
	/**
	 * Read by LogWriter.init.
	 */
	public static boolean outputLog = false;

	// 接続先
	public static String api_url = "http://api.twitter.com/1/";
	/**
	 * Each URL ends in a slash because the connector appends paths such as search.json directly.
	 */
	public static String search_url = "http://search.twitter.com/";
	public static String bitly_url = "http://api.bit.ly/";
	public static String bitly_login = "";
	public static String bitly_apikey = "";

	/**
	 * Set by load or by ConfigScreen's OK; while false, ConfigScreen's cancel exits the program.
	 */
	public static boolean initialized = false;

	// 設定とタブを同じファイルに保存する
	private static Properties prop = new Properties();

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean load() {
		// A missing or unreadable file returns false with every field still at its default and
		// initialized still false.
		File file = new File(VersionInfo.getSettingFileName());
		if (!file.exists()) {
			return false;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			prop.load(reader);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// Each default is the field's current value, so an absent key leaves the field unchanged.
		userid = prop.getProperty("userid", userid);
		password = prop.getProperty("password", password);
		footer = prop.getProperty("footer", footer);
		font_face = prop.getProperty("font_face", font_face);
		fontsize = Integer.parseInt(prop.getProperty("fontsize", "" + fontsize));
		screenspace = Integer.parseInt(prop.getProperty("screenspace", "" + screenspace));
		preview_height = Double.parseDouble(prop.getProperty("preview_height", "" + preview_height));
		// parseBoolean gives true only for "true" in any case; any other text reads as false.
		ramenmode = Boolean.parseBoolean(prop.getProperty("ramenmode", "" + ramenmode));
		reloadminute = Integer.parseInt(prop.getProperty("reloadminute", "" + reloadminute));
		replyreloadMinute = Integer.parseInt(prop.getProperty("replyreloadMinute", "" + replyreloadMinute));
		dmreceiveMinute = Integer.parseInt(prop.getProperty("dmreceiveMinute", "" + dmreceiveMinute));
		window_width = Integer.parseInt(prop.getProperty("window_width", "" + window_width));
		window_height = Integer.parseInt(prop.getProperty("window_height", "" + window_height));
		outputLog = Boolean.parseBoolean(prop.getProperty("outputLog", "" + outputLog));
		api_url = prop.getProperty("api_url", api_url);
		search_url = prop.getProperty("search_url", search_url);
		bitly_url = prop.getProperty("bitly_url", bitly_url);
		bitly_login = prop.getProperty("bitly_login", bitly_login);
		bitly_apikey = prop.getProperty("bitly_apikey", bitly_apikey);
		initialized = true;
		return true;
	}

	/**
	 * Static synchronized like saveTab, so the two never change prop or write the file at the same
	 * time.
	 */
	public static synchronized void save() {
		if (userid != null) {
			// Properties refuses null values, so an unset userid is skipped rather than stored.
			prop.setProperty("userid", userid);
		}
		prop.setProperty("password", password);
		prop.setProperty("footer", footer);
		prop.setProperty("font_face", font_face);
		prop.setProperty("fontsize", "" + fontsize);
		prop.setProperty("screenspace", "" + screenspace);
		prop.setProperty("preview_height", "" + preview_height);
		prop.setProperty("ramenmode", "" + ramenmode);
		prop.setProperty("reloadminute", "" + reloadminute);
		prop.setProperty("replyreloadMinute", "" + replyreloadMinute);
		prop.setProperty("dmreceiveMinute", "" + dmreceiveMinute);
		prop.setProperty("window_width", "" + window_width);
		prop.setProperty("window_height", "" + window_height);
		prop.setProperty("outputLog", "" + outputLog);
		prop.setProperty("api_url", api_url);
		prop.setProperty("search_url", search_url);
		prop.setProperty("bitly_url", bitly_url);
		prop.setProperty("bitly_login", bitly_login);
		prop.setProperty("bitly_apikey", bitly_apikey);
		store();
	}

	private static void store() {
		// Overwrites the file with every key in prop, settings and tabs alike, headed by the
		// software name and version; write errors are only printed.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(VersionInfo.getSettingFileName()), "UTF-8")) {
			prop.store(writer, VersionInfo.getSoftwareName() + " " + VersionInfo.VERSION);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 保存したタブを開く。タブ名とキーワードは tab.N.name / tab.N.keywords に入っている。
	 */
	public static void loadTab(TwGUI gui) {
		// Reads the Properties filled by load, so it has to run after load; without a tab.count
		// key nothing opens.
		int count = Integer.parseInt(prop.getProperty("tab.count", "0"));
		for (int i = 0; i < count; i++) {
			String name = prop.getProperty("tab." + i + ".name");
			String keywords = prop.getProperty("tab." + i + ".keywords");
			// An index missing its name or keywords is skipped without shifting the others.
			if (name != null && keywords != null) {
				gui.createJTableConst(name, TUtils.getStringToArray(keywords));
			}
		}
	}

	/**
	 * '*' で始まるタブとリプライの流れのタブ (DO_NOT_EDIT_CONST_VALUE) は保存しない。
	 */
	public static synchronized void saveTab(TwGUI gui) {
		// Copies the keys to an array first, so removing the tab. keys does not disturb the
		// iteration.
		for (Object key : prop.keySet().toArray()) {
			if (key.toString().startsWith("tab.")) {
				prop.remove(key);
			}
		}
		int count = 0;
		for (java.util.Map.Entry<String, String[]> tab : gui.getAllJTableConst().entrySet()) {
			// DO_NOT_EDIT_CONST_VALUE is compared by reference, so only that exact array marks a
			// tab as unsaved.
			if (tab.getKey().startsWith("*") || tab.getValue() == TwGUI.DO_NOT_EDIT_CONST_VALUE) {
				continue;
			}
			// Indices are renumbered from 0 over the kept tabs: if the map yields A, *B, C, they
			// become tab.0 for A and tab.1 for C, with tab.count 2.
			prop.setProperty("tab." + count + ".name", tab.getKey());
			prop.setProperty("tab." + count + ".keywords", TUtils.getStringFromArray(tab.getValue()));
			count++;
		}
		prop.setProperty("tab.count", "" + count);
		store();
	}
}
