/*
 * Window for creating or editing one tab's keywords, one per line, in a text area filled from the
 * current list. Every way of leaving reports to TwGUI.tabeditcompleted with the tab name. OK
 * passes the lines as converted by TUtils.getStringToArray, while Cancel and the close box pass
 * null. The window then disposes itself.
 */
package pkg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*
 タブの作成・編集画面。キーワードを1行に1つ入力する。
 */
public class TabEditScreen extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	private TwGUI gui;
	private String tabname;
	private JTextArea keywordarea;
	private JButton okbutton, cancelbutton;

	public TabEditScreen(TwGUI _gui, String _tabname, String[] _keywords) {
		// Joins the keyword array into the area's text with TUtils.getStringFromArray.
		this(_gui, _tabname, TUtils.getStringFromArray(_keywords));
	}

	public TabEditScreen(TwGUI _gui, String _tabname, String _keywords) {
		super("タブの編集 : " + _tabname);
		this.gui = _gui;
		this.tabname = _tabname;
		keywordarea = new JTextArea(_keywords, 10, 30);
		okbutton = new JButton("OK");
		cancelbutton = new JButton("キャンセル");
		okbutton.addActionListener(this);
		cancelbutton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(okbutton);
		buttons.add(cancelbutton);
		this.getContentPane().add(new JLabel("表示する発言のキーワード (1行に1つ)"), BorderLayout.NORTH);
		this.getContentPane().add(new JScrollPane(keywordarea), BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				// Null tells the main window that the edit ended without new keywords.
				gui.tabeditcompleted(tabname, null);
			}
		});
		this.pack();
		this.setLocationRelativeTo(null);
		// Shown from the constructor, so setNewtab runs on an already visible window and only
		// changes its title.
		this.setVisible(true);
	}

	public void setNewtab(boolean _newtab) {
		// False leaves the edit title unchanged.
		if (_newtab) {
			this.setTitle("新しいタブ : " + tabname);
		}
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == okbutton) {
			gui.tabeditcompleted(tabname, TUtils.getStringToArray(keywordarea.getText()));
		}
		if (ev.getSource() == cancelbutton) {
			gui.tabeditcompleted(tabname, null);
		}
		// Runs for both buttons; the close box reaches tabeditcompleted through the window
		// listener instead.
		this.dispose();
	}
}
