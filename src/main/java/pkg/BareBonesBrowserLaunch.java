/*
 * Opens a URL in the system web browser, through java.awt.Desktop when os.name starts with windows
 * or mac, and otherwise by starting xdg-open as a separate process.
 */
package pkg;

import java.awt.Desktop;
import java.net.URI;

/*
 システムのWebブラウザでURLを開く (Linuxではxdg-open)
 */
public class BareBonesBrowserLaunch {
	public static void openURL(String _url) throws Exception {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("windows") || os.startsWith("mac")) {
			Desktop.getDesktop().browse(new URI(_url));
		} else {
			new ProcessBuilder("xdg-open", _url).start();
		}
	}
}
