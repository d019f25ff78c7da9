/*
 * Caches one ImageIcon per image URL, keyed by the URL's text; a null URL gives null, and
 * reloadAll empties the cache so later getIcon calls load the images again.
 */
package pkg;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/*
 アイコン画像のキャッシュ
 */
public class IconFactory {
	// URL.hashCode は名前解決を行うので文字列をキーにする
	private static Hashtable<String, ImageIcon> icons = new Hashtable<String, ImageIcon>();

	public static ImageIcon getIcon(URL _url) {
		if (_url == null) {
			return null;
		}
		ImageIcon icon = icons.get(_url.toString());
		if (icon == null) {
			icon = new ImageIcon(_url);
			icons.put(_url.toString(), icon);
		}
		return icon;
	}

	public static void reloadAll() {
		icons.clear();
	}
}
