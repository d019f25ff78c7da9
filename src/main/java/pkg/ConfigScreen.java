/*
 * Settings window that lays out the account, reload, font and connection settings as label and
 * field pairs in a two-column grid, with a log checkbox and OK and Cancel buttons below. OK parses
 * the three reload intervals first. If one is not an integer it shows an error and keeps the
 * window open without copying the remaining fields. Otherwise it copies every field into
 * TWSettings, marks it initialized, saves it, calls TwGUI.resetTclient and re-enables the main
 * window. Cancel and the close box both go through cancel(), which exits the program when settings
 * were never initialized.
 */
package pkg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/*
 設定画面
 */
public class ConfigScreen extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Main window; re-enabled when this screen closes normally, and asked to reset its connector
	 * on OK.
	 */
	private TwGUI gui;
	private JTextField userid, footer, font_face, reloadminute, replyreloadMinute, dmreceiveMinute;
	private JTextField api_url, search_url, bitly_url, bitly_login, bitly_apikey;
	private JPasswordField password;
	private JCheckBox outputLog;
	private JButton okbutton, cancelbutton;

	/**
	 * Builds and shows the window at once, so constructing one is enough to open it; a null userid
	 * appears as an empty field.
	 */
	public ConfigScreen(TwGUI _gui) {
		super("設定");
		this.gui = _gui;
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		userid = addField(fields, "ユーザID", TWSettings.userid == null ? "" : TWSettings.userid);
		// The password needs a JPasswordField, so its label and field are added by hand to keep
		// the two-column order.
		password = new JPasswordField(TWSettings.password);
		fields.add(new JLabel("パスワード"));
		fields.add(password);
		footer = addField(fields, "フッター", TWSettings.footer);
		// Integer settings become text by concatenation, e.g. 2 becomes "2", and are parsed back
		// on OK.
		reloadminute = addField(fields, "タイムラインの更新間隔(分)", "" + TWSettings.reloadminute);
		replyreloadMinute = addField(fields, "Mentionの更新間隔(分)", "" + TWSettings.replyreloadMinute);
		dmreceiveMinute = addField(fields, "DMの更新間隔(分)", "" + TWSettings.dmreceiveMinute);
		font_face = addField(fields, "フォント", TWSettings.font_face);
		api_url = addField(fields, "API URL", TWSettings.api_url);
		search_url = addField(fields, "検索 URL", TWSettings.search_url);
		bitly_url = addField(fields, "bit.ly URL", TWSettings.bitly_url);
		bitly_login = addField(fields, "bit.ly ログイン名", TWSettings.bitly_login);
		bitly_apikey = addField(fields, "bit.ly APIキー", TWSettings.bitly_apikey);
		// Added as a single cell, so after the thirteen label and field pairs it sits alone in the
		// left column.
		outputLog = new JCheckBox("ログをファイルに出力する (次回起動時から)", TWSettings.outputLog);
		fields.add(outputLog);

		JPanel buttons = new JPanel();
		okbutton = new JButton("OK");
		cancelbutton = new JButton("キャンセル");
		okbutton.addActionListener(this);
		cancelbutton.addActionListener(this);
		buttons.add(okbutton);
		buttons.add(cancelbutton);

		this.getContentPane().add(fields, BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The close box runs cancel() before DISPOSE_ON_CLOSE disposes the frame, so closing a
		// first-run window without OK ends the program.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				cancel();
			}
		});
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	/**
	 * Adds one grid row, a label and a 30-column field, and returns the field so its text can be
	 * read on OK.
	 */
	private JTextField addField(JPanel _panel, String _label, String _value) {
		JTextField field = new JTextField(_value, 30);
		_panel.add(new JLabel(_label));
		_panel.add(field);
		return field;
	}

	public void actionPerformed(ActionEvent ev) {
		// The intervals are parsed before any string is copied; an entry such as "abc" throws
		// NumberFormatException, shows the error and returns with the window still open.
		if (ev.getSource() == okbutton) {
			try {
				TWSettings.reloadminute = Integer.parseInt(reloadminute.getText().trim());
				TWSettings.replyreloadMinute = Integer.parseInt(replyreloadMinute.getText().trim());
				TWSettings.dmreceiveMinute = Integer.parseInt(dmreceiveMinute.getText().trim());
			} catch (NumberFormatException ex) {
				TwGUI.meseageDialogError("更新間隔は数字で入力してください", "エラー");
				return;
			}
			// Only the user id, URLs and bit.ly values are trimmed; footer and font name keep
			// their spaces as typed.
			TWSettings.userid = userid.getText().trim();
			// getPassword returns a char array, turned into a String for TWSettings.password.
			TWSettings.password = new String(password.getPassword());
			TWSettings.footer = footer.getText();
			TWSettings.font_face = font_face.getText();
			TWSettings.api_url = api_url.getText().trim();
			TWSettings.search_url = search_url.getText().trim();
			TWSettings.bitly_url = bitly_url.getText().trim();
			TWSettings.bitly_login = bitly_login.getText().trim();
			TWSettings.bitly_apikey = bitly_apikey.getText().trim();
			TWSettings.outputLog = outputLog.isSelected();
			// Once this is true, a later cancel() no longer exits the program.
			TWSettings.initialized = true;
			TWSettings.save();
			// Runs only after TWSettings holds the new values; a TTweetNetworkConnector copies
			// userid and password only in its constructor.
			gui.resetTclient();
			gui.setEnabled(true);
			this.dispose();
		}
		if (ev.getSource() == cancelbutton) {
			// On first run cancel() ends the program; otherwise the window closes without touching
			// TWSettings.
			cancel();
			this.dispose();
		}
	}

	/**
	 * Shared by the Cancel button and the close box.
	 */
	private void cancel() {
		// 初回起動で設定されなかったときは終了する
		if (TWSettings.initialized == false) {
			System.exit(0);
		}
		gui.setEnabled(true);
	}
}
