/*
 * Checks that, once log output is switched on, text printed to standard output is written to the
 * log file, and that the version-info dialog reports that file's path.
 */
package pkg;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

import org.junit.Test;

public class LogTest extends StubTestBase {

	@Test
	public void logOutputGoesToTheFileThatVersionInfoNames() throws Exception {
		TWSettings.outputLog = true;
		LogWriter.init();
		System.out.println("into the log");
		String log = LogWriter.getLogFileName();
		assertTrue(new String(Files.readAllBytes(Paths.get(log)), "UTF-8").contains("into the log"));
		TwMain.gui = new TwGUI();
		clickMenu("バージョン情報", JOptionPane.OK_OPTION);
		// The dialog's message is the assertion text, so a failure shows what the dialog actually
		// said.
		assertTrue(dialogs.get(0), dialogs.get(0).contains("ログを " + log + " に保存中"));
	}
}
