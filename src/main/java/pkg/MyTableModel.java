/*
 * A DefaultTableModel built from column names and an initial row count, with no behavior of its
 * own.
 */
package pkg;

import javax.swing.table.DefaultTableModel;

/*
 タブのJTableのモデル
 */
public class MyTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public MyTableModel(String[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}
}
