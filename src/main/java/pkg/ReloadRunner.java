/*
 * One-shot worker thread: before start(), the caller sets flags, a user id and a message through
 * the setters. run() then performs each requested action in a fixed order: timeline, mentions,
 * DMs, uid's favorites and user timeline, following uid, then sending. Loads go through
 * TwGUI.loadTweet, following calls the connector directly and reports the result in a dialog, and
 * sending calls TwGUI.sendTweet.
 */
package pkg;

/*
 メインループから起動される受信・送信スレッド
 */
public class ReloadRunner extends Thread {
	private TwGUI gui;
	/**
	 * All false by default, so a runner whose setters were never called does nothing.
	 */
	private boolean receive_timeline = false, receive_reply = false, receive_dm = false;
	private boolean receive_favorite = false, receive_user_timeline = false, addFollow = false;
	/**
	 * Shared by the favorites, user timeline and follow actions.
	 */
	private String uid = null;
	private String tweetMessage = null;

	public ReloadRunner(TwGUI _gui) {
		this.gui = _gui;
	}

	@Override
	public void run() {
		try {
			if (receive_timeline) {
				gui.loadTweet(TTweetNetworkConnector.TYPE_TIMELINE);
			}
			if (receive_reply) {
				gui.loadTweet(TTweetNetworkConnector.TYPE_MENTION);
			}
			if (receive_dm) {
				gui.loadTweet(TTweetNetworkConnector.TYPE_DM);
			}
			if (receive_favorite) {
				gui.loadTweet(TTweetNetworkConnector.TYPE_FAVORITE, uid);
			}
			if (receive_user_timeline) {
				gui.loadTweet(TTweetNetworkConnector.TYPE_USER_TIMELINE, uid);
			}
			if (addFollow) {
				// A failed follow is reported in its own dialog and does not stop the send that
				// follows.
				try {
					gui.getTclient().addFollow(uid);
					TwGUI.meseageDialog("@" + uid + " をフォローしました", "成功");
				} catch (Exception ex) {
					ex.printStackTrace();
					TwGUI.meseageDialogError("フォローに失敗しました\n\n" + ex.toString(), "エラー");
				}
			}
			// Only tested for null; its text is not passed on to sendTweet.
			if (tweetMessage != null) {
				gui.sendTweet();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setReceive_timeline(boolean receive_timeline) {
		this.receive_timeline = receive_timeline;
	}

	public void setReceive_reply(boolean receive_reply) {
		this.receive_reply = receive_reply;
	}

	public void setReceive_dm(boolean receive_dm) {
		this.receive_dm = receive_dm;
	}

	public void setReceive_favorite(boolean receive_favorite) {
		this.receive_favorite = receive_favorite;
	}

	public void setReceive_user_timeline(boolean receive_user_timeline) {
		this.receive_user_timeline = receive_user_timeline;
	}

	public void setAddFollow(boolean addFollow) {
		this.addFollow = addFollow;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTweetMessage(String tweetMessage) {
		this.tweetMessage = tweetMessage;
	}
}
