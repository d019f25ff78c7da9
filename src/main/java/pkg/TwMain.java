/*
 * Starts the client, then runs a polling loop on the main thread that drives network work through
 * ReloadRunner threads. Startup loads the settings, opens the config dialog and waits if loading
 * fails, then draws the screen and loads the tabs. Each pass of the loop, about every 333 ms,
 * turns GUI flags and thread_type requests into background reloads, counts down per-minute timers
 * for timeline, reply and DM fetches, sends a pending tweet, and schedules redraws. Callers
 * request work by setting the public static fields or calling the receive and addFollow methods
 * below.
 */
package pkg;

import java.util.Date;

/*
 メインスレッド
 */
public class TwMain {
	/**
	 * Set to force a timeline reload on the next pass of the loop.
	 */
	public static boolean pushButton = false;
	public static boolean goDMReload = false;
	public static boolean goMentionReload = false;
	public static boolean goTargetTimeLogGet = false;
	public static TwGUI gui;
	public static String sendTweet = "";
	public static String sendUID = "";
	public static String replyTargetDate = "";

	/**
	 * メインループで次に実行する処理の種類
	 */

	public static final int THREAD_TYPE_NORMAL = 0;
	public static final int THREAD_TYPE_GET_FAVORITE = 1;
	public static final int THREAD_TYPE_GET_USER_TWEET = 2;
	public static final int THREAD_TYPE_ADD_FOLLOW = 3;

	public static final int THREAD_TYPE_DMRELOAD = 4;
	public static final int THREAD_TYPE_MentionRELOAD = 5;
	/**
	 * Only one request is held at a time. A new request before the loop consumes it overwrites
	 * both thread_type and sendUID. sendUID is set first, so the loop never sees a new type with
	 * the previous uid.
	 */
	public static volatile int thread_type = THREAD_TYPE_NORMAL;
	public static void main(String[] args) {

		System.out.println("Java : " + TUtils.getJavaVersion());

		System.out.println("--- started at " + new java.util.Date().toString());
		boolean settingsuccess = TWSettings.load();

		try {
			LogWriter.init();
		} catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError("ログの初期化に失敗しました\n\n"
					+ ex.getMessage(), "ERROR");
		}

		gui = new TwGUI();

		if (settingsuccess == false) {
			gui.openConfigDialog();
			// Polls every 200 ms until the config dialog marks the settings as initialized; there
			// is no timeout.
			while (!TWSettings.initialized) {
				try {
					Thread.sleep(200);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		gui.drawScreen();
		int gccount = 0;

		TWSettings.loadTab(gui);
		gui.showDefaultTab();

		try {
			int reloadcountdown = 0;
			int replyreloadcountdown = 0;
			int dmreloadcountdown = 0;
			// Counts loop passes within a minute: 180 passes of 333 ms are about 60 s. It starts
			// at 10 and the reload countdowns start at 0, so the first reloads happen after about
			// 10 passes.
			int oneminutescounter = 10;
			int redrawcounter = 0;
			while (true) {
				// Nothing is fetched until a user id is configured.
				if (TWSettings.userid == null) {
					Thread.sleep(1000);
					continue;
				}

				try {

					gui.opTextField();

					// Updates on every third pass, about once a second. For example, 90 passes
					// left and reloadcountdown 2 shows 90/3 + 2*60 = 150 seconds.
					if (oneminutescounter % 3 == 0) {
						gui.setLeftSecView((oneminutescounter / 3)
								+ (reloadcountdown * 60));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Flags raised by the GUI are turned into thread_type requests so the dispatch
				// below handles them.
				if (goDMReload) {
					thread_type = THREAD_TYPE_DMRELOAD;
					goDMReload = false;

				}

				if (goMentionReload) {
					thread_type = THREAD_TYPE_MentionRELOAD;
					goMentionReload = false;

				}

				// On-demand requests start a runner without waiting for it, then reset thread_type
				// so each request runs only once.
				if (thread_type == THREAD_TYPE_DMRELOAD) {
					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_dm(true);

					reloadrunner.setUid(TwMain.sendUID);

					reloadrunner.start();

					TwMain.thread_type = THREAD_TYPE_NORMAL;
				}

				if (thread_type == THREAD_TYPE_MentionRELOAD) {
					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_reply(true);

					reloadrunner.setUid(TwMain.sendUID);

					reloadrunner.start();

					TwMain.thread_type = THREAD_TYPE_NORMAL;
				}
				if (thread_type == THREAD_TYPE_GET_FAVORITE) {

					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_favorite(true);

					reloadrunner.setUid(TwMain.sendUID);

					reloadrunner.start();

					TwMain.thread_type = THREAD_TYPE_NORMAL;
				}
				if (thread_type == THREAD_TYPE_GET_USER_TWEET) {

					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setReceive_user_timeline(true);

					reloadrunner.setUid(TwMain.sendUID);

					reloadrunner.start();

					TwMain.thread_type = THREAD_TYPE_NORMAL;
				}

				if (thread_type == THREAD_TYPE_ADD_FOLLOW) {

					ReloadRunner reloadrunner = new ReloadRunner(gui);
					reloadrunner.setAddFollow(true);

					reloadrunner.setUid(TwMain.sendUID);

					reloadrunner.start();

					TwMain.thread_type = THREAD_TYPE_NORMAL;
				}

				// In ramenmode the counter stops, which pauses all scheduled reloads while
				// on-demand ones still run.
				if (TWSettings.ramenmode == false) {
					oneminutescounter--;
				}
				if (oneminutescounter < 1) {
					oneminutescounter = 180;
					reloadcountdown--;
					replyreloadcountdown--;
					dmreloadcountdown--;

					// Scheduled reloads join their runner, so they run one after another and block
					// the loop, including text-field polling, until they finish.
					if (replyreloadcountdown < 0) {
						gui.setLeftSecMessage_reloadNow();
						gui.setLeftSecView(0);

						try {
							ReloadRunner reloadrunner = new ReloadRunner(gui);
							reloadrunner.setReceive_reply(true);
							reloadrunner.start();
							reloadrunner.join();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Storing minutes minus one sets the next fetch that many minute
						// boundaries away: with 5, the value 4 goes 3, 2, 1, 0, -1 and fires on
						// the fifth.
						replyreloadcountdown = TWSettings.replyreloadMinute
								- 1;
					}

					if (reloadcountdown < 0) {
						gui.setLeftSecMessage_reloadNow();
						try {
							ReloadRunner reloadrunner = new ReloadRunner(gui);
							reloadrunner.setReceive_timeline(true);
							reloadrunner.start();
							reloadrunner.join();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						reloadcountdown = TWSettings.reloadminute - 1;
					}

					if (dmreloadcountdown < 0) {
						gui.setLeftSecMessage_reloadNow();
						try {
							ReloadRunner reloadrunner = new ReloadRunner(gui);
							reloadrunner.setReceive_dm(true);
							reloadrunner.start();
							reloadrunner.join();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						dmreloadcountdown = TWSettings.dmreceiveMinute - 1;
					}

				}

				// Reset after the runner starts so each message is sent only once.
				if (sendTweet != "") {
					ReloadRunner streloadrunner = new ReloadRunner(gui);
					streloadrunner.setTweetMessage(sendTweet);
					streloadrunner.start();
					sendTweet = "";
				}

				// Zeroing both counters makes the next pass hit a minute boundary and drive
				// reloadcountdown to -1, so the timeline reloads; the reply and DM countdowns are
				// decremented at the same time.
				if (pushButton == true) {
					oneminutescounter = 0;
					reloadcountdown = 0;
					pushButton = false;
				}

				// Redraws every fifth pass, about every 1.7 s, or sooner when a timeline tab has
				// new tweets. The tab check is skipped when the counter has already run out.
				if (--redrawcounter <= 0
						|| gui.isExistNewTweetTimelineTab() == true) {
					redrawcounter = 5;
					TweetDrawRunner tdredrawrunner = new TweetDrawRunner(gui);
					tdredrawrunner.start();
				}

				Thread.sleep(333);
				gccount++;
				// 36000 passes of 333 ms is roughly 3.3 hours between forced garbage collections.
				if (gccount >= 36000) {
					System.gc();
					gccount = 0;
				}

			}
		} catch (Exception ex) {
			// Any exception outside the inner try blocks, including an interrupted sleep, ends the
			// polling loop after an error dialog is shown.
			ex.printStackTrace();
			TwGUI.meseageDialogError("例外により終了します。\n\n" + ex.toString(), "Error");
		}

	}

	/*
	 * アプリ内部イベント系
	 */

	public static void receiveReplyToAction(TweetM _value) {
		gui.setReply(_value.getUserid(), _value.getSid());
	}

	/**
	 * Only queues the request; the main loop starts the favorites fetch for this uid on its next
	 * pass.
	 */
	public static void receiveFavorite(String uid) {

		sendUID = uid;
		thread_type = THREAD_TYPE_GET_FAVORITE;
	}

	public static void receiveUserTweet(String uid) {

		sendUID = uid;
		thread_type = THREAD_TYPE_GET_USER_TWEET;
	}

	public static void addFollow(String uid) {

		sendUID = uid;
		thread_type = THREAD_TYPE_ADD_FOLLOW;
	}
}
