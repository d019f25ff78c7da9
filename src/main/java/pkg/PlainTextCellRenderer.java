/*
 * Draws every table cell: icon values through one shared opaque JLabel, and anything else as
 * wrapping text in this JTextArea in the configured font. Both take their tooltip from the TweetM
 * in column 1 of the same row. Painting a selected text cell that holds a TweetM pushes that
 * tweet's result line to the main window's preview.
 */
package pkg;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * 全てのセルの描画。アイコンは画像、それ以外は複数行のテキストで描く。選択中の行の発言をプレビューに出す。
 */
class PlainTextCellRenderer extends JTextArea implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private JLabel iconlabel = new JLabel();
	private TwGUI gui;

	public PlainTextCellRenderer(TwGUI _gui) {
		super();
		this.gui = _gui;
		super.setLineWrap(true);
		iconlabel.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// 行の発言のユーザ情報をツールチップに出す(検索結果はnullなので出さない)
		Object tweet = table.getValueAt(row, 1);
		String tooltip = tweet instanceof TweetM ? ((TweetM) tweet).getToolTipLine() : null;
		if (value instanceof Icon) {
			iconlabel.setToolTipText(tooltip);
			iconlabel.setIcon((Icon) value);
			// The label is reused for every icon cell, so its background must be reset on each
			// call to match selection.
			iconlabel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return iconlabel;
		}
		// フォントは設定が変わったときだけ作り直す
		if (getFont().getSize() != TWSettings.fontsize || !getFont().getName().equals(TWSettings.font_face)) {
			super.setFont(new Font(TWSettings.font_face, Font.PLAIN, TWSettings.fontsize));
		}
		super.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		super.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		super.setText(value == null ? "" : value.toString());
		super.setToolTipText(tooltip);
		// Runs on every repaint of the selected row's tweet cell, so the preview follows the
		// selection without a selection listener.
		if (isSelected && value instanceof TweetM) {
			gui.setpreviewText(((TweetM) value).getResultLine(true));
		}
		return this;
	}
}
