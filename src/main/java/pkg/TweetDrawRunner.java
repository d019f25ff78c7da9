/*
 * Runs TwGUI.tweetSetToJTables on its own thread, catching and printing any exception it throws.
 */
package pkg;

/*
 取得済みの発言を全てのタブに描画するスレッド
 */
public class TweetDrawRunner extends Thread {
	private TwGUI gui;

	public TweetDrawRunner(TwGUI _gui) {
		this.gui = _gui;
	}

	@Override
	public void run() {
		try {
			gui.tweetSetToJTables();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
