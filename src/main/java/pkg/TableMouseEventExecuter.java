/*
 * Forwards every mouse click on a table to TwGUI.executeMouseClickEvent, unchanged.
 */
package pkg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*
 JTableのマウスイベントをTwGUIに渡す
 */
public class TableMouseEventExecuter extends MouseAdapter {
	private TwGUI gui;

	public TableMouseEventExecuter(TwGUI _gui) {
		this.gui = _gui;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		gui.executeMouseClickEvent(e);
	}
}
