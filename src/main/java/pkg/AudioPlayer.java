/*
 * Signals a new reply with one beep and a new direct message with two.
 */
package pkg;

/*
 新着のリプライ、DMを音で知らせる
 */
public class AudioPlayer {
	public static void playReplySound() {
		TUtils.playBeep();
	}

	public static void playDmSound() {
		TUtils.playBeep();
		TUtils.playBeep();
	}
}
