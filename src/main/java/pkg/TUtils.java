/*
 * Static helpers for date formatting, turning tweet text into HTML links, stripping tags,
 * reversing collections, splitting and joining lines, and opening URLs. The link converters
 * produce anchors whose href is the matched text itself, and Htmlrenderer.hyperlinkUpdate then
 * routes each anchor by its first character. The shared date formatters are reached here only
 * through synchronized methods, because SimpleDateFormat keeps mutable state between calls.
 */
package pkg;

import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TUtils {
	public static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	public static SimpleDateFormat formatterCRLF = new SimpleDateFormat(
	"yyyy/MM/dd \n HH:mm:ss");
	public static SimpleDateFormat formatter_timeOnly = new SimpleDateFormat(
			"HH:mm:ss");
	public static SimpleDateFormat formatter_DateOnly = new SimpleDateFormat(
	"yyyy/MM/dd");
	/**
	 * URLをHTML用文字列に変換
	 */
	public static final Pattern convURLLinkPtn = Pattern.compile(
			"(http://|https://){1}[!\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",
			Pattern.CASE_INSENSITIVE);

	/**
	 * HTMLタグ除去
	 */
	public static final Pattern htmlTagPtn = Pattern.compile("<.+?>",
			Pattern.DOTALL);

	/**
	 * @のユーザIDのpattern
	 */
	public static final Pattern atidPtn = Pattern.compile(
			"@[A-Za-z0-9\\|\\-_]+", Pattern.DOTALL);
	
	/**
	 * #tag名
	 */
	public static final Pattern atHashTagPtn = Pattern.compile(
			"\\#[A-Za-z0-9\\|\\-_]+", Pattern.DOTALL);

	public static String convURLLink(String _str) {
		Matcher m = convURLLinkPtn.matcher(_str);
		return m.replaceAll("<a href=\"$0\">$0</a>");
	}

	public static String convATIDPtn(String _str) {
		Matcher m = atidPtn.matcher(_str);
		return m.replaceAll("<a href=\"$0\">$0</a>");
	}

	/**
	 * "#tag" keeps its '#' in the href, which the renderer uses to open a search tab.
	 */
	public static String convHashTAGPtn(String _str) {
		Matcher m = atHashTagPtn.matcher(_str);
		return m.replaceAll("<a href=\"$0\">$0</a>");
	}

	/**
	 * Collectionを逆順にして返却
	 */
	public static Collection getReverseArray(Collection _lists) {
		// Works on a toArray snapshot, so any Collection is accepted and an empty one yields an
		// empty list.
		java.util.ArrayList<Object> __retvalue = new java.util.ArrayList<Object>();
		Object[] listobject = _lists.toArray();
		for (int i = listobject.length - 1; i >= 0; i--) {
			__retvalue.add(listobject[i]);
		}
		return __retvalue;
	}
	
	/**
	 * ベクターを逆順にして返却
	 */
	public static Vector getReverseVector(Collection _lists) {
		Vector<Object> __retvalue = new Vector<Object>();
		Object[] listobject = _lists.toArray();
		for (int i = listobject.length - 1; i >= 0; i--) {
			__retvalue.add(listobject[i]);
		}
		return __retvalue;
	}

	/**
	 * The reluctant match takes the shortest tag, so "<b>x</b>" gives "x". DOTALL lets a tag span
	 * lines, and "<>" is kept because a tag needs at least one inner character.
	 */
	public static String getHTMLTagDeletedValue(String string) {
		Matcher m = htmlTagPtn.matcher(string.toString());
		return m.replaceAll("");

	}

	/**
	 * Calls are serialized on the class lock because the formatter is shared and SimpleDateFormat
	 * holds mutable state while formatting.
	 */
	public static synchronized String getFormattedDate(Date _date) {
		return formatter.format(_date);
	}

	public static synchronized String getFormattedDateCRLF(Date _date) {
		return formatterCRLF.format(_date);
	}

	public static synchronized String getFormattedTimeOnly(Date _date) {
		return formatter_timeOnly.format(_date);
	}
	public static synchronized String getFormattedDateOnly(Date _date) {
		return formatter_DateOnly.format(_date);
	}

	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/**
	 * Failures are printed and reported in an error dialog; nothing is thrown to the caller.
	 */
	public static void openURL(String _url) {
		try {

			System.out.println("Open URL : " + _url);
			BareBonesBrowserLaunch.openURL(_url);
		} catch (Exception exx) {
			exx.printStackTrace();
			TwGUI.meseageDialogError("Webブラウザを開けません", "エラー");
		}
	}

	public static String[] getStringToArray(String _strs) {
		// The platform line separator is used as a regex, and String.split drops trailing empty
		// strings, so "a\n\n" gives just ["a"] where the separator is "\n".
		return _strs.split(System.getProperty("line.separator"));
	}

	/**
	 * The inverse of getStringToArray: separators go only between elements, so an empty array
	 * gives "".
	 */
	public static String getStringFromArray(String[] _strs) {
		StringBuffer retValue = new StringBuffer();
		int arraylength = _strs.length;
		for (int i = 0; i < arraylength; i++) {
			retValue.append(_strs[i]);
			if (i != arraylength - 1) {
				retValue.append(System.getProperty("line.separator"));
			}
		}
		return retValue.toString();
	}

	public static String getStringFromArray_usesepalator(String[] _strs,
			String _sepalator) {
		StringBuffer retValue = new StringBuffer();
		int arraylength = _strs.length;
		for (int i = 0; i < arraylength; i++) {
			retValue.append(_strs[i]);
			if (i != arraylength - 1) {
				retValue.append(_sepalator);
			}
		}
		return retValue.toString();
	}

	public static void playBeep() {
		System.out.println("pleybeep");
		Toolkit.getDefaultToolkit().beep();

	}

	public static String insertTweetCRLF(String _str) {
		// Text over 90 characters gets one line break at its middle. For example, 100 characters
		// gives a break at index 50 and 101 characters in all; text of 90 or fewer is returned
		// unchanged.
		if  ( _str.length() > 90 ) {
			StringBuilder sb = new StringBuilder(_str);
			sb.insert(_str.length() / 2 , "\n");
			_str = sb.toString();
		}
		return _str;
	}
}
