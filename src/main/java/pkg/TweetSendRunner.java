/*
 * Sends one message on its own thread, adding the footer after a space when one is set, e.g. hello
 * with footer #tag is sent as hello #tag. On success the main window gets the text without the
 * footer through setOfflineMessage. On failure it gets the error message through setSystemMessage.
 */
package pkg;

/*
 発言を送信するスレッド。フッターを付けて送る。
 */
public class TweetSendRunner extends Thread {
	private TwGUI gui;
	private TTweetNetworkConnector tclient;
	private String text;
	private Long replyToId;

	public TweetSendRunner(TwGUI _gui, TTweetNetworkConnector _tclient, String _text, Long _replyToId) {
		this.gui = _gui;
		this.tclient = _tclient;
		this.text = _text;
		this.replyToId = _replyToId;
	}

	@Override
	public void run() {
		try {
			String message = text;
			if (TWSettings.footer != null && TWSettings.footer.length() >= 1) {
				message = text + " " + TWSettings.footer;
			}
			tclient.sendTweet(message, replyToId);
			gui.setOfflineMessage(text);
		} catch (Exception ex) {
			ex.printStackTrace();
			gui.setSystemMessage("送信に失敗しました : " + ex.getMessage());
		}
	}
}
