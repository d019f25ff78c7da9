/*
 * Renders a tweet or any other value as read-only HTML in a Swing text pane, and serves both as a
 * table cell renderer and as a hyperlink handler. For table cells, getTableCellRendererComponent
 * sets the colors and replaces the text only when a different object arrives. For a single tweet,
 * setTweetM must be called before setTextWithIcon, which adds the avatar in front of the text.
 * Activated links are dispatched by their href prefix to user tabs, search tabs, an icon-size
 * toggle or the browser.
 */
package pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellRenderer;

class Htmlrenderer extends JTextPane implements TableCellRenderer,
		HyperlinkListener {

	/**
	 * Shared by all instances, so clicking one icon changes the size that every renderer uses the
	 * next time it rebuilds.
	 */
	private static int imgSize = 48;
	private TweetM thisTweet = null;
	/**
	 * Kept so the icon-size toggle can rebuild the same markup without the caller passing it
	 * again.
	 */
	private String orgText = "";
	private static final long serialVersionUID = 3803707742683748964L;
	private Object prev_object = null;
	private TwGUI gui;

	/**
	 * Only this constructor stores the GUI that hyperlinkUpdate calls for user and search links.
	 */
	public Htmlrenderer(TwGUI _gui) {
		super();
		this.gui = _gui;
		super.setContentType("text/html");
		super.setEditable(false);
		super.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 9));
	}

	public Htmlrenderer() {
		super();
		super.setContentType("text/html");
		super.setEditable(false);
		super.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 9));
	}

	/**
	 * The icon is itself a link to '!iconsize', which hyperlinkUpdate catches to switch sizes.
	 * With no tweet set, the text is shown with just the body prefix.
	 */
	public void setTextWithIcon(String _text) {
		String _tmpText = _text;
		orgText = _text;
		if (thisTweet != null) {
			_tmpText = "<html><body topmargin=0 leftmargin=0 marginwidth=0 marginheight=0><table border=0 cellPadding=0 cellspacing=0><tr valign=top><td><nobr><a href='!iconsize'><img src='"
					+ thisTweet.getIconUrl().toString()
					+ "' border=0 width="
					+ imgSize
					+ " height="
					+ imgSize
					+ "></a>&nbsp;</nobr></td><td><font face=\""
					+ TWSettings.font_face
					+ "\" size=3>"
					+ _text
					+ "</td></tr></table>" ;
		}
		super.setText("<html><body topmargin=0 leftmargin=0 marginwidth=0 marginheight=0>" + _tmpText );
	}

	/**
	 * Clearing the tweet here means a plain setText drops the icon. setTextWithIcon and the
	 * renderer call super.setText, so they keep it.
	 */
	@Override
	public void setText(String _text) {
		thisTweet = null;
		super.setText(_text);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		String tmpIconHTMLTag = "";
		if (isSelected && hasFocus) {
			super.setBackground(new Color(240, 240, 240));
		} else {
			super.setForeground(table.getForeground());
			super.setBackground(Color.WHITE);
		}
		if (value != null) {
			// 前回と同じオブジェクトなら再設定しない
			if ((prev_object == null) || (value != prev_object)) {
				prev_object = value;

				if ((value instanceof TweetM)
						&& (((TweetM) value).getToolTipLine() != null)) {
					super.setToolTipText(((TweetM) value).getToolTipLine());
				}

				if ((value instanceof String)) {
					super.setText(tmpIconHTMLTag + (String)value);
				} else {
					super.setText(tmpIconHTMLTag + value.toString());
				}
			}
		}

		return this;
	}

	public void setTweetM(TweetM _post) {
		this.thisTweet = _post;
	}

	private static boolean isWebUrl(String _url) {
		String lower = _url.toLowerCase(java.util.Locale.ROOT);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		System.out.println(e.getDescription());
		// The raw href. For example, '@name' opens that user's tab with the '@' removed, while
		// '#tag' is passed whole to the search tab.
		String url = e.getDescription(); 
		if (url.startsWith("@")) {
			gui.openusertab_and_load(url.substring(1));
		} else if (url.startsWith("#")) {
			gui.openSearchtab_and_load(url);
		} else if (url.equals("!iconsize")) {
			// アイコンのサイズを48と24で切り替える
			if (imgSize == 48) {
				imgSize = 24;
			} else if (imgSize == 24) {
				imgSize = 48;
			}
			this.setTextWithIcon(orgText);
		} else if (isWebUrl(url)) {
			TUtils.openURL(url);
		}
	}
}
