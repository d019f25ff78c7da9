/*
 * When TWSettings.outputLog is set, init copies everything written to System.out and System.err
 * into a new file in the working directory. The file is named log_, then the start time as
 * yyyyMMdd_HHmmss, then .txt. Both streams share one FileOutputStream. getLogFileName returns that
 * name, or null when logging is off or init has not run.
 */
package pkg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 標準出力と標準エラーをログファイルにも書き出す
 */
public class LogWriter {
	private static String logfilename = null;

	public static void init() throws IOException {
		if (TWSettings.outputLog == false) {
			return;
		}
		String filename = "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt";
		// Append mode, so two inits within the same second write to the same file.
		final OutputStream logfile = new FileOutputStream(filename, true);
		logfilename = filename;
		// The PrintStreams autoflush, and TeeOutputStream.flush passes each flush to both the
		// console and the file.
		System.setOut(new PrintStream(new TeeOutputStream(System.out, logfile), true));
		System.setErr(new PrintStream(new TeeOutputStream(System.err, logfile), true));
	}

	public static String getLogFileName() {
		return logfilename;
	}

	/**
	 * 元の出力とログファイルの両方に書く
	 */
	private static class TeeOutputStream extends OutputStream {
		private OutputStream console, logfile;

		TeeOutputStream(OutputStream _console, OutputStream _logfile) {
			this.console = _console;
			this.logfile = _logfile;
		}

		@Override
		public void write(int b) throws IOException {
			console.write(b);
			logfile.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			console.write(b, off, len);
			logfile.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			console.flush();
			logfile.flush();
		}
	}
}
